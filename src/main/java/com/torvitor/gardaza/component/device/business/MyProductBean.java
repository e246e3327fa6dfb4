/*
 * Public-field record of one product the user owns. PulserListFragment reads id, model, name,
 * serial, icon_url and recharge from it.
 */
package com.torvitor.gardaza.component.device.business;

import java.util.Date;

public class MyProductBean {
    public int id;
    public int product_id;
    public String patient_id;
    public String serial;
    public int type;
    public boolean recharge;
    public String model;
    public String name;
    public String icon_url;
    public String manual_images;
    public Date updatedate;
    public String updateuserid;
    public Date createdate;
    public String createuserid;
}
