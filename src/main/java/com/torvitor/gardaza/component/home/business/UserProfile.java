/*
 * Public-field holder for one user key and value pair, with creation and update dates and user
 * ids.
 */
package com.torvitor.gardaza.component.home.business;

import java.util.Date;

public class UserProfile {

    public String user_id;
    public String key;
    public String value;
    public Date createdate;
    public String createuserid;
    public Date updatedate;
    public String updateuserid;
}
