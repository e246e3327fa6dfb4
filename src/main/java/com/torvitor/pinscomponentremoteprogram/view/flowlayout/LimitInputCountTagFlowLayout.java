/*
 * Tag flow layout whose add button opens an input dialog capped at 20 characters. On confirm, the
 * callback rejects blank text and exact duplicates of the adapter's current tags, forwards
 * accepted text to mOnAddTagClickListener, and then tries to hide the soft keyboard.
 * buildAddButton wraps the add icon in a TagRemoteView sized and styled like a tag and appends it
 * to this layout. onLongClick returns false.
 */
package com.torvitor.pinscomponentremoteprogram.view.flowlayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.torvitor.pinscomponentremoteprogram.view.InputLimitDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 添加了限制最大输入长度的Tag
 *
 * @see InputLimitDialog#setMaxLength(int)
 */
public class LimitInputCountTagFlowLayout extends TagFlowRemoteLayout implements View.OnLongClickListener {

    /**
     * The shorter constructors delegate here, passing null attrs and then a 0 style attribute.
     */
    public LimitInputCountTagFlowLayout(Context context, AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LimitInputCountTagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitInputCountTagFlowLayout(Context context) {
        this(context, null);
    }


    /**
     * Builds the add icon, its click handling and its styled container, then appends the container
     * as a child; each call adds another button.
     */
    @Override
    void buildAddButton() {
        ImageView addBtn = new ImageView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addBtn.setLayoutParams(lp);
        addBtn.setImageResource(R.drawable.icon_add_diary_symptom_tag);
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context to Activity, so this layout must be created with an Activity
                // context or the click throws ClassCastException.
                InputLimitDialog dialog = InputLimitDialog.showDialog((Activity) getContext(),
                        getContext().getString(R.string.add_tag),
                        new InputLimitDialog.OnOkListener() {
                            @Override
                            public boolean callback(String inputText) {
                                // Blank input, meaning null, empty or whitespace-only per
                                // StringUtils.isBlank, is rejected by returning false before any
                                // listener runs.
                                if (StringUtils.isBlank(inputText)) {
                                    return false;
                                }
                                // Each existing tag is compared with equals on the input string,
                                // so matching is exact and case-sensitive; with tags ["Pain"],
                                // "Pain" is refused with a toast while "pain" passes.
                                for (Object bean : getAdapter().getmTagDatas()) {
                                    if (inputText.equals(bean)) {
                                        RemoteUtilsKt.showToast(getContext()
                                                , getContext().getString(R.string.cannot_add_same_tag));

                                        return false;
                                    }
                                }
                                // This code only forwards accepted text and adds no tag view
                                // itself; with no listener set, validation still succeeds and
                                // nothing is forwarded.
                                if (mOnAddTagClickListener != null) {
                                    mOnAddTagClickListener.onAddTag(inputText);
                                }
                                // Keyboard hiding is best effort: a null focused view or any other
                                // exception is swallowed, and the callback still returns true.
                                try {
                                    InputMethodManager imm = (InputMethodManager)
                                            getContext()
                                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(((Activity) getContext())
                                            .getCurrentFocus().getWindowToken(), InputMethodManager
                                            .HIDE_NOT_ALWAYS);
                                } catch (Exception ignored) {
                                }
                                return true;
                            }
                        });
                // The cap is set on the instance that showDialog returned, after the dialog is
                // created.
                dialog.setMaxLength(20);
                SpannableStringBuilder builder = new SpannableStringBuilder(getContext()
                        .getString(R.string.confirm));//快速更改颜色方法
                // Colors only characters 0 and 1 of the confirm label, so that string must be at
                // least two characters long or setSpan throws IndexOutOfBoundsException.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3072F6")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialog.setOkBtnLabel(builder);
                // Reports the click to the analytics helper after the dialog is configured.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });

        TagRemoteView tagView = new TagRemoteView(getContext());
        // Lets the icon take its drawable state, such as pressed, from its TagRemoteView
        // container.
        addBtn.setDuplicateParentStateEnabled(true);
        // Sizes in dp converted to pixels; the container is a 36dp square with 8dp top and bottom
        // margins, a 16dp right margin and no left margin.
        int radius = dip2px(getContext(), 36);
        int horizontalPadding = dip2px(getContext(), 16);
        int smallPadding = dip2px(getContext(), 6);
        int margin = dip2px(getContext(), 8);
        int verticalPadding = dip2px(getContext(), 12);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(radius, radius);
        lp2.setMargins(0, margin, horizontalPadding, margin);
        lp2.gravity = Gravity.CENTER;
        tagView.setLayoutParams(lp2);

        tagView.addView(addBtn);
        tagView.setBackgroundResource(R.drawable.text_bg);

        // The 12dp verticalPadding goes on the left and right, and the 6dp smallPadding on the top
        // and bottom.
        tagView.setPadding(verticalPadding, smallPadding, verticalPadding, smallPadding);

        // addView appends at the end, so the button follows whatever children the layout already
        // holds.
        addView(tagView);
    }

    /**
     * Returns false, so any long click routed here is reported as not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
