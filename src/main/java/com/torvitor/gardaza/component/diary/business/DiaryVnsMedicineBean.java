/*
 * Public-field holder for one medicine entry, with an event date and a change date.
 */
package com.torvitor.gardaza.component.diary.business;

import java.util.Date;

public class DiaryVnsMedicineBean {
    public Date event_date;
    public String time;
    public String name;
    public int id;
    public int amount;
    public Date change_date;
}
