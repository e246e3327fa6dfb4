package com.torvitor.gardaza.support.im.extension;

import android.widget.TextView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * Row for a custom message whose type this app doesn't draw: a centred "[通知消息]" line, the same
 * label the notification and the recent-contact list give it.
 */
public class DefaultViewHolder extends MsgViewHolderBase {
    private TextView tvInfo;

    public DefaultViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        tvInfo = new TextView(context);
        tvInfo.setTextSize(12);
        tvInfo.setTextColor(0xFF888888);
        contentContainer.addView(tvInfo);
    }

    @Override
    protected void bindContentView() {
        tvInfo.setText("[通知消息]");
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }
}
