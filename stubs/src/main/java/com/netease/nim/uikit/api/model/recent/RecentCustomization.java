// Stand-in for the NetEase IM UIKit's RecentCustomization (com.netease.nim.uikit.api.model.recent): the one-line preview
// of a conversation's last message.
package com.netease.nim.uikit.api.model.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public class RecentCustomization {

    public String getDefaultDigest(RecentContact recent) {
        switch (recent.getMsgType()) {
            case text:
                return recent.getContent();
            case tip:
                return recent.getContent() == null || recent.getContent().isEmpty() ? "[通知提醒]" : recent.getContent();
            case image:
                return "[图片]";
            case audio:
                return "[语音]";
            case video:
                return "[视频]";
            case avchat:
                return "[音视频通话]";
            default:
                return "[自定义消息]";
        }
    }
}
