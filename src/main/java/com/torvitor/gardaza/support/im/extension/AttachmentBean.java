package com.torvitor.gardaza.support.im.extension;

import java.io.Serializable;

/**
 * The body of a custom IM message: its type and its data, one of the beans of this package.
 */
public class AttachmentBean<T> implements Serializable {
    public int type;
    public T data;

    public AttachmentBean() {
    }

    public AttachmentBean(int type, T data) {
        this.type = type;
        this.data = data;
    }
}
