/*
 * A bottom-anchored popup with two share buttons whose click handlers the caller supplies. The
 * constructor inflates the content, sizes the window to full width and content height, and makes
 * it focusable. show then places it at the bottom centre of the window that holds the given view.
 */
package com.torvitor.gardaza.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.torvitor.gardaza.R;

public class ShareWindow extends PopupWindow {
    Activity context;

    View containerView;

    View weixin, weixin2;

    public ShareWindow(Activity context) {
        super(context);

        this.context = context;

        containerView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.window_share, null);

        weixin = containerView.findViewById(R.id.btn_weixin);
        weixin2 = containerView.findViewById(R.id.btn_weixin_moments);

        setContentView(containerView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key input, such as the back key, while it is open.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.corner_0_00000000_30000000));

        // Dismiss when the user taps above the popup content
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch y is compared with the top of the inner pop_layout in container
                // coordinates, and only a finger lifted above that line dismisses. Returning true
                // consumes every touch that reaches the container.
                int height = containerView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Listener for the second button; setOnClickListener1 covers the first.
     */
    public void setOnClickListener2(View.OnClickListener listener) {
        weixin2.setOnClickListener(listener);
    }

    public void setOnClickListener1(View.OnClickListener listener) {
        weixin.setOnClickListener(listener);
    }

    public void show(View v) {
        showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
