package com.torvitor.gardaza.component.prescription.viewmodel;

/**
 * One row of getPrescriptionList. createdate is epoch millis.
 */
public class PrescriptionListBean {
    public int id;
    public long createdate;
    public String status_name;
    public String doctor_name;
    public String diseases_name;

    public int getId() {
        return id;
    }

    public long getCreatedate() {
        return createdate;
    }

    public String getStatusName() {
        return status_name;
    }

    public String getDoctorName() {
        return doctor_name;
    }

    public String getDiseasesName() {
        return diseases_name;
    }
}
