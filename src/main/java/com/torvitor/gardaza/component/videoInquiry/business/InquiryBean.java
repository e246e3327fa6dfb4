/*
 * Serializable data holder for one inquiry order, as a flat set of public fields with no logic. It
 * covers patient and doctor details, assistant contact, price and coupon amounts, payment and
 * schedule times, cancellation and refund state, prescription content and the patient's comment
 * scores.
 */
package com.torvitor.gardaza.component.videoInquiry.business;

import java.io.Serializable;

public class InquiryBean implements Serializable {
    public int id;
    public String order_sn;//订单号
    public int module;
    public int relation_id;
    public String patient_name;
    public String patient_sex;
    public String patient_tel;

    public int doctor_id;
    public String doctor_name;
    public String doctor_office;
    public String doctor_position;
    public String hospital_name;
    public String doctor_face_url;
    public int patient_id;
    public String patient_face_url;

    public int status;
    public int refund_status;
    public int discount_type;
    public int price;
    public int discount_price;
    public int coupon_cond_limit_price;
    public int coupon_special_price;
    public int coupon_type;
    public String coupon_name;
    public int goods_total_price;
    public String goods_name;

    public String message;
    public String expect_time;
    public long pay_time;
    public int pay_type;
    /**
     * start_time and end_time are boxed Longs, so they can be null, whereas the primitive pay_time
     * and createdate default to 0.
     */
    public Long start_time;
    public Long end_time;
    public long createdate;
    public String question;//问题描述

    public String assistant_name;
    public String assistant_ext;
    public String assistant_tel;
    public String assistant_face_url;
    public int service_status;
    public int is_refund;
    public String option_user;//取消人
    public String operation_note; //取消原因
    public String timeset_id;

    public String content;
    public String medicines;
    public int prescription_id;
    public int introduce_type;
    public String reminder_time;

    public int comment_score1;
    public int comment_score2;
    public String comment_note;
    public int comment_date;

    /**
     * Boxed, so it can hold null besides true and false.
     */
    public Boolean has_remotectrl_record;

    public int pinsmed_id;
}
