/*
 * Plain data holder for one inquiry order in a list: doctor profile and hospital, status code and
 * label, content, creation time, a send_message value, order id and price.
 */
package com.torvitor.gardaza.component.inquiry.model;

import java.util.Date;

public class InquiryOrderListBean {

    public int id;
    public String doctor_face_url;
    public String doctor_name;
    public String hospital_name;
    public String office;
    public String position;
    public String status_name;
    public int doctor_id;
    public int status;
    public String content;
    public Date createdate;
    public int send_message;
    public String order_id;
    public int price;

}
