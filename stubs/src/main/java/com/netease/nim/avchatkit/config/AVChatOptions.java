// Stand-in for the NetEase AV chat kit's AVChatOptions (com.netease.nim.avchatkit.config): where a call notification leads
// and what logging out does.
package com.netease.nim.avchatkit.config;

import android.app.Activity;
import android.content.Context;

public class AVChatOptions {
    public Class<? extends Activity> entranceActivity;
    public int notificationIconRes;

    public void logout(Context context) {
    }
}
