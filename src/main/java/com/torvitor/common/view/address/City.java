package com.torvitor.common.view.address;

import java.io.Serializable;
import java.util.List;

/**
 * A city of the address data, with its counties.
 */
public class City implements Serializable {
    private String areaId;
    private String areaName;
    private List<County> counties;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<County> getCounties() {
        return counties;
    }
}
