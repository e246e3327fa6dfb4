/*
 * Wraps an AttachmentBean as the attachment type that InquiryCommentViewHolder casts a message's
 * attachment to before reading its data.
 */
package com.torvitor.gardaza.support.im.extension.comment;

import com.torvitor.gardaza.support.im.extension.AttachmentBean;
import com.torvitor.gardaza.support.im.extension.DefaultAttachment;

public class InquiryCommentAttachment extends DefaultAttachment {
    public InquiryCommentAttachment(AttachmentBean attachmentBean) {
        super(attachmentBean);
    }
}
