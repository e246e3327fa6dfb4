package com.torvitor.gardaza.component.diary.business;

/**
 * One DBS diary entry of the all-days list (allDbsList): the day in ms, its year for grouping,
 * the category (1 wake-up, 2 meal, 3 symptom, 4 medicine, 6 sleep) and its event_info.
 */
public class DBSListData {
    public long keep_date;
    public String date_format_year;
    public int category;
    public String event_info;
}
