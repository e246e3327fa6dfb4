/*
 * Serializable record of one patient's profile: identity, contact and disease history, account and
 * login data, postal and emergency-contact addresses. The check methods build on each other:
 * alertEmpty calls isBaseInfoEmpty and isDiseaseEmpty and then tests further history and note
 * fields. getPatientId and getDiseaseYear only read stored fields.
 */
package com.torvitor.gardaza.component.user.business;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class PatientDetail implements Serializable {

    public String patient_sex;

    public String patient_relation;
    public String patient_name;
    public Date patient_birthday;
    public String patient_nation;
    public String patient_idtype;
    public String patient_idcardnum;
    public String patient_tel;
    public String patient_job;
    public String patient_edu;
    public String patient_disease;
    public String disease_date;
    public String other_disease_history;
    public String medication_history;
    public String clinic_hospital;
    public String clinic_office;
    public String record_url;
    public String patient_health_note;
    public String patient_id;

    @Deprecated
    public String user_id;            //病人id
    public String user_telephone;   //用户手机号
    public String user_name;
    public int user_real_id;
    public String user_face_url;
    public String user_qrcode_url;
    public int first_login; //是否首次登录
    public String token;
    public String area_code;
    public String city_code;
    public String province_code;
    public String login_telephone;
    public int applyed_card_status;
    public int patient_type;
    public String post_name;
    public long post_address_id;
    public String post_address;
    public String post_telephone;
    public String post_province;
    public String post_province_code;
    public String post_city;
    public String post_city_code;
    public String post_area;
    public String post_area_code;
    public int sign_id;
    public String yj_scheme_url;

    public String im_id;

    public Integer patient_weight;
    public Integer patient_height;

    public String contact_person;
    public String contact_relation;
    public String contact_address;
    public String contact_tel;
    public String contact_country;
    public String contact_province;
    public String contact_city;
    public String contact_area;

    /**
     * Reset to 0 and stored back by the remote cancel screen after a successful cancellation.
     */
    public int appointment_id;


    public String openid;
    public String unionid;

    public String operation_status;

    /**
     * Parses the whole of disease_date as an integer, so "2015" gives 2015; null, empty or text
     * such as "2015-03" makes valueOf throw, and the catch returns null.
     */
    public Integer getDiseaseYear() {
        try {
            return Integer.valueOf(disease_date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * StringUtils.isEmpty counts null and "" as empty but a space as filled, so " " passes; the
     * first empty string returns true before the birthday is checked.
     */
    public boolean isBaseInfoEmpty() {
        String[] arr = {patient_relation, patient_name, patient_sex, patient_idtype, patient_idcardnum, patient_tel};
        for (String s : arr)
            if (StringUtils.isEmpty(s))
                return true;
        return patient_birthday == null;
    }

    public boolean isDiseaseEmpty() {
        return disease_date == null || StringUtils.isEmpty(patient_disease);
    }

    public boolean alertEmpty() {
        // The ternaries bind looser than ||, so this parses as nested conditionals, yet it still
        // yields true as soon as any check holds and false only when all pass. disease_date and
        // the three history fields are tested only for null, while patient_disease and the note
        // must be non-empty.
        return isBaseInfoEmpty() || isDiseaseEmpty() ||
                other_disease_history == null ?true:false ||
                medication_history ==null?true:false||
                clinic_hospital ==null?true:false||
                StringUtils.isEmpty(patient_health_note);
    }

    public String getPatientId() {
        // Prefers patient_id and falls back to the deprecated user_id; null only when both are
        // null.
        return patient_id != null ? patient_id : user_id;
    }
}
