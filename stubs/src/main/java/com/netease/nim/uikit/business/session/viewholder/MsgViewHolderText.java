// Stand-in for the NetEase IM UIKit's text row (com.netease.nim.uikit.business.session.viewholder): shows a text message in
// a bubble, a tip line centred, and any other message without a registered holder as a short label.
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public class MsgViewHolderText extends MsgViewHolderBase {
    private TextView text;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        text = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        text.setTextSize(15);
        contentContainer.addView(text);
    }

    @Override
    protected boolean isMiddleItem() {
        return message != null && message.getMsgType() == MsgTypeEnum.tip;
    }

    @Override
    protected void bindContentView() {
        MsgTypeEnum type = message.getMsgType();
        if (type == MsgTypeEnum.tip) {
            text.setText(message.getContent());
            text.setTextColor(0xFF888888);
            text.setTextSize(12);
            text.setBackground(null);
            return;
        }
        text.setTextSize(15);
        text.setText(type == MsgTypeEnum.text ? message.getContent() : "[消息]");
        boolean received = message.getDirect() == MsgDirectionEnum.In;
        text.setTextColor(received ? 0xFF333333 : 0xFFFFFFFF);
        text.setBackgroundColor(received ? 0xFFEEEEEE : 0xFF1A75D2);
    }
}
