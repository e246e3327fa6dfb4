// Stand-in for the NetEase IM SDK's BroadcastMessage (com.netease.nimlib.sdk.msg.model): a message to all users.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class BroadcastMessage implements Serializable {
    private final String fromAccount;
    private final String content;
    private final long time = System.currentTimeMillis();

    public BroadcastMessage(String fromAccount, String content) {
        this.fromAccount = fromAccount;
        this.content = content;
    }

    public String getFromAccount() { return fromAccount; }
    public String getContent() { return content; }
    public long getTime() { return time; }

    @Override
    public String toString() {
        return "BroadcastMessage{from=" + fromAccount + ", content=" + content + ", time=" + time + "}";
    }
}
