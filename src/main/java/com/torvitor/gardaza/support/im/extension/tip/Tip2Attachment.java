/*
 * Wraps an AttachmentBean as the attachment type that Tip2ViewHolder casts a message's attachment
 * to.
 */
package com.torvitor.gardaza.support.im.extension.tip;

import com.torvitor.gardaza.support.im.extension.AttachmentBean;
import com.torvitor.gardaza.support.im.extension.DefaultAttachment;

public class Tip2Attachment extends DefaultAttachment {
    public Tip2Attachment(AttachmentBean attachmentBean) {
        super(attachmentBean);
    }
}
