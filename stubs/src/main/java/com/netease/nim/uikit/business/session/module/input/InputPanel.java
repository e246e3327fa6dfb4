// Stand-in for the NetEase IM UIKit's InputPanel (com.netease.nim.uikit.business.session.module.input): the chat's text
// field and send button, and a "+" button that shows the session's actions.
package com.netease.nim.uikit.business.session.module.input;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.util.List;
import java.util.function.Consumer;

public class InputPanel {
    private final LinearLayout view;
    private final EditText edit;
    private final LinearLayout actionsRow;

    public InputPanel(Activity activity, List<BaseAction> actions, Consumer<String> sendText) {
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFF7F7F7);
        LinearLayout bar = new LinearLayout(activity);
        edit = new EditText(activity);
        edit.setHint("请输入消息");
        bar.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button more = new Button(activity);
        more.setText("+");
        Button send = new Button(activity);
        send.setText("发送");
        bar.addView(more);
        bar.addView(send);
        view.addView(bar);
        actionsRow = new LinearLayout(activity);
        actionsRow.setVisibility(View.GONE);
        if (actions != null) {
            for (BaseAction action : actions) {
                Button button = new Button(activity);
                button.setText(action.getTitleId());
                button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
                button.setOnClickListener(v -> {
                    action.setActivity(activity);
                    action.onClick();
                });
                actionsRow.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        view.addView(actionsRow);
        more.setVisibility(actions == null || actions.isEmpty() ? View.GONE : View.VISIBLE);
        more.setOnClickListener(v -> actionsRow.setVisibility(actionsRow.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        send.setOnClickListener(v -> {
            String text = edit.getText().toString().trim();
            if (text.isEmpty()) return;
            sendText.accept(text);
            edit.setText("");
        });
    }

    public View getView() {
        return view;
    }

    public void showInput() {
        view.setVisibility(View.VISIBLE);
    }

    public void hideAll() {
        actionsRow.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        view.setVisibility(View.GONE);
    }
}
