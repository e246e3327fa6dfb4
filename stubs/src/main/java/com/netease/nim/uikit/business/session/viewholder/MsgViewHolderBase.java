// Stand-in for the NetEase IM UIKit's MsgViewHolderBase (com.netease.nim.uikit.business.session.viewholder): one chat
// row. It builds the avatar, the sender's name and a bubble holding the subclass's content layout, places them by
// direction (received on the left, sent on the right, middle items centred without avatar), and binds the message.
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected View view;
    protected IMMessage message;
    protected FrameLayout contentContainer;
    private LinearLayout row, body;
    private TextView avatar, name;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected boolean isMiddleItem() {
        return false;
    }

    protected boolean isShowBubble() {
        return true;
    }

    protected boolean shouldDisplayReceipt() {
        return true;
    }

    protected int leftBackground() {
        return 0;
    }

    protected int rightBackground() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }

    /** Builds the row's views once; the adapter calls it when it makes a holder. */
    public View create(ViewGroup parent) {
        context = parent.getContext();
        int pad = dp(8);
        row = new LinearLayout(context);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        avatar = new TextView(context);
        avatar.setGravity(Gravity.CENTER);
        avatar.setTextColor(0xFFFFFFFF);
        avatar.setLayoutParams(new LinearLayout.LayoutParams(dp(40), dp(40)));
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, 0, pad, 0);
        name = new TextView(context);
        name.setTextSize(12);
        name.setTextColor(0xFF888888);
        contentContainer = new FrameLayout(context);
        body.addView(name);
        body.addView(contentContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view = row;
        if (getContentResId() != 0) LayoutInflater.from(context).inflate(getContentResId(), contentContainer, true);
        inflateContentView();
        return row;
    }

    public void bind(IMMessage message) {
        this.message = message;
        boolean received = message.getDirect() == MsgDirectionEnum.In;
        row.removeAllViews();
        if (isMiddleItem()) {
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            name.setVisibility(View.GONE);
            row.addView(body);
            contentContainer.setBackground(null);
        } else {
            String display = UserInfoHelper.getUserDisplayName(message.getFromAccount());
            avatar.setText(display.isEmpty() ? "?" : display.substring(0, 1));
            avatar.setBackgroundColor(received ? 0xFF1A75D2 : 0xFF2E9E5B);
            avatar.setOnClickListener(v -> {
                if (NimUIKit.getSessionListener() != null) NimUIKit.getSessionListener().onAvatarClicked(context, this.message);
            });
            avatar.setOnLongClickListener(v -> {
                if (NimUIKit.getSessionListener() != null) NimUIKit.getSessionListener().onAvatarLongClicked(context, this.message);
                return true;
            });
            name.setText(display);
            name.setVisibility(received ? View.VISIBLE : View.GONE);
            row.setGravity(received ? Gravity.START : Gravity.END);
            body.setGravity(received ? Gravity.START : Gravity.END);
            if (received) {
                row.addView(avatar);
                row.addView(body);
            } else {
                row.addView(body, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                row.addView(avatar);
            }
            int background = received ? leftBackground() : rightBackground();
            if (isShowBubble() && background != 0) contentContainer.setBackgroundResource(background);
            else contentContainer.setBackground(null);
        }
        bindContentView();
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
