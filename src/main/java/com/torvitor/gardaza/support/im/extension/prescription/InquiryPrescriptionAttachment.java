/*
 * Wraps an AttachmentBean as the attachment type that InquiryPrescriptionViewHolder casts a
 * message's attachment to.
 */
package com.torvitor.gardaza.support.im.extension.prescription;

import com.torvitor.gardaza.support.im.extension.AttachmentBean;
import com.torvitor.gardaza.support.im.extension.DefaultAttachment;

public class InquiryPrescriptionAttachment extends DefaultAttachment {
    public InquiryPrescriptionAttachment(AttachmentBean attachmentBean) {
        super(attachmentBean);
    }
}
