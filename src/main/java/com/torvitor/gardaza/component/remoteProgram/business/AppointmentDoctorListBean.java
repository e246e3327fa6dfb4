/*
 * Public-field data holder for one doctor entry, with display text, an available count, int prices
 * and int remotectrl flags; it is Serializable so it can be passed whole with Java serialization.
 */
package com.torvitor.gardaza.component.remoteProgram.business;

import java.io.Serializable;

public class AppointmentDoctorListBean implements Serializable{

    public String name;
    public String face_url;
    public String skill;
    public String hospital_name;
    public String office;
    public String position;
    public int available_count;
    public int remotectrl_price;
    public int remotectrl_discount_price;
    public int remotectrl_public;
    public int remotectrl_open;
    public int doctor_id;
    public int remotectrl_display_discount;//0表示不显示折扣价格 1表示显示折扣价格
}
