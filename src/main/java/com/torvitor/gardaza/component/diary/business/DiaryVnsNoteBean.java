/*
 * Public-field holder for one VNS note entry: date, time text, note text, height and weight.
 */
package com.torvitor.gardaza.component.diary.business;

import java.util.Date;

public class DiaryVnsNoteBean {
    public Date event_date;
    public String event_time;
    public String note;
    public int id;
    public String event_info;
    public int height;
    public int weight;
}
