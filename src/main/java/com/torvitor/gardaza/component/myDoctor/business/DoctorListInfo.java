/*
 * Flat data holder describing one doctor for a list: profile and hospital text, several numeric
 * ids, a QR code URL, an IM id, and patient_size and available_count at the end. It has no
 * behaviour; all fields are public, and any int field left unset keeps Java's default of 0.
 */
package com.torvitor.gardaza.component.myDoctor.business;

public class DoctorListInfo {
    public String face_url;
    public String hospital;
    public String position;        //  职位
    public String office;          //  科室
    public String note;
    public String skill;
    public int database_id;
    public  String hospital_name;  // 医院名称
    public String name;
    public int registered;
    public int pinsmed_id;
    public String sex;
    public int doctor_id;
    public int hospital_id;
    public String established_id;
    /**
     * Three services, remotectrl, inquiry and video, repeat the same group of int fields (price,
     * discount price, display_discount, open, public), and each also gets an abbreviated name and
     * a goods name further down.
     */
    public int remotectrl_price;
    public int remotectrl_discount_price;
    public int inquiry_discount_price;
    public int remotectrl_display_discount;
    public int inquiry_display_discount;
    public int inquiry_open;
    public int remotectrl_open;
    public int video_price;
    public int video_discount_price;
    public int video_display_discount;
    public int video_public;
    public int remotectrl_public;
    public int inquiry_price;
    public int video_open;
    public int inquiry_public;
    public String qrcode_url;
    public String video_abbr_name;
    public String video_goods_name;
    public String inquiry_abbr_name;
    public String inquiry_goods_name;
    public String remotectrl_abbr_name;
    public String remotectrl_goods_name;
    public String im_id;
    public int patient_size;
    public int available_count;
}
