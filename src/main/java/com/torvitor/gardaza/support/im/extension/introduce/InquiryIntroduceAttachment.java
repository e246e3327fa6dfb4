/*
 * Wraps an AttachmentBean as the attachment type that InquiryIntroduceViewHolder casts a message's
 * attachment to.
 */
package com.torvitor.gardaza.support.im.extension.introduce;

import com.torvitor.gardaza.support.im.extension.AttachmentBean;
import com.torvitor.gardaza.support.im.extension.DefaultAttachment;

public class InquiryIntroduceAttachment extends DefaultAttachment {
    public InquiryIntroduceAttachment(AttachmentBean attachmentBean) {
        super(attachmentBean);
    }
}
