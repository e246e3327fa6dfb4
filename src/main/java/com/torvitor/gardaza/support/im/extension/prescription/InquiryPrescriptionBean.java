/*
 * Serializable payload for a prescription message. formulary_id 0 makes the view holder skip
 * opening a detail page.
 */
package com.torvitor.gardaza.support.im.extension.prescription;

import java.io.Serializable;
import java.util.Date;

public class InquiryPrescriptionBean implements Serializable {
    public String diseases_name;
    public String patient_name;
    public String doctor_name;
    public int formulary_id;
    public int inquiry_id;
    public Date create_date;

}
