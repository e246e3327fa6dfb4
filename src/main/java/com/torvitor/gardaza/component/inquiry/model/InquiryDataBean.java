/*
 * Plain serializable data holder for one doctor entry, the element type of DoctorListBean's list.
 * It carries profile and ids, hospital, and one settings group for each of the video, inquiry and
 * remotectrl services.
 */
package com.torvitor.gardaza.component.inquiry.model;

import java.io.Serializable;

public class InquiryDataBean implements Serializable {

    public int doctor_id;
    public String name;
    public String sex;
    public int available_count;
    public String face_url;
    public String position;
    public int registered;
    public int patient_size;
    public String note;
    public String office;
    // 擅长,
    public String skill;

    public int database_id;
    public int im_id;
    public int pinsmed_id;

    //video
    public int video_open;
    public int video_price;
    public int video_discount_price;

    public int video_display_discount;
    public String video_goods_name;
    public String video_abbr_name;

    /**
     * Inquiry service settings, in the same six-field shape as the video group above.
     */
    public int inquiry_open;
    public int inquiry_price;
    public int inquiry_discount_price;

    public int inquiry_display_discount;
    public String inquiry_goods_name;
    public String inquiry_abbr_name;

    /**
     * Remotectrl service settings, again in the same six-field shape.
     */
    public int remotectrl_open;
    public int remotectrl_price;
    public int remotectrl_discount_price;

    public int remotectrl_display_discount;
    public String remotectrl_goods_name;
    public String remotectrl_abbr_name;

    public int hospital_id;
    public String hospital_name;

    /**
     * One public value per service, kept apart from the service groups.
     */
    public int inquiry_public;
    public int remotectrl_public;
    public int video_public;
}
