package com.torvitor.pinscomponentremoteprogram.section.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable holder of public fields. Every field is a String except trmtchief_date and
 * createdate, which are Dates; patient_birthday is a String here, unlike the Date in
 * PatientDetail.
 */
public class RemotectrlRecord implements Serializable {
    public String trmtchief_zhusu;
    public String patient_sex;
    public String patient_birthday;
    public String hospital_name;
    public String doctor_name;
    public String doctor_id;
    public String trmtchief_yizhu;
    public String trmtchief_detail;
    public String tele_result;
    public Date trmtchief_date;
    public Date createdate;
    public String trmtchief_id;
    public String patient_name;
    public String adjusting_medicine;
}
