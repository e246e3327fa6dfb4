package com.torvitor.gardaza.support.im.extension;

import android.widget.TextView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.torvitor.gardaza.R;

import java.util.Locale;

/**
 * A video call in the chat: "视频通话" with its length (mm:ss) when it was answered.
 */
public class VideoCallViewHolder extends MsgViewHolderBase {
    private TextView contentTv;

    public VideoCallViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.layout_im_agora_videocall;
    }

    @Override
    protected void inflateContentView() {
        contentTv = findViewById(R.id.contentTv);
    }

    @Override
    protected void bindContentView() {
        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
        int duration = attachment.getDuration();
        if (duration > 0) {
            contentTv.setText(String.format(Locale.getDefault(), "视频通话 %02d:%02d", duration / 60, duration % 60));
        } else {
            contentTv.setText("视频通话");
        }
    }

    @Override
    protected boolean isShowBubble() {
        return true;
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }
}
