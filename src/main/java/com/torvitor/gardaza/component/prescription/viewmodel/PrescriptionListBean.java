package com.torvitor.gardaza.component.prescription.viewmodel;

import java.util.Date;

/**
 * One row of getPrescriptionList; its createdate is also the cursor for the next page.
 */
public class PrescriptionListBean {
    public int id;
    public Date createdate;
    public String status_name;
    public String doctor_name;
    public String diseases_name;

    public int getId() {
        return id;
    }

    public Date getCreatedate() {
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
