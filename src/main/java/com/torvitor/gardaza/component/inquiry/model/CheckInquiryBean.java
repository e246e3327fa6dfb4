/*
 * Plain data holder for one inquiry record: its ids, creator, type, service, price, status, start
 * and end times, doctor and patient details and an open value.
 */
package com.torvitor.gardaza.component.inquiry.model;

import java.util.Date;

public class CheckInquiryBean {

    public int inquiry_id;
    public int pks_id;
    public String createuserid;
    public int type;
    public String service_name;
    public int price;
    public int status;
    public Date start_time;
    public Date end_time;
    public String doctor_name;
    public String patient_name;
    public String patient_sex;
    public int patient_age;
    public int inquiry_open;

}
