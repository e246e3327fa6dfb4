/*
 * Public-field record laid out like AppointmentMainBean but with order_id and position instead of
 * order_sn, pinsmed_id and relation_app_order_id; it has no methods and is not Serializable.
 */
package com.torvitor.gardaza.component.remoteProgram.business;

import java.util.Date;

public class AppointmentOrderListBean {

    public int id;
    public int doctor_id;
    public String doctor_name;
    public String order_id;
    public String office;
    public String hospital_name;
    public String position;
    public String face_url;
    public int price;
    public Date appointment_date;
    public String appointment_time;
    public int appointment_state;
    public String status_name;
    public String note;
    public Date createdate;
    public boolean more;
}
