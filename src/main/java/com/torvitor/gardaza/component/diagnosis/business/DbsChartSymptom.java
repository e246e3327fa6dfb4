/*
 * Holds one symptom interval. init converts startTime and endTime, each HH:mm, into start and end
 * as seconds since midnight.
 */
package com.torvitor.gardaza.component.diagnosis.business;

import java.io.Serializable;

public class DbsChartSymptom implements Serializable {
    public String startTime;
    public String endTime;
    public String degree;
    public String eventInfo;
    public float start;
    public float end;

    //初始化时间
    public void init(){
        String[] split0 = startTime.split(":");
        start = (Integer.valueOf(split0[0])*60+Integer.valueOf(split0[1]))*60;
        String[] split1 = endTime.split(":");
        // For example, "13:05" to "14:00" gives 47100 and 50400.
        end = (Integer.valueOf(split1[0])*60+Integer.valueOf(split1[1]))*60;
    }
}
