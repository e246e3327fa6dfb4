package com.torvitor.gardaza.component.prescription.viewmodel;

/**
 * One prescription as getPrescriptionDetail returns it. status holds a PrescriptionStatus code;
 * order_sn is empty until an order was made from it.
 */
public class PrescriptionDetail {
    public int id;
    public int status;
    public String photo_url;
    public String order_sn;
    public int order_type;

    public int getStatus() {
        return status;
    }

    public String getPhotoUrl() {
        return photo_url;
    }
}
