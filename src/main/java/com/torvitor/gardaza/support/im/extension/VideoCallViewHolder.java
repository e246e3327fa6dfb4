package com.torvitor.gardaza.support.im.extension;

import android.widget.TextView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;

import java.util.Locale;

/**
 * Row for the record of an audio/video call (AVChatAttachment): its length as minutes and
 * seconds, or "未接通" when it lasted no time.
 */
public class VideoCallViewHolder extends MsgViewHolderBase {
    private TextView tvContent;

    public VideoCallViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        tvContent = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        tvContent.setPadding(pad, pad / 2, pad, pad / 2);
        tvContent.setTextSize(15);
        contentContainer.addView(tvContent);
    }

    @Override
    protected void bindContentView() {
        int duration = ((AVChatAttachment) message.getAttachment()).getDuration();
        if (duration > 0) {
            tvContent.setText(String.format(Locale.CHINA, "视频通话 通话时长 %02d:%02d", duration / 60, duration % 60));
        } else {
            tvContent.setText("视频通话 未接通");
        }
    }
}
