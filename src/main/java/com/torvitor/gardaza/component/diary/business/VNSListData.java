package com.torvitor.gardaza.component.diary.business;

/**
 * One VNS (epilepsy) diary record of the all-days list (allVnsList). type 101 is an attack
 * (show_text_str), 102 a note, 103 a medicine (name and amount in mg); the day's attack and
 * medicine counts come with it.
 */
public class VNSListData {
    public long event_date_all;
    public String date_format_year;
    public int effect_number;
    public int medicine_number;
    public int type;
    public String show_text_str;
    public String note;
    public String name;
    public int amount;
}
