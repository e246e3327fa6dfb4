/*
 * Serializable row for a video inquiry order list: doctor and hospital details, status code and
 * name, content, price, order id and creation date, with no logic.
 */
package com.torvitor.gardaza.component.videoInquiry.business;

import java.io.Serializable;
import java.util.Date;

public class VideoInquiryOrderListBean implements Serializable {
    public int doctor_id;
    public String doctor_name;
    public String hospital_name;
    public String office;
    public String position;
    public int status;
    public String status_name;
    public String doctor_face_url;
    public String content;
    public int price;
    public String order_id;
    public Date createdate;
    public int id;
}
