/*
 * Wraps an AttachmentBean as the attachment type that TipViewHolder casts a message's attachment
 * to.
 */
package com.torvitor.gardaza.support.im.extension.tip;

import com.torvitor.gardaza.support.im.extension.AttachmentBean;
import com.torvitor.gardaza.support.im.extension.DefaultAttachment;

public class TipAttachment extends DefaultAttachment {
    public TipAttachment(AttachmentBean attachmentBean) {
        super(attachmentBean);
    }
}
