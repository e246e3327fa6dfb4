package com.torvitor.common.view.address;

import java.io.Serializable;
import java.util.List;

/**
 * A province of the address data (assets/address.txt), with its cities.
 */
public class Province implements Serializable {
    private String areaId;
    private String areaName;
    private List<City> cities;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<City> getCities() {
        return cities;
    }
}
