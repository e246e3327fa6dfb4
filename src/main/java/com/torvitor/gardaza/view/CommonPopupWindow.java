package com.torvitor.gardaza.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A small menu that drops down below a view. Tapping an entry closes it, then runs the entry.
 */
public class CommonPopupWindow extends PopupWindow {
    private final Activity activity;
    private final LinearLayout menuLayout;

    public CommonPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        menuLayout = new LinearLayout(activity);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(4));
        menuLayout.setBackground(background);
        setContentView(menuLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        setElevation(dp(4));
    }

    private int dp(float value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public CommonPopupWindow addMenu(MenuItem item) {
        TextView textView = new TextView(activity);
        textView.setText(item.title);
        textView.setTextColor(0xFF19191A);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(dp(16), dp(10), dp(16), dp(10));
        textView.setOnClickListener(v -> {
            dismiss();
            if (item.listener != null) {
                item.listener.onClick(v);
            }
        });
        menuLayout.addView(textView);
        return this;
    }

    public CommonPopupWindow addMenuList(List<MenuItem> items) {
        for (MenuItem item : items) {
            addMenu(item);
        }
        return this;
    }

    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }
}
