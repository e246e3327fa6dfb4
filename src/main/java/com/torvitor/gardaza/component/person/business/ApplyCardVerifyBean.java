/*
 * Serializable pair of a user real id and a patient telephone number.
 */
package com.torvitor.gardaza.component.person.business;

import java.io.Serializable;

public class ApplyCardVerifyBean implements Serializable {
    public int user_real_id;
    public String patient_tel;
}
