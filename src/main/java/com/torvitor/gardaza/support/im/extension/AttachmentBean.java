package com.torvitor.gardaza.support.im.extension;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * Body of a custom IM message, {"type": n, "data": {...}}. type tells which card the data is
 * (see CustomAttachParser); the view holders cast data to their bean.
 */
public class AttachmentBean<T> implements MsgAttachment {
    public int type;
    public T data;

    public AttachmentBean() {
    }

    public AttachmentBean(int type, T data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toJson(boolean send) {
        return new Gson().toJson(this);
    }
}
