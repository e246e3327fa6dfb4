/*
 * Serializable data holder for one consultation order. It carries the order itself, its status and
 * refund state, the doctor, patient and assistant, prices and coupon terms, the follow-up comment
 * and the prescription details, with no logic of its own. Every field is public and is read and
 * written directly by name, so renaming a field changes every place that uses it. Because the
 * class is Serializable, any field added later must also be serializable for instances to keep
 * passing as a whole.
 */
package com.torvitor.pinscomponentremoteprogram.section.order.data;

import java.io.Serializable;

public class InquiryBean implements Serializable {
    public int id;
    /* 订单编号 */
    public String order_sn;
    /*
     *  问诊模式
     */
    public int module;
    /*
     *  状态
     */
    public int status;
    /**
     * Boxed Boolean, so it can be null as well as true or false; unboxing it into a plain boolean
     * throws NullPointerException when it is null.
     */
    public Boolean has_remotectrl_record;
    /*
     * 医院名称
     */
    public String hospital_name;

    /**
     * 科室
     */
    public String doctor_office;
    /**
     * 医生头像
     */
    public String doctor_face_url;
    /**
     * 问诊医生主键id
     */
    public int doctor_id;
    /**
     * 问诊医生姓名
     */
    public String doctor_name;
    /**
     * 问诊医生职位
     */
    public String doctor_position;
    /**
     * 申请退款状态
     *  0：未申请退款
     *  1：待退款
     *  2：已退款
     */
    public int refund_status;
    public long pay_time;
    public String reminder_time;
    /**
     * 创建日期
     */
    public long createdate;
    /**
     * 预约日期
     */
    public long appointment_date;
    /**
     * 问诊时间点
     */
    public String appointment_time;
    public String message;
    public String option_user;
    /*
     * 问诊开始时间戳
     */
    public Long start_time;
    /*
     *  问诊结束时间戳
     */
    public Long end_time;
    /*
     *  预计时间
     */
    public String expect_time;

    /* 用户主键Id */
    public  int patient_id;
    /* 用户名称 */
    public  String patient_name;
    /* 用户性别 */
    public  String patient_sex;
    /* 用户手机号 */
    public  String patient_tel;
    /* pins ID */
    public int pinsmed_id;
    /* 用户生日 */
    public long patient_birthday;
    /* 用户头像url */
    public String  patient_face_url;

    /* 助理名称 */
    public String assistant_name;
    /* 助理手机号 */
    public String assistant_tel;
    /* 拨号前要先拨分机号 */
    public String assistant_ext;
    /* 助手头像 */
    public String assistant_face_url;
    /*
     * 是否申请退款 1申请中
     */
    public int is_refund;
    public int relation_id;
    /**
     *  问诊单所开处方药品
     */
    public String goods_name;
    public int service_status;

    public int pay_type; // 问诊的支付方式
    public int price; // 问诊的价格
    public int discount_price;
    public int discount_type;
    public int coupon_type;
    public int coupon_special_price;
    public int coupon_cond_limit_price;
    public String coupon_name;
    public int goods_total_price; // 开方和开药的费用

    public String question;
    public String content;
    /**
     * Both scores are documented as 1 to 5, but the int field enforces no range, and 0 is the
     * default when no value is set.
     */
    public int comment_score1;  // 专业度 1-5
    public int comment_score2;  // 耐心度 1-5
    public int comment_date;
    public String comment_note;  //评价小字条
    public int introduce_type;
    public int prescription_id;
    public String medicines; // 开处方的药品
    public String operation_note; // 处方的注意事项
    public String timeset_id;

}
