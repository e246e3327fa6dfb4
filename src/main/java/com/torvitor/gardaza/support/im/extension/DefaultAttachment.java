package com.torvitor.gardaza.support.im.extension;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A custom message's attachment; as JSON it is {"type": ..., "data": {...}}.
 */
public class DefaultAttachment implements MsgAttachment {
    private final AttachmentBean<?> attachmentBean;

    public DefaultAttachment(AttachmentBean<?> attachmentBean) {
        this.attachmentBean = attachmentBean;
    }

    public AttachmentBean<?> getAttachmentBean() {
        return attachmentBean;
    }

    @Override
    public String toJson(boolean send) {
        return JSON.toJSONString(attachmentBean);
    }
}
