/*
 * Serializable service-package option for opening a private doctor, with package name,
 * introduction, and the included inquiry and video counts.
 */
package com.torvitor.gardaza.component.myDoctor.business;

import java.io.Serializable;

/**
 * 我的私人医生-开通-服务包
 */
public class PrivateDoctorApplyBean implements Serializable {
    public int id;
    public String doctor_name;
    public String package_name;
    public String package_introduce;
    public int package_inquiry_count;
    public int package_video_count;

    /**
     * Local selection flag; it starts false and holds no package data.
     */
    public boolean check = false;
}
