/*
 * Reacts to custom notifications that carry a JSON video-call signal. It parses the content,
 * stores the signal under "phone_status", and updates call state from it. An incoming "call" is
 * either refused with a "call_busy" reply when a call is already active, or posted as a sticky
 * event. "call_over" and "call_cancel" clear the calling flag. Every signal except a refused call
 * is then broadcast to receivers of the video-call action.
 */
package com.torvitor.gardaza.support.im;

import android.content.Intent;

import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.VideoCallHolder;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.gardaza.MainApplication;
import com.torvitor.gardaza.component.home.business.EventVideoCall;
import com.torvitor.gardaza.component.im.VideoCallActivity;
import com.torvitor.gardaza.support.im.extension.VideoCallContent;
import com.torvitor.gardaza.utils.ImUtils;
import com.torvitor.utils.JsonTools;

import org.greenrobot.eventbus.EventBus;

public class CustomNotificationObserver implements Observer<CustomNotification> {
    @Override
    public void onEvent(final CustomNotification message) {
        String content = message.getContent();
        // Concatenating "" turns the session id into a String, so a null id becomes the text
        // "null".
        String sessionId = message.getSessionId() + "";
        VideoCallContent videoCallContent = JsonTools.fromJson(content, VideoCallContent.class);
        // The signal is saved before any branching, so even a refused "call" is recorded as the
        // latest status.
        SpTools.saveProp("phone_status", videoCallContent.getNotice());
        if ("call".equals(videoCallContent.getNotice())) {
            if (VideoCallHolder.INSTANCE.isCalling() || AVChatProfile.getInstance().isAVChatting()) {
                // The busy reply goes back to the caller's session, and the return skips the
                // broadcast, so local screens never learn of the refused call.
                ImUtils.sendVideoCallCustomNotification(message.getSessionId(), "", "call_busy");
                return;
            } else {
                // Posted sticky so a subscriber that registers after this event still receives it.
                EventBus.getDefault().postSticky(new EventVideoCall(sessionId, videoCallContent));
            }
        }
        if ("call_over".equals(videoCallContent.getNotice()) || "call_cancel".equals(videoCallContent.getNotice())) {
            VideoCallHolder.INSTANCE.setCalling(false);
            // The end signal is forwarded as an event only while an AV chat is running; otherwise
            // only the broadcast below carries it.
            if (AVChatProfile.getInstance().isAVChatting()) {
                EventBus.getDefault().postSticky(new EventVideoCall(sessionId, videoCallContent));
            }
        }

        Intent intent = new Intent();
        intent.setAction(VideoCallActivity.VIDEO_CALL_RECEIVER);
        intent.putExtra(VideoCallActivity.VIDEO_CALL_RECEIVER, videoCallContent.getNotice());
        MainApplication.applicationContext.sendBroadcast(intent);
    }
}
