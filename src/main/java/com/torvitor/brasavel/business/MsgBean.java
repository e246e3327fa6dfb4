package com.torvitor.brasavel.business;

/**
 * One line of a remote session's message list: the text and the time it was added (HH:mm).
 */
public class MsgBean {
    private final String msg;
    private final String time;

    public MsgBean(String msg, String time) {
        this.msg = msg;
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }
}
