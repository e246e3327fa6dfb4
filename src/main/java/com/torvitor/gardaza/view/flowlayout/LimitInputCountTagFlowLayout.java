/*
 * Appends an add button to a tag flow layout. The button opens an input dialog capped at 20
 * characters. Accepted text is passed to the add-tag listener and is not put in the adapter here.
 * The callback rejects blank text and text equal to an existing adapter item, and hides the soft
 * keyboard only when it accepts. The view's context must be an Activity, because the dialog and
 * keyboard calls cast it to one.
 */
package com.torvitor.gardaza.view.flowlayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvitor.imageselector.utils.StringUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.dialog.InputDialog;
import com.torvitor.gardaza.view.dialog.InputLimitDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 新增标签时限制输入长度的flowlayout
 */
public class LimitInputCountTagFlowLayout extends TagFlowLayout implements View.OnLongClickListener {
    public LimitInputCountTagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LimitInputCountTagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitInputCountTagFlowLayout(Context context) {
        this(context, null);
    }

    /**
     * Wraps the ImageView in a TagView so it gets tag-style margins, padding and background, then
     * appends it to this layout.
     */
    @Override
    void buildAddButton() {
        ImageView addBtn = new ImageView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addBtn.setLayoutParams(lp);
        addBtn.setImageResource(R.drawable.icon_add_diary_symptom_tag);
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback returns false for blank or duplicate text, and true once the
                // listener has been notified.
                InputLimitDialog dialog = InputLimitDialog.showDialog((Activity) getContext(), "新增标签", new InputDialog.OnOkListener() {
                    @Override
                    public boolean callback(String content) {
                        if (StringUtils.isBlank(content)) return false;

                        // Each adapter item is compared with equals, so the check is
                        // case-sensitive: an item "abc" blocks "abc" but not "ABC".
                        for (Object tag : getAdapter().getmTagDatas()) {
                            if (content.equals(tag)) {
                                UiUtils.showToast(getContext(), "请勿重复添加");
                                return false;
                            }
                        }
                        // With no listener set, accepted text is not stored anywhere by this code.
                        if (mOnAddTagClickListener != null) {
                            mOnAddTagClickListener.onAddTag(content);
                        }
                        // getCurrentFocus can return null when no view has focus, so any failure
                        // here is swallowed and the callback still returns true.
                        try {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {

                        }
                        return true;
                    }
                });
                // The limit is set after showDialog returns, so it applies to the dialog already
                // on screen.
                dialog.setMaxLength(20);
                SpannableStringBuilder okLabel = new SpannableStringBuilder("确认");
                // The span from 0 to 2 covers the whole two-character label.
                okLabel.setSpan(new ForegroundColorSpan(Color.parseColor("#3072F6")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialog.setOkBtnLabel(okLabel);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TagView flowTagView = new TagView(getContext());
        // The image follows the pressed or selected state of its TagView parent.
        addBtn.setDuplicateParentStateEnabled(true);

        // These dp values become pixels: a 36dp square, 8dp top and bottom margins, a 16dp right
        // margin, 12dp horizontal padding and 6dp vertical padding.
        int diameter = dip2px(this.getContext(), 36);
        int margin16 = dip2px(this.getContext(), 16);
        int padding6 = dip2px(this.getContext(), 6);
        int margin8 = dip2px(this.getContext(), 8);
        int paddingHor = dip2px(this.getContext(), 12);
        LinearLayout.LayoutParams outerLp = new LinearLayout.LayoutParams(diameter, diameter);
        outerLp.setMargins(0, margin8, margin16, margin8);
        outerLp.gravity = Gravity.CENTER;
        flowTagView.setLayoutParams(outerLp);
        flowTagView.addView(addBtn);
        flowTagView.setBackgroundResource(R.drawable.text_bg);
        flowTagView.setPadding(paddingHor, padding6, paddingHor, padding6);

        addView(flowTagView);
    }

    /**
     * Every long click returns false, so the event is not consumed here.
     */
    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
