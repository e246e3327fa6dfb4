/*
 * Holds one on/off period. init parses time_set, in the form HH:mm-HH:mm, into start and end as
 * seconds since midnight. check is read and written through the position accessors.
 */
package com.torvitor.gardaza.component.diagnosis.business;

import java.io.Serializable;

public class DbsChartOnoff implements Serializable {
    public String duration;
    public boolean on;
    public String time_set;
    public boolean check;
    public float start;
    public float end;

    //初始化时间
    public void init(){
        String[] split = time_set.split("-");
        String[] split0 = split[0].split(":");
        start = (Integer.valueOf(split0[0])*60+Integer.valueOf(split0[1]))*60;
        String[] split1 = split[1].split(":");
        // For example, "07:00-09:15" gives start 25200 and end 33300.
        end = (Integer.valueOf(split1[0])*60+Integer.valueOf(split1[1]))*60;
    }

    public void setPosition(boolean position){
        check = position;
    }

    public boolean getPosition(){
        return check;
    }
}
