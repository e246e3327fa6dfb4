/*
 * Plain data holder for one collected item: ids, module, delete flag, image, title, content and
 * creation date.
 */
package com.torvitor.gardaza.component.person.collect.business;

import java.util.Date;

public class CollectBean {
    public int id;  //收藏id
    public int business_id; //业务id
    public int module;
    public int delete_flag;
    public String image_url;
    public String title;
    public String content;
    public Date createdate;
}
