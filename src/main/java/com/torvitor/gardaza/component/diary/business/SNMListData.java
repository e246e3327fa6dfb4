package com.torvitor.gardaza.component.diary.business;

/**
 * One SNM (bladder) diary record of the all-days list (allSnmList): a drinking record (id 0,
 * drinking_*) or a urination record (amount, urgency, leak, difficulty, drainage, interruption).
 */
public class SNMListData {
    public String date_format_year;
    public long event_date_all;
    public int id;
    public String drinking_type;
    public int drinking_amount;
    public String drinking_note;
    public int amount;
    public int anxious_level;
    public int seep_amount;
    public int difficulty_level;
    public int drainage_amount;
    public String interrupt;
    public String note;
}
