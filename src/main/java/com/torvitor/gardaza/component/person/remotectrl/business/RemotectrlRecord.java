/*
 * Plain Serializable data holder for one remote-control record, covering the patient, doctor,
 * hospital, complaint and adjustment details. Instances are passed whole between screens as Intent
 * extras.
 */
package com.torvitor.gardaza.component.person.remotectrl.business;

import java.io.Serializable;
import java.util.Date;

public class RemotectrlRecord implements Serializable {
    public String adjusting_medicine;
    /**
     * The list screen uses this as the load-more cursor.
     */
    public Date createdate;
    public String doctor_id;
    public String doctor_name;
    public String hospital_name;
    public String patient_birthday;
    public String patient_name;
    public String patient_sex;
    public String tele_result;
    public String trmtchief_detail;
    public String trmtchief_id;
    public String trmtchief_zhusu;
    public String trmtchief_yizhu;
    /**
     * The list rows display this date.
     */
    public Date trmtchief_date;
}
