/*
 * Public-field holder for one task. TaskBusiness switches on its module and type codes and reads
 * its ids, dates and texts.
 */
package com.torvitor.gardaza.component.home.business;

import java.util.Date;

public class TaskBean {
    public String patient_id;
    public int id;
    public int data_id;
    public int module;
    public int type;
    public Date start_time;
    public Date end_time;
    public String title;
    public String description;
    public String ext_info;
    public String label;
    public int end_flag;
    public int rank;
    public String createuserid;
    public Date createdate;
}
