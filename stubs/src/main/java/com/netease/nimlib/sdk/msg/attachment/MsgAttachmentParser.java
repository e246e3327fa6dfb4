// Stand-in for the NetEase IM SDK's MsgAttachmentParser (com.netease.nimlib.sdk.msg.attachment): turns received
// attachment JSON into an attachment object.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}
