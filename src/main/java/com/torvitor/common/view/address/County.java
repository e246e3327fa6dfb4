package com.torvitor.common.view.address;

import java.io.Serializable;

/**
 * A county (area) of the address data.
 */
public class County implements Serializable {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
