/*
 * A NumberPicker that restyles its text input as children are added, plus a static helper that
 * recolours any picker's selection divider through reflection. Every addView overload passes the
 * new child to updateView, so the styling applies whichever overload the base class uses when it
 * builds its input field.
 */
package com.torvitor.gardaza.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.torvitor.gardaza.R;

import java.lang.reflect.Field;

/**
 * 自定义NumberPicker
 *
 */

public class QNumberPicker extends NumberPicker {
    public QNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QNumberPicker(Context context) {
        super(context);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    @Override
    public void addView(View child, int index,
                        ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    /**
     * 修改numberPicker的字体颜色
     *
     */
    private void updateView(View view) {
        // Only an EditText child is changed and other children pass through untouched. The size 16
        // is in scaled pixels, and focus is turned off so the field cannot take keyboard focus.
        if (view instanceof EditText) {
            EditText textView = (EditText) view;
            textView.setTextColor(getResources().getColor(R.color.C_1A75D2));
            textView.setTextSize(16f);
            view.setFocusable(false);
        }
    }

    /**
     * 设置NumberPicker分割线颜色
     *
     */
    public static void setNumberPickerDividerColor(NumberPicker picker, int color) {
        // Looks up the private divider drawable field by name on NumberPicker itself; if no such
        // field is declared the loop ends and the picker is unchanged.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // Replaces the divider with a flat ColorDrawable of the given ARGB colour; an
                    // access failure is only printed.
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
