/*
 * Holds a single public doctor identifier field and nothing else.
 */
package com.torvitor.gardaza.component.myDoctor.business;

public class DoctorIdBean {
    /**
     * doctor_id : 35
     */

    public int doctor_id;
}
