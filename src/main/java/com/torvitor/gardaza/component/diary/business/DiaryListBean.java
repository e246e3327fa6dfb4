package com.torvitor.gardaza.component.diary.business;

import com.google.gson.annotations.SerializedName;

/**
 * One DBS diary entry of a day (getDiaryList): its id, category and category name, the "HH:mm"
 * time, and event_info (JSON for symptoms and medicines, plain text for meals). The fields are
 * named as the getters read them (as in the chart's DbsChartMedicine); the names that addDiary
 * sends are read too.
 */
public class DiaryListBean {
    @SerializedName(value = "diary_id", alternate = {"id"})
    private int diary_id;
    private int category;
    @SerializedName(value = "categoryName", alternate = {"category_name"})
    private String categoryName;
    @SerializedName(value = "eventTime", alternate = {"event_time"})
    private String eventTime;
    @SerializedName(value = "eventInfo", alternate = {"event_info"})
    private String eventInfo;

    public int getDiary_id() {
        return diary_id;
    }

    public int getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getEventInfo() {
        return eventInfo;
    }
}
