/*
 * Serializable item inside a service package; MyPersonalDoctorDetailActivity reads type 101 items
 * as free counts and lists type 102 items.
 */
package com.torvitor.gardaza.component.myDoctor.business;

import java.io.Serializable;

/**
 * 包内服务详情
 */
public class PrivateDoctorDetailBean implements Serializable {
    public int id;
    public int type;
    public String title;
    public String icon;
    public String image;
    public String content;
    public int count;
}
