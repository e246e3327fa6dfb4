/*
 * Serializable payload for an inquiry-introduction message. introduce_type 2 selects a different
 * InquiryFormDetailActivity entry in the view holder.
 */
package com.torvitor.gardaza.support.im.extension.introduce;

import java.io.Serializable;
import java.util.Date;

public class InquiryIntroduceBean implements Serializable {
    public String disease_name;
    public String patient_name;
    public int inquiry_id;
    public String inquiry_content;
    public Date create_date;
    public int type;
    public int introduce_type;
}
