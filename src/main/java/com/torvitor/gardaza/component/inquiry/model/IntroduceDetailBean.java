/*
 * Plain serializable data holder for an inquiry's detail: doctor and clinic, question, patient
 * identity and history, diagnosis, advice and a record link. It also has a helper that reads
 * disease_date as a number.
 */
package com.torvitor.gardaza.component.inquiry.model;

import java.io.Serializable;
import java.util.Date;

public class IntroduceDetailBean implements Serializable {

    public int id;
    public String doctor_name;
    public String clinic_hospital;
    public String clinic_office;
    public String question;
    public String patient_name;
    public String patient_sex;
    public int patient_age;
    public Date patient_birthday;
    public String disease_date;
    public String content;
    public String medicines;
    public String allergy_source;
    public Date createdate;
    public String assistant_ext;
    public String patient_id;
    public String primary_diagnosis;
    public String disposal_advice;
    /**
     * Boxed Boolean, so a value that was never set stays null rather than becoming false;
     * pregnancy works the same way.
     */
    public Boolean allergy;
    public String medication_history;
    public String other_disease_history;
    public Boolean pregnancy;
    public String record_url;
    public String patient_disease;


    /**
     * Parses disease_date as a whole number: "3" gives 3, while null or "3a" gives null instead of
     * throwing.
     */
    public Integer getDiseaseYear() {
        try {
            return Integer.valueOf(disease_date);
        } catch (Exception ex) {
            return null;
        }
    }
}
