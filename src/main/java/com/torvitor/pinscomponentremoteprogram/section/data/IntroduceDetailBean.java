package com.torvitor.pinscomponentremoteprogram.section.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable holder of public fields for one referral record, plus a helper that reads
 * disease_date as a year.
 */
public class IntroduceDetailBean implements Serializable {

    public int id;    //	int	推介单ID
    public String patient_id;    //	string	病患Id
    public String patient_name;    //	string	名称
    public int patient_age;
    public Date patient_birthday;
    public String patient_sex;
    public String record_url;
    public Date createdate;
    public String clinic_hospital;
    public String clinic_office;
    public String patient_disease;
    public String disease_date;
    public String medication_history;
    public String other_disease_history;
    public String question;
    public String content;
    public String doctor_name;
    public String assistant_ext;
    public String medicines;
    public String disposal_advice;
    public String primary_diagnosis;

    /**
     * Returns disease_date as an Integer, for example "2015" → 2015. Both "2015-03" and null throw
     * NumberFormatException, which is caught, so the method returns null instead.
     */
    public Integer getDiseaseYear() {
        try {
            return Integer.valueOf(disease_date);
        } catch (Exception e) {
            return null;
        }
    }
}
