/*
 * Serializable summary of a patient's video consultation: patient and disease history, diagnosis,
 * advice, medicines, doctor and record, with one parsing helper.
 */
package com.torvitor.gardaza.component.videoInquiry.business;

import java.io.Serializable;
import java.util.Date;

public class VideoIntroduceBean implements Serializable {

    public String patient_name;
    public Date patient_birthday;
    public int patient_age;
    public String patient_sex;
    public String disease_date;
    public String patient_disease;
    public String other_disease_history;
    public String medication_history;
    public String clinic_office;
    public String clinic_hospital;
    public String primary_diagnosis;
    public String disposal_advice;
    public String medicines;
    public String record_url;
    public int video_id;
    public String doctor_name;
    public Date createdate;
    public String assistant_ext;
    public String content;


    /**
     * Same parsing as PatientDetail.getDiseaseYear: the whole disease_date must be an integer,
     * otherwise, or when it is null, the result is null.
     */
    public Integer getDiseaseYear() {
        try {
            return Integer.valueOf(disease_date);
        } catch (Exception e) {
            return null;
        }
    }
}
