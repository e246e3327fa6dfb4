/*
 * Message envelope that MqttConnection writes and reads as JSON; text content is stored as is, and
 * any other object is converted with JsonTools.toString.
 */
package com.torvitor.brasavel.mq;

import com.torvitor.base_common.utils.JsonTools;

public class Message {
    public String ClientId;
    public String MsgName;
    public int Total;
    public int Current;
    public String MsgID;
    public String MsgContent;

    public Message(String MsgName, Object MsgContent) {
        this.MsgName = MsgName;
        if (MsgContent instanceof CharSequence) {
            this.MsgContent = MsgContent.toString();
        } else {
            this.MsgContent = JsonTools.toString(MsgContent);
        }
        // The ID is the creation time in milliseconds, so two messages built in the same
        // millisecond share an ID.
        this.MsgID = String.valueOf(System.currentTimeMillis());
        Total = 1;
        Current = 1;
    }
}
