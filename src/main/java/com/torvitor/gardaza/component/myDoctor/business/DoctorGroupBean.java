/*
 * Serializable data holder for one doctor entry in a group, with public fields for ids, level
 * flags and display details such as name, hospital, office and face URL.
 */
package com.torvitor.gardaza.component.myDoctor.business;

import java.io.Serializable;

/**
 * 医生分组
 */
public class DoctorGroupBean implements Serializable {
    public int child_id;
    public int user_level;
    public int chief_doctor;
    public String doctor_name;         // 姓名
    public String hospital_name;       // 医院名称
    public String position;            // 医生职位（主任医生、主治医生等）
    public String office;              // 科室
    public String face_url;    // 头像URL
    public String attention_id;

}
