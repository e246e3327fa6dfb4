// Stand-in for the NetEase IM SDK's MessageBuilder (com.netease.nimlib.sdk.msg): makes outgoing messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.LocalIm;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        return LocalIm.get().outgoing(sessionId, type, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, String content, MsgAttachment attachment) {
        return LocalIm.get().outgoing(sessionId, type, MsgTypeEnum.custom, content, attachment);
    }
}
