package com.torvitor.gardaza.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text whose underlined parts (<u> in the string resource) are links. A tap on the n-th link,
 * counted from 0, reaches the ClickCallBack with n.
 */
public class AutoLinkStyleTextView extends AppCompatTextView {

    public interface ClickCallBack {
        void onClick(int pos);
    }

    private ClickCallBack clickCallBack;

    public AutoLinkStyleTextView(Context context) {
        this(context, null);
    }

    public AutoLinkStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        makeLinks();
    }

    public void setOnClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    private void makeLinks() {
        if (!(getText() instanceof Spanned)) {
            return;
        }
        SpannableString text = new SpannableString(getText());
        UnderlineSpan[] underlines = text.getSpans(0, text.length(), UnderlineSpan.class);
        java.util.Arrays.sort(underlines, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        for (int i = 0; i < underlines.length; i++) {
            final int pos = i;
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (clickCallBack != null) {
                        clickCallBack.onClick(pos);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(true);
                }
            }, text.getSpanStart(underlines[i]), text.getSpanEnd(underlines[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
