/*
 * AlertDialog with a single text field, OK and cancel buttons, a title and an optional counter of
 * typed characters against a limit. Its views are found only in onCreate, which runs on the first
 * show(). For that reason showDialog shows the dialog before it sets the title and listener, and
 * setters such as setMaxLength or setOkBtnLabel must also be called after show. OK passes the text
 * to an OnOkListener whose return value decides whether the dialog closes.
 */
package com.torvitor.pinscomponentremoteprogram.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang3.StringUtils;

public class InputLimitDialog extends AlertDialog implements View.OnClickListener {

    TextView cancelButteon;
    TextView ensureButton;

    EditText inputTextView;
    TextView limitCountLabel;
    int maxLimitCount = 0;
    TextView titleLabel;
    ConstraintLayout contentView;

    View.OnClickListener mOnCancelListener;
    OnOkListener mOnOkListener;

    protected InputLimitDialog(Context context) {
        super(context);
    }

    public static InputLimitDialog showDialog(Activity activity, CharSequence title) {
        return showDialog(activity, title, null);
    }

    public static InputLimitDialog showDialog(Activity activity, CharSequence title, OnOkListener onOkListener) {
        InputLimitDialog dialog = new InputLimitDialog(activity);
        dialog.show();
        dialog.titleLabel.setText(title);
        dialog.setOnOkListener(onOkListener);
        return dialog;
    }

    public static InputLimitDialog showDialog(Activity activity, boolean displayKeyboard, OnOkListener onOkListener) {
        InputLimitDialog dialog = showDialog(activity, (CharSequence) null, onOkListener);
        if (!displayKeyboard) {
            // This runs after show(), so it replaces the ALWAYS_VISIBLE mode set in onCreate; this
            // overload also leaves the title null.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this dialog window bring up the soft
        // keyboard, which ALWAYS_VISIBLE then opens as the dialog appears.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setContentView(R.layout.dialog_input_limit);
        ensureButton = findViewById(R.id.tv_ensure);
        cancelButteon = findViewById(R.id.tv_cancel);
        inputTextView = findViewById(R.id.et_input);
        limitCountLabel = findViewById(R.id.tv_limit_count);
        titleLabel = findViewById(R.id.title_tv);
        contentView = findViewById(R.id.content_main);

        ensureButton.setOnClickListener(this);
        cancelButteon.setOnClickListener(this);


        inputTextView.requestFocus();

        inputTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the typed length over maxLimitCount, e.g. 3 characters with a limit of 50
                // shows 3/50; without setMaxLength the limit stays 0 and the label reads for
                // example 3/0.
                limitCountLabel.setText(s.toString().length() + "/" + InputLimitDialog.this.maxLimitCount);
            }
        });
    }

    public void setOnOkListener(OnOkListener onOkListener) {
        mOnOkListener = onOkListener;
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    public void setOkBtnLabel(CharSequence label) {
        // Null, empty or whitespace-only labels are ignored, and the layout's text stays.
        if (!StringUtils.isNotBlank(label)) {
            return;
        }
        ensureButton.setText(label);
    }

    public void setCancelBtnLabel(CharSequence label) {
        if (!StringUtils.isNotBlank(label)) {
            return;
        }
        cancelButteon.setText(label);
    }

    public void setMaxLength(int length) {
        // Zero or negative lengths are ignored, leaving the counter and the filters untouched; a
        // valid length also forces TYPE_CLASS_TEXT, replacing any earlier input type.
        if (length <= 0) {
            return;
        }

        maxLimitCount = length;

        limitCountLabel.setText("0/" + length);
        limitCountLabel.setVisibility(View.VISIBLE);

        inputTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        inputTextView.setInputType(InputType.TYPE_CLASS_TEXT);

    }


    public void setInputType(int inputType, int maxLength) {
        // Replaces the whole filter array and the input type but not maxLimitCount, so the counter
        // keeps its old limit; a maxLength of 0 makes the LengthFilter accept no characters.
        inputTextView.setInputType(inputType);
        inputTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ensure) {
            if (mOnOkListener != null) {
                // A listener that returns false keeps the dialog open, so the caller can reject
                // the input; with no listener, OK just closes the dialog.
                if (mOnOkListener.callback(inputTextView.getText().toString())) {
                    dismiss();
                }
            } else {
                dismiss();
            }
        } else if (id == R.id.tv_cancel) {
            if (mOnCancelListener != null) {
                mOnCancelListener.onClick(v);
            }
            // Cancel always closes the dialog, after the optional listener has run.
            dismiss();
        }
        // Each click on either button is reported to the SensorsData auto-track helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface OnOkListener {

        boolean callback(String value);
    }
}
