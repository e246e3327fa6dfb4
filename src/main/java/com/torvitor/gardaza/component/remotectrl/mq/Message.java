/*
 * Envelope for MQTT notices: it keeps CharSequence content as text and turns any other object into
 * JSON via JsonTools, sets MsgID to the current millisecond time and marks the message as part 1
 * of 1.
 */
package com.torvitor.gardaza.component.remotectrl.mq;

import com.torvitor.utils.JsonTools;

public class Message {
    public String ClientId;
    public String MsgID;
    public String MsgName;
    public int Current;
    public int Total;
    public String MsgContent;
    public Message(String name, Object content){
        this.MsgName = name;
        if (content instanceof CharSequence){
            this.MsgContent = content.toString();
        }else {
            this.MsgContent = JsonTools.toJson(content);
        }
        this.MsgID = String.valueOf(System.currentTimeMillis());
        this.Total = 1;
        this.Current = 1;
    }
}
