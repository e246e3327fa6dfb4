package com.torvitor.pinscomponentremoteprogram.section.data;

/**
 * doctor_id	string	医生ID
 * name	string	医生姓名
 * face_url	string	医生头像
 * skill	string	专业介绍
 * hospital_name	string	所属医院名称
 * office	string	所属科室名称
 * position	string	职位
 * attention	boolean	是否关注这个医生
 * doctor_patient_id	number	申请的编号
 * available_count	number	可预约的可用时间数量
 * reply_count	number	回复数
 */
public class DoctorInfoBean {
    /**
     * Public field names are the JSON keys, so renaming a field breaks binding.
     */
    public String doctor_id;
    public String doctor_name;
    public String name;
    public String hospital_name;
    public String office;
    public String position;
    public String skill;
    public int appointment_relation;
    public String face_url;

    public String established_id;
    public int registered;
    public int registered_id;
    public int registered_status;

    public int available_count;//可用时间
    public int appointment_order_status;
    public int reply_count;
    public int doctor_assistant;
    public String assistant_face_url;
    public String assistant_name;
    public String assistant_hospital;
    public int pinsmed_id;

    public int appointment_id;
    public boolean appointment_arrange;
    public int appointment_order_id;
    public int doctor_patient_id;
    public int appointment_status;

    /**
     * Boxed so a missing value stays null and is not read as false. The int fields read 0 when
     * absent.
     */
    public Boolean attention;
    public int attention_id;
    public String free_clinic_introduce;

    //	图文
    public int inquiry_open;    // int	是否开通：开通
    public int inquiry_remain_count;    //	int	剩余次数
    public int inquiry_price;    //	int	零售价格
    public int inquiry_goods_id;    //	int	对应的商品ID
    public int inquiry_public;    //	int	是否上架
    public String inquiry_goods_name;    //	string	商品名称
    public String inquiry_abbr_name;    //	string	商品简称
    public int inquiry_discount_price;    //	int	折扣价
    public int inquiry_display_discount;    //	int	是否展示折扣价
    public boolean inquiry_allowed;
    public int inquiry_check;
    public int inquiry_count_oneday;    //	int	每天的问诊数量
    public int inquiry_type;
    public int inquiry_id;    //	int	问诊单Id
    public int inquiry_status;    //	int	问诊单状态
    public int inquiry_order_status;    //	int	问诊付单状态
    public int inquiry_order_id;    //	int	问诊付单Id

    //	视频
    public int video_open;    // int	是否开通：开通
    public int video_price;    //int	零售价格
    public int video_goods_id;    // int	对应的商品ID
    public int video_public;    //	int	是否上架
    public String video_goods_name;    //	string	商品名称
    public String video_abbr_name;    //	string	商品简称
    public int video_discount_price;    //	int	折扣价
    public int video_display_discount;    //	int	是否展示折扣价
    public boolean video_allowed;
    public int video_check;

    //	远程程控
    public int remotectrl_open;    //int	是否开通：开通
    public int remotectrl_price;    //int	零售价格
    public int remotectrl_goods_id;    // int	对应的商品ID
    public int remotectrl_public;    //	int	是否上架
    public String remotectrl_goods_name;    //	string	商品名称
    public String remotectrl_abbr_name;    //	string	商品简称
    public int remotectrl_discount_price;    //	int	折扣价
    public int remotectrl_display_discount;
}
