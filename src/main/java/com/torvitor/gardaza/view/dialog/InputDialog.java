/*
 * Shows an AlertDialog with its own layout: a titled text field and an optional second labelled
 * numeric field, both prefilled with the user's height and weight when that mode is on. The static
 * showDialog factories call show() first, because the views are bound in onCreate, which runs
 * during the first show(). Titles, listeners and the second field can only be set after that.
 * Pressing OK passes the untrimmed field text to an OnMoreListener and then to an OnOkListener,
 * and either one returning true closes the dialog; cancel calls its listener and always closes.
 */
package com.torvitor.gardaza.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.ClearableEditText;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("NonConstantResourceId")
public class InputDialog extends AlertDialog implements View.OnClickListener {
    @BindView(R.id.content)
    EditText contentView;

    @BindView(R.id.btn_ok)
    TextView btnOk;

    @BindView(R.id.btn_cancel)
    TextView btnCancel;

    @BindView(R.id.titleView)
    TextView titleView;


    @BindView(R.id.content1)
    ClearableEditText content1;

    @BindView(R.id.titleView1)
    TextView titleView1;
    /**
     * Called before the dialog closes when the cancel button is pressed; back presses and outside
     * taps do not reach it.
     */
    View.OnClickListener mOnCancelListener;
    OnOkListener mOnOkListener;

    OnMoreListener moreListener;

    /**
     * Snapshot taken in onCreate; showTitle1 reads its height and weight.
     */
    PatientDetail detail;

    /**
     * Protected, so code outside this package and its subclasses gets instances from the
     * showDialog factories.
     */
    protected InputDialog(Context context) {
        super(context);
    }

    public static InputDialog showDialog(Activity context, CharSequence title) {
        return showDialog(context, title, null);
    }

    public static InputDialog showDialog(Activity context, CharSequence title, OnOkListener onOkListener) {
        InputDialog dialog = new InputDialog(context);
        // show() runs onCreate and binds the views; setTitle and the later setters would hit null
        // fields if they ran before it.
        dialog.show();
        dialog.setTitle(title);
        dialog.setOnOkListener(onOkListener);
        return dialog;
    }

    public static InputDialog showDialog(Activity context, boolean weight, OnOkListener onOkListener) {
        // Passes a null title, which still makes the title view visible with no text.
        InputDialog dialog = showDialog(context, (CharSequence) null, onOkListener);
        dialog.showTitle1(weight);
        return dialog;
    }

    public static InputDialog showDialog(Activity activity,
                                         CharSequence title,
                                         boolean showWeightAndHeight,
                                         OnMoreListener moreListener) {
        InputDialog dialog = new InputDialog(activity);
        dialog.show();
        dialog.setTitle(title);
        dialog.showTitle1(showWeightAndHeight);
        dialog.setOnMoreListener(moreListener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard attach to the EditText, and
        // ALWAYS_VISIBLE opens it as the dialog appears.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setContentView(R.layout.dialog_input);
        ButterKnife.bind(this);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        detail = UserUtils.getUserDetail();
        contentView.requestFocus();

    }

    /**
     * true shows the second pair and limits both fields to three digits, with content1 prefilled
     * from the weight and the main field from the height; a null value leaves that field
     * unchanged.
     */
    public void showTitle1(boolean weightAndHeight) {
        if (!weightAndHeight) {
            UiUtils.hide(titleView1);
            UiUtils.hide(content1);
        } else {
            UiUtils.show(titleView1);
            UiUtils.show(content1);
            content1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            content1.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (detail.patient_weight != null) {
                content1.setText(String.valueOf(detail.patient_weight));
            }

            contentView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            contentView.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (detail.patient_height != null) {
                contentView.setText(String.valueOf(detail.patient_height));
            }
        }
    }

    public void setOnOkListener(OnOkListener onOkListener) {
        mOnOkListener = onOkListener;
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    public void setOnMoreListener(OnMoreListener onMoreListener) {
        this.moreListener = onMoreListener;
    }

    /**
     * Example: a 14-character text puts the cursor after the 10th character, while a 6-character
     * text puts it at the end.
     */
    public void setDefaultText(CharSequence text) {
        contentView.setText(text);
        if (contentView.getText().length() > 10) {
            contentView.setSelection(10);
        } else {
            contentView.setSelection(contentView.getText().length());
        }
    }

    public void setTile1(CharSequence text) {
        UiUtils.show(titleView1);
        UiUtils.show(content1);
    }


    /**
     * setFilters replaces every earlier filter and the input type is reset to plain text, so
     * calling this after showTitle1 undoes its numeric limits.
     */
    public void setMaxLength(int maxLength) {
        contentView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        contentView.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    public void setInputType(int type, int maxLength) {
        contentView.setInputType(type);
        contentView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Writes to the layout's own title view instead of the AlertDialog title, and makes it visible
     * even when the title is null.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        UiUtils.show(titleView);
    }

    /**
     * A null or blank label keeps the button's existing text.
     */
    public void setBtnLabel(CharSequence btnLabel) {
        if (StringUtils.isNotBlank(btnLabel)) {
            btnOk.setText(btnLabel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (mOnCancelListener != null) {
                    mOnCancelListener.onClick(v);
                }
                dismiss();
                break;
            case R.id.btn_ok:
                // When both listeners are set, both run with moreListener first; if it returns
                // false and mOnOkListener returns true, the dialog still closes.
                if (moreListener != null) {
                    boolean interrupt = moreListener.callback(contentView.getText().toString(),
                            content1.getText().toString());
                    if (interrupt) {
                        dismiss();
                    }
                }
                if (mOnOkListener != null) {
                    boolean interrupt = mOnOkListener.callback(contentView.getText().toString());
                    if (interrupt) {
                        dismiss();
                    }
                } else if (moreListener == null) {
                    // With neither listener set, the dialog always closes.
                    dismiss();
                }

                break;
        }

        // Both buttons are reported to analytics after their handling, including after dismiss().
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Return true to close the dialog, or false to keep it open.
     */
    public interface OnOkListener {
        boolean callback(String content);
    }

    /**
     * Receives the main field's text and then the second field's text; returning true closes the
     * dialog.
     */
    public interface OnMoreListener {
        boolean callback(String content, String content1);
    }
}
