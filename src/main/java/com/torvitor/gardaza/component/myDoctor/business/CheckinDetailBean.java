/*
 * Plain data holder for one check-in record: patient identity and contact fields, the doctor and
 * user ids, a numeric status, notes and a refusal reason, with birthday and outpatient date held
 * as java.util.Date values.
 */
package com.torvitor.gardaza.component.myDoctor.business;

import java.util.Date;

public class CheckinDetailBean {
    public String pks_name;
    public int user_real_id;
    public String user_name;
    public String patient_id;
    public String name;
    public int status;
    public String sex;
    public Date birthday;
    public String telephone;
    public int doctor_id;
    public String note;
    public int id;
    public String user_face_url;
    public String refuse_reason;
    public String patient_note;
    public String idcard;
    public Date outpatient_date;
    public String outpatient_record;
    public String idtype;
}
