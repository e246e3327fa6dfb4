// Stand-in for the NetEase IM UIKit's message filters (com.netease.nim.uikit.api.model.session): true hides a message
// option (revoke, forward, useful expression) for that message.
package com.netease.nim.uikit.api.model.session;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgFilter {
    boolean shouldIgnore(IMMessage message);
}
