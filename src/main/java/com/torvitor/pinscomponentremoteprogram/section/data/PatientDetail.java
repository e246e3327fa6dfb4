package com.torvitor.pinscomponentremoteprogram.section.data;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds a patient's profile as public fields and adds checks that report missing data.
 * isBaseInfoEmpty and isDiseaseEmpty test separate groups of fields, and alertEmpty combines both
 * with further fields. getPatientId picks between the two id fields.
 */
public class PatientDetail implements Serializable {
    public String user_name;
    public String user_telephone;
    public String patient_tel;
    public String contact_person;
    public String contact_tel;
    public String contact_relation;
    public String user_face_url;
    public Date patient_birthday;
    public String patient_sex;
    public String patient_relation;
    public String patient_idcardnum;
    public String patient_nation;
    public String patient_job;
    public String contact_area;
    public String contact_address;
    public String patient_health_note;
    /**
     * getPatientId falls back to this field when patient_id is null.
     */
    @Deprecated
    public String user_id;
    public String patient_id;
    public String patient_name;
    public String user_qrcode_url;
    public String disease_date;
    public String patient_disease;
    public String operation_status;
    public String medication_history;
    public String other_disease_history;
    public String patient_idtype;
    public Integer patient_weight;
    public Integer patient_height;
    public String patient_edu;
    public String record_url;
    public String clinic_hospital;
    public String clinic_office;
    public String contact_country;
    public String contact_city;
    public String contact_province;
    public int sign_id;
    public int first_login;
    public String post_address;
    public String post_province;
    public String post_city;
    public String post_area;
    public String post_telephone;
    public String post_area_code;
    public String post_name;
    public String post_city_code;
    public String post_province_code;
    public long post_address_id;
    public String province_code;
    public String city_code;
    public String area_code;
    public String token;
    public int patient_type;
    public int appointment_id;
    public int applyed_card_status;
    public String im_id;
    public String openid;
    public String unionid;
    public int user_real_id;

    public PatientDetail() {
    }

    /**
     * Parses disease_date as a whole number, for example "2010" → 2010. A null, empty or
     * non-numeric value makes Integer.valueOf throw, and the catch turns that into null.
     */
    public Integer getDiseaseYear() {
        try {
            return Integer.valueOf(disease_date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true if any of the six strings is null or "", or if the birthday is null. A string
     * of spaces counts as filled, because StringUtils.isEmpty does not trim.
     */
    public boolean isBaseInfoEmpty() {
        String[] infos = new String[] {patient_relation, patient_name, patient_sex, patient_idtype,patient_idcardnum,patient_tel};
        for (String info : infos) {
            if (StringUtils.isEmpty(info)) {
                return true;
            }
        }
        if (patient_birthday == null) {
            return true;
        }
        return false;
    }

    /**
     * disease_date only has to be non-null, so "" passes, while patient_disease must be non-empty.
     */
    public boolean isDiseaseEmpty() {
        return  (disease_date == null || StringUtils.isEmpty(patient_disease));
    }

    /**
     * Short-circuits on the first missing item. The history and hospital fields only need to be
     * non-null, so "" passes for them, while patient_health_note must be non-empty.
     */
    public boolean alertEmpty() {
        return (isBaseInfoEmpty() ||
        isDiseaseEmpty() ||
        other_disease_history == null ||
        medication_history == null ||
        clinic_hospital == null ||
        StringUtils.isEmpty(patient_health_note));
    }

    /**
     * Prefers patient_id and otherwise returns user_id; if both are null, the result is null.
     */
    public String getPatientId() {
        return patient_id != null ? patient_id : user_id;
    }
}
