/*
 * Wraps a command name and its payload as a single-chunk request. Text payloads are kept as text,
 * and any other object is turned into JSON through JsonTools.
 */
package com.torvitor.pinscomponentremoteprogram.mq;

import com.torvitor.base_common.utils.JsonTools;

/**
 * 请求消息
 */
public class Message {

    public String MsgName; //远程编程操作指令
    public String MsgContent; //请求数据
    public String MsgID; //请求标识（当前时间戳）
    public int Current; //当前块
    public int Total; //本次请求总块数
    public String ClientId; //客户端Id

    public Message(String msgName, Object msgContent) {
        this.MsgName = msgName;
        if (msgContent instanceof CharSequence) {
            this.MsgContent = msgContent.toString();
        } else {
            this.MsgContent = JsonTools.toString(msgContent);
        }

        // The build time in milliseconds, as a string, serves as the ID; ClientId stays null.
        this.MsgID = String.valueOf(System.currentTimeMillis());
        this.Total = 1;
        this.Current = 1;
    }
}
