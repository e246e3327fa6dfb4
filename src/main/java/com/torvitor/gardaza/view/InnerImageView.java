package com.torvitor.gardaza.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An icon button whose touch area is the whole view while the icon (android:src) sits centred
 * inside it at its own size. getImageView() is the icon, for its image and selected state.
 */
public class InnerImageView extends FrameLayout {
    private final ImageView imageView;

    public InnerImageView(Context context) {
        this(context, null);
    }

    public InnerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        imageView.setImageDrawable(a.getDrawable(0));
        a.recycle();
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
