package com.torvitor.base_common.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvitor.base_common.R;

import java.util.List;

/**
 * A menu that slides up from the bottom of the activity: one row per MenuItem and a cancel row.
 * A tap on a row closes the menu and runs the row's listener.
 */
public class CommonPopupWindow extends PopupWindow {
    private final Activity activity;
    private final LinearLayout container;

    public CommonPopupWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popupwindow_remote, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        container = getContentView().findViewById(R.id.ll_container);
        getContentView().findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        getContentView().findViewById(R.id.mView).setOnClickListener(v -> dismiss());
    }

    /**
     * Adds the rows.
     */
    public CommonPopupWindow addMenuList(List<MenuItem> items) {
        for (MenuItem item : items) {
            View row = LayoutInflater.from(activity).inflate(R.layout.item_popupwindow, container, false);
            ((TextView) row.findViewById(R.id.textview)).setText(item.title);
            row.setOnClickListener(v -> {
                dismiss();
                if (item.onClickListener != null) item.onClickListener.onClick(v);
            });
            container.addView(row);
        }
        return this;
    }

    /**
     * Shows the menu at the bottom of the anchor's window.
     */
    public void showPopupWindow(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
