package com.torvitor.gardaza.support.im.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A custom message's attachment, holding its parsed AttachmentBean. Each card type subclasses it
 * so that NimUIKit finds the card's view holder; a type this app doesn't know stays a plain
 * DefaultAttachment, shown by DefaultViewHolder.
 */
public class DefaultAttachment implements MsgAttachment {
    private final AttachmentBean<?> attachmentBean;

    public DefaultAttachment(AttachmentBean<?> attachmentBean) {
        this.attachmentBean = attachmentBean;
    }

    public AttachmentBean getAttachmentBean() {
        return attachmentBean;
    }

    @Override
    public String toJson(boolean send) {
        return attachmentBean.toJson(send);
    }
}
