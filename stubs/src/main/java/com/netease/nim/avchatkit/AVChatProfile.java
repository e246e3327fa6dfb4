// Stand-in for the NetEase AV chat kit's AVChatProfile (com.netease.nim.avchatkit): whether a kit call is on. The kit's own
// calls are not used (the app calls through Agora), so none is ever on.
package com.netease.nim.avchatkit;

public class AVChatProfile {
    private static final AVChatProfile INSTANCE = new AVChatProfile();
    private boolean avChatting;

    public static AVChatProfile getInstance() {
        return INSTANCE;
    }

    public boolean isAVChatting() {
        return avChatting;
    }
}
