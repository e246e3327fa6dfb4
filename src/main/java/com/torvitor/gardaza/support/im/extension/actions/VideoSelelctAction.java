package com.torvitor.gardaza.support.im.extension.actions;

import android.media.MediaMetadataRetriever;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torvitor.gardaza.R;

import java.io.File;

/**
 * Sends a video from the phone, with its length and size.
 */
public class VideoSelelctAction extends MediaSelectAction {

    public VideoSelelctAction() {
        super(R.mipmap.ic_im_video, R.string.im_action_video, "video/*");
    }

    @Override
    protected IMMessage createMessage(String account, File file) {
        long duration = 0;
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // unknown length and size
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return MessageBuilder.createVideoMessage(account, SessionTypeEnum.P2P, file, duration, width, height, file.getName());
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
