/*
 * Mutable public-field record for one appointment order, with order number, doctor display fields,
 * an int price, date and time, a numeric state with its status text, and a more flag; it has no
 * methods.
 */
package com.torvitor.gardaza.component.remoteProgram.business;

import java.util.Date;

public class AppointmentMainBean {

    public int id;
    public int pinsmed_id;
    public int doctor_id;
    public String doctor_name;
    public String order_sn;
    public String office;
    public String hospital_name;
    public String face_url;
    public int price;
    public Date appointment_date;
    public String appointment_time;
    public int appointment_state;
    public String status_name;
    public String note;
    public Date createdate;
    public int relation_app_order_id;
    public boolean more;
}
