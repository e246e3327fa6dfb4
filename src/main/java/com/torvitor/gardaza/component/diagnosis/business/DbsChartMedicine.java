/*
 * Holds one medicine event. init converts eventTime from H:mm into seconds since midnight, stored
 * in time.
 */
package com.torvitor.gardaza.component.diagnosis.business;

import java.io.Serializable;

public class DbsChartMedicine implements Serializable {
    public String eventTime;
    public String eventInfo;
    public float time;
    public int category;
    public String categoryName;

    //初始化时间
    public void init(){
        String[] split = eventTime.split(":");
        // For example, "08:30" gives (8*60+30)*60 = 30600.
        time = (Integer.valueOf(split[0])*60+Integer.valueOf(split[1]))*60;
    }
}
