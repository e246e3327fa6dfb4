/*
 * Compound row view that inflates a layout with a left label, a right text and two icons, then
 * fills them from XML attributes read through the CommonBarLayout styleable. The constructor binds
 * the child views with ButterKnife before reading attributes, because every later step writes into
 * those bound fields. Setters and getters afterwards work directly on the same bound views. The
 * right text doubles as the row's value for isEmpty and getString.
 */
package com.torvitor.gardaza.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvitor.gardaza.R;

public class CommonBarLayout extends FrameLayout {
    View view;

    @BindView(com.lihang.R.id.text)
    TextView textView;

    @BindView(R.id.text2)
    TextView textView2;

    @BindView(R.id.icon)
    ImageView imageView;

    @BindView(R.id.icon2)
    ImageView imageView2;

    float size;

    public CommonBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.view_common_bar, this);
        ButterKnife.bind(this, view);
        // The TypedArray is recycled once every value has been copied out and is not touched
        // afterwards.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonBarLayout);

        String label = ta.getString(R.styleable.CommonBarLayout_label);
        // Label and right text fall back to the same color resource when the attribute is not set.
        int labelColor = ta.getColor(R.styleable.CommonBarLayout_labelColor, ContextCompat.getColor(context, R.color.C_212121));

        String textRight = ta.getString(R.styleable.CommonBarLayout_textRight);
        int textRightColor = ta.getColor(R.styleable.CommonBarLayout_rightTextColor, ContextCompat.getColor(context, R.color.C_212121));
        String textRightHint = ta.getString(R.styleable.CommonBarLayout_rightTextHint);

        Drawable image1 = ta.getDrawable(R.styleable.CommonBarLayout_image1);
        Drawable image2 = ta.getDrawable(R.styleable.CommonBarLayout_image2);
        boolean image2Visible = ta.getBoolean(R.styleable.CommonBarLayout_image2Visible, true);

        ta.recycle();

        textView.setText(label);
        textView.setTextColor(labelColor);

        // The right text color is applied even without text or hint; the view is made visible only
        // when one of them is given.
        textView2.setTextColor(textRightColor);
        if (textRight != null) {
            textView2.setText(textRight);
            textView2.setVisibility(VISIBLE);
        }
        if (textRightHint != null) {
            textView2.setHint(textRightHint);
            textView2.setVisibility(VISIBLE);
        }
        // Without image1, the left icon keeps whatever visibility the layout gives it.
        if (image1 != null) {
            imageView.setImageDrawable(image1);
            imageView.setVisibility(VISIBLE);
        }

        if (image2 != null) {
            imageView2.setImageDrawable(image2);
        }
        // image2Visible defaults to true, so the right icon is hidden only when the attribute is
        // explicitly false.
        if (!image2Visible) {
            imageView2.setVisibility(View.GONE);
        }
    }

    private void setTextSize(float textSize) {
        size = textSize;
    }

    public void setLabel(CharSequence txt) {
        textView.setText(txt);
    }

    public void setLabelColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Setting the right text always makes it visible, even for an empty string.
     */
    public void setTextRight(String txt) {
        textView2.setText(txt);
        textView2.setVisibility(VISIBLE);
    }

    public void setTextColorRight(int color) {
        textView2.setTextColor(color);
    }

    public TextView getTextViewRight() {
        return textView2;
    }

    public ImageView getImageViewRight() {
        return imageView2;
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setIcon(int resId) {
        imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), resId));
    }

    /**
     * Only typed text counts; a hint alone still reads as empty.
     */
    public boolean isEmpty() {
        return textView2.length() == 0;
    }

    public String getString() {
        return textView2.getText().toString();
    }
}
