/*
 * Plain serializable data holder for a doctor in the user's own doctor list: profile, hospital and
 * ids. For each of the video, inquiry and remotectrl services it holds open, price, discount
 * price, display discount, public value, and goods and abbreviated names. Its 37 fields have the
 * same names and types as InquiryDataBean's, only ordered differently.
 */
package com.torvitor.gardaza.component.inquiry.model;

import java.io.Serializable;

public class MyDoctorListBean implements Serializable {

    public int doctor_id;
    public String name;
    public int available_count;
    public String face_url;
    public String office;
    public String position;
    public String note;
    public int database_id;

    public int registered;
    public int patient_size;
    public int hospital_id;
    public String hospital_name;
    public int im_id;
    public String skill;
    public String sex;

    public int pinsmed_id;
    public int video_open;
    public int video_price;
    public int video_discount_price;
    public String video_goods_name;
    public String video_abbr_name;
    public int inquiry_open;
    public int inquiry_price;
    public int inquiry_discount_price;
    public String inquiry_goods_name;
    public String inquiry_abbr_name;
    public int remotectrl_open;
    public int remotectrl_price;
    public int remotectrl_discount_price;
    public int remotectrl_display_discount;
    public int video_display_discount;
    public int inquiry_display_discount;

    public int video_public;
    public int inquiry_public;
    public int remotectrl_public;

    public String remotectrl_goods_name;
    public String remotectrl_abbr_name;

}
