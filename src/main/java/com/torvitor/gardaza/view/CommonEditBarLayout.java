/*
 * Compound row with a label, a unit text, an edit field and an icon, inflated and bound like
 * CommonBarLayout. The constructor maps the shared attributes onto these views. Afterwards the
 * edit field holds the row's value, which is read through isEmpty and getString and written
 * through setTextRight.
 */
package com.torvitor.gardaza.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvitor.gardaza.R;

public class CommonEditBarLayout extends FrameLayout {
    View view;

    @BindView(com.lihang.R.id.text)
    TextView textView;

    @BindView(R.id.textUnit)
    TextView textUnit;

    @BindView(R.id.edittext)
    EditText edittext;

    @BindView(R.id.icon)
    ImageView imageView;

    int imageViewResId;

    public CommonEditBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.view_common_editbar, this);
        ButterKnife.bind(this, view);
        // Reuses the CommonBarLayout styleable and its attributes. The right text
        // feeds the unit label, and the hint feeds the edit field.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonBarLayout);

        String label = ta.getString(R.styleable.CommonBarLayout_label);
        int labelColor = ta.getColor(R.styleable.CommonBarLayout_labelColor, ContextCompat.getColor(context, R.color.C_212121));

        String textRight = ta.getString(R.styleable.CommonBarLayout_textRight);
        // The right text color falls back to a different color resource than the label, and it is
        // applied to the unit only when textRight is set.
        int textRightColor = ta.getColor(R.styleable.CommonBarLayout_rightTextColor, ContextCompat.getColor(context, R.color.C_757575));
        String textRightHint = ta.getString(R.styleable.CommonBarLayout_rightTextHint);

        Drawable image1 = ta.getDrawable(R.styleable.CommonBarLayout_image1);
        ta.recycle();

        textView.setText(label);
        textView.setTextColor(labelColor);

        if (textRight != null) {
            textUnit.setText(textRight);
            textUnit.setTextColor(textRightColor);
            textUnit.setVisibility(VISIBLE);
        }
        // The hint also makes the edit field visible; without it, the field keeps its layout
        // visibility.
        if (textRightHint != null) {
            edittext.setHint(textRightHint);
            edittext.setVisibility(VISIBLE);
        }
        if (image1 != null) {
            imageView.setImageDrawable(image1);
            imageView.setVisibility(VISIBLE);
        }
    }

    /**
     * setText and setTextColor change the label, not the edit field.
     */
    public void setText(CharSequence txt) {
        textView.setText(txt);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Writes into the edit field and shows it; the unit label is only set from XML.
     */
    public void setTextRight(String txt) {
        edittext.setText(txt);
        edittext.setVisibility(VISIBLE);
    }

    public void setTextColorRight(int color) {
        edittext.setTextColor(color);
    }

    public EditText getEditText() {
        return edittext;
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
     * Counts typed characters only, so a hint does not make the row non-empty.
     */
    public boolean isEmpty() {
        return edittext.length() == 0;
    }

    public String getString() {
        return edittext.getText().toString();
    }

    public void setInputLength(int len) {
        // Replaces any existing input filters with a single length limit; for example, len 11 caps
        // the input at 11 characters.
        InputFilter inputFilter = new InputFilter.LengthFilter(len);
        edittext.setFilters(new InputFilter[]{inputFilter});
    }
}
