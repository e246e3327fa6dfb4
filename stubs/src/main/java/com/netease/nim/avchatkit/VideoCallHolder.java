// Stand-in for the NetEase AV chat kit's VideoCallHolder (com.netease.nim.avchatkit): whether a video call is on.
package com.netease.nim.avchatkit;

public class VideoCallHolder {
    public static final VideoCallHolder INSTANCE = new VideoCallHolder();
    private volatile boolean calling;

    public boolean isCalling() {
        return calling;
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }
}
