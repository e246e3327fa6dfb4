/*
 * Plain notice record with message, title, ext text, creator and updater ids and dates, a user id,
 * an android_url, a type and a read_status int.
 */
package com.torvitor.gardaza.component.person.business;

import java.util.Date;

public class NoticeBean {

    public String message;
    public String ext;
    public String title;
    public Date updatedate;
    public String createuserid;
    public String user_id;
    public String android_url;
    public Date createdate;
    public int id;
    public String updateuserid;
    public int type;
    public int read_status;


}
