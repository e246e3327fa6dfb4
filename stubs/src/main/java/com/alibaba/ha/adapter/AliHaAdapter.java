// Stand-in for Aliyun HA's adapter (com.alibaba.ha.adapter): keeps the user nick given to it.
package com.alibaba.ha.adapter;

public class AliHaAdapter {
    private static final AliHaAdapter INSTANCE = new AliHaAdapter();
    private volatile String userNick;

    public static AliHaAdapter getInstance() {
        return INSTANCE;
    }

    public void updateUserNick(String nick) {
        userNick = nick;
    }

    public String getUserNick() {
        return userNick;
    }
}
