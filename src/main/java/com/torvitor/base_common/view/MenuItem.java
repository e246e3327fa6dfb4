package com.torvitor.base_common.view;

import android.view.View;

/**
 * One row of a CommonPopupWindow.
 */
public class MenuItem {
    public final String title;
    public final View.OnClickListener onClickListener;

    public MenuItem(String title, View.OnClickListener onClickListener) {
        this.title = title;
        this.onClickListener = onClickListener;
    }
}
