/*
 * A serializable data holder for one follow-up task, with project, doctor, hospital, schedule,
 * status and subtask count fields. Start and end dates are kept as strings, while createdate is a
 * Date.
 */
package com.torvitor.gardaza.component.followup.business;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("unused")
public class FollowupDetail implements Serializable {
    public int id;
    public String task_project;
    public String position;
    public String doctor_face_url;
    public String office;
    public String task_name;
    public int task_name_code;
    public String start_date;
    public String end_date;
    public int frequency_code;
    public String note;
    public Date createdate;
    public String hospital_name;
    public int doctor_id;
    public int status;
    public String user_name;
    public String patient_id;
    public int subtask_count;
}
