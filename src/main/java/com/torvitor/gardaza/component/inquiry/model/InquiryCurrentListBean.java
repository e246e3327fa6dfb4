/*
 * Plain data holder for one current inquiry in a list: doctor profile and hospital, status code
 * and label, service, price, content and creation time.
 */
package com.torvitor.gardaza.component.inquiry.model;

import java.util.Date;

public class InquiryCurrentListBean {

    public int inquiry_id;
    public String doctor_face_url;
    public String doctor_name;
    public String hospital_name;
    public String office;
    public String status_name;
    public int status;
    public String service_name;
    public int price;
    public String content;
    public Date createdate;
    public int doctor_id;

}
