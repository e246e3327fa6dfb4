package com.torvitor.gardaza.support.im.extension;

import android.widget.TextView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.torvitor.gardaza.R;

/**
 * A custom message of a type this app version doesn't show: a centred notice line.
 */
public class DefaultViewHolder extends MsgViewHolderBase {
    private TextView tvInfo;

    public DefaultViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.layout_im_tip;
    }

    @Override
    protected void inflateContentView() {
        tvInfo = findViewById(R.id.tv_info);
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
