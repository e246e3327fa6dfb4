// Stand-in for the NetEase IM SDK's MessageNotifierCustomization (com.netease.nimlib.sdk.msg): texts of a new-message
// notification (null keeps the default).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageNotifierCustomization {
    String makeNotifyContent(String nick, IMMessage message);

    String makeTicker(String nick, IMMessage message);

    String makeRevokeMsgTip(String revokeAccount, IMMessage item);
}
