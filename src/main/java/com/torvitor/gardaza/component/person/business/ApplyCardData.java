/*
 * Serializable holder for a card application: its source, note, status and cancel note, plus the
 * patient id, contact person, phone and address with province, city and area names and codes.
 */
package com.torvitor.gardaza.component.person.business;

import java.io.Serializable;

public class ApplyCardData implements Serializable {
    public int source;
    public String note;
    public int status;
    public String cancel_note;

    public int id;
    public String patient_id;
    public String contact_address;
    public String contact_area;
    public String contact_city;
    public String contact_province;
    public String area_code;
    public String city_code;
    public String province_code;
    public String contact_person;
    public String contact_tel;
}
