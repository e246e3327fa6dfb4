/*
 * Public-field holder for one VNS effect entry: date, time text, note and info text, a seizure
 * value, height and weight.
 */
package com.torvitor.gardaza.component.diary.business;

import java.util.Date;

public class DiaryVnsEffectBean {
    public String show_text_str;
    public Date event_date;
    public String event_time;
    public int id;
    public String event_note;
    public String event_info;
    public int seizure;
    public int height;
    public int weight;
}
