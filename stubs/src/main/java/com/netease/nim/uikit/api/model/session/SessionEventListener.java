// Stand-in for the NetEase IM UIKit's SessionEventListener (com.netease.nim.uikit.api.model.session): avatar taps in a chat.
package com.netease.nim.uikit.api.model.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface SessionEventListener {
    void onAvatarClicked(Context context, IMMessage message);

    void onAvatarLongClicked(Context context, IMMessage message);
}
