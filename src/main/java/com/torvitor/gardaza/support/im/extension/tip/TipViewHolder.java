/*
 * Shows a centered, colored tip line to either every user or only one account. When the current
 * user may not see the tip, the text is hidden and the message is deleted from chat history.
 * bindContentView reads the TipBean on each bind and picks one of three branches; Tip2ViewHolder
 * follows the same logic with its own layout.
 */
package com.torvitor.gardaza.support.im.extension.tip;

import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.UiUtils;

import org.apache.commons.lang3.StringUtils;

public class TipViewHolder extends MsgViewHolderBase {
    private TextView tvInfo;

    @Override
    protected int getContentResId() {
        return R.layout.layout_im_tip;
    }

    @Override
    protected void inflateContentView() {
        tvInfo = view.findViewById(R.id.tv_info);
    }

    @Override
    protected void bindContentView() {
        TipAttachment attachment = (TipAttachment) (message.getAttachment());
        TipBean tip = (TipBean) attachment.getAttachmentBean().data;

        // ORing with 0xff000000 sets full alpha. For example, color 0x00AA00 yields 0xFF00AA00, so
        // an RGB-only value from the payload is drawn opaque.
        int color = 0xff000000 | tip.color;

        if (tip.visible) { // 全可见
            UiUtils.show(tvInfo);
            tvInfo.setText(tip.msg);
            tvInfo.setTextColor(color);
        } else if (StringUtils.equals(tip.visible_user_id, NimUIKit.getAccount())) { //否则根据 visible_user_id 字段判断
            UiUtils.show(tvInfo);
            tvInfo.setText(tip.msg);
            tvInfo.setTextColor(color);
        } else { // 都不可见，删除，并且不显示
            UiUtils.hide(tvInfo);
            // The message is removed from chat history through the IM SDK while binding, on any
            // bind where neither visibility check passes.
            NIMClient.getService(MsgService.class).deleteChattingHistory(message);
        }
    }

    @Override
        protected boolean shouldDisplayReceipt () {
            return false;
        }

        @Override
        protected boolean isMiddleItem () {
            return true;
        }

        public TipViewHolder (BaseMultiItemFetchLoadAdapter adapter){
            super(adapter);
        }
    }
