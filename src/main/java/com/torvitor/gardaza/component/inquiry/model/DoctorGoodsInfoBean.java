/*
 * Plain holder for the goods name and URL of each of three services (inquiry, video, remotectrl);
 * every field starts as an empty string, not null.
 */
package com.torvitor.gardaza.component.inquiry.model;

public class DoctorGoodsInfoBean {

    public String inquiry_goods_name = "";
    public String inquiry_goods_url = "";
    public String video_goods_url = "";
    public String video_goods_name = "";
    public String remotectrl_goods_name = "";
    public String remotectrl_goods_url = "";

}
