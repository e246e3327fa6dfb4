/*
 * Serializable pair of an ongoing-inquiry flag and the list of doctor entries.
 */
package com.torvitor.gardaza.component.inquiry.model;

import java.io.Serializable;
import java.util.List;

public class DoctorListBean implements Serializable {

    public boolean ongoing_inquiry;
    public List<InquiryDataBean> inquiry_data;

}
