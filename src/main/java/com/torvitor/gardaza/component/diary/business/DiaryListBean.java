package com.torvitor.gardaza.component.diary.business;

/**
 * One DBS diary entry of a day (getDiaryList), with the fields that addDiary sends: category and
 * its name, the "HH:mm" time, and event_info (JSON for symptoms and medicines, plain text for
 * meals).
 */
public class DiaryListBean {
    private int id;
    private int category;
    private String category_name;
    private String event_time;
    private String event_info;

    public int getDiary_id() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public String getCategoryName() {
        return category_name;
    }

    public String getEventTime() {
        return event_time;
    }

    public String getEventInfo() {
        return event_info;
    }
}
