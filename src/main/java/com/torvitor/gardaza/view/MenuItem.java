package com.torvitor.gardaza.view;

import android.view.View;

/**
 * One entry of a CommonPopupWindow: its label and what a tap does.
 */
public class MenuItem {
    public final String title;
    public final View.OnClickListener listener;

    public MenuItem(String title, View.OnClickListener listener) {
        this.title = title;
        this.listener = listener;
    }
}
