package com.torvitor.gardaza.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A link over the characters start to end (end excluded) of a MultiActionTextView's text.
 */
public class MultiActionClickableSpan extends ClickableSpan {

    public interface OnClickListener {
        void onClick(View widget, MultiActionClickableSpan span);
    }

    final int start;
    final int end;
    private final int color;
    private final boolean underline;
    private final boolean clickable;
    private final OnClickListener listener;

    public MultiActionClickableSpan(int start, int end, int color, boolean underline, boolean clickable, OnClickListener listener) {
        this.start = start;
        this.end = end;
        this.color = color;
        this.underline = underline;
        this.clickable = clickable;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (clickable && listener != null) {
            listener.onClick(widget, this);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
