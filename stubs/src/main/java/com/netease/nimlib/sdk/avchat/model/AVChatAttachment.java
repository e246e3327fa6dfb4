// Stand-in for the NetEase IM SDK's AVChatAttachment (com.netease.nimlib.sdk.avchat.model): the record of an
// audio/video call in a chat.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

public class AVChatAttachment implements MsgAttachment {
    private final int duration;

    public AVChatAttachment(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("duration", duration).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
