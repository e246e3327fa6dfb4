/*
 * A single-message dialog with one action button. The static showDialog helpers call show() first,
 * because the views are bound in onCreate, which runs during show(); only after that can the text,
 * label and listener be set. A click on button1 asks the listener whether to close the dialog.
 */
package com.torvitor.gardaza.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvitor.gardaza.R;

import org.apache.commons.lang3.StringUtils;

public class AlertDialog2 extends AppCompatDialog {

    @BindView(R.id.button1)
    TextView button1;
    @BindView(R.id.button2)
    TextView button2;
    @BindView(R.id.textView)
    TextView textView;

    OnButtonListener onButtonListener;

    /**
     * Protected, so callers outside the package or subclasses go through showDialog.
     */
    protected AlertDialog2(Context context) {
        super(context);
    }

    /**
     * Uses the layout's default button label and no listener, so a click always dismisses.
     */
    public static AlertDialog2 showDialog(Activity activity, CharSequence msg) {
        return showDialog(activity, msg, null, null);
    }

    public static AlertDialog2 showDialog(Activity activity, CharSequence msg, CharSequence button, OnButtonListener buttonListener) {
        AlertDialog2 dialog = new AlertDialog2(activity);
        dialog.show();
        dialog.setContent(msg);
        dialog.setButtonLabel(button);
        dialog.setOnButtonListener(buttonListener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_single_button);
        ButterKnife.bind(this);
    }

    public void setOnButtonListener(OnButtonListener listener) {
        this.onButtonListener = listener;
    }

    public void setContent(CharSequence text) {
        textView.setText(text);
    }

    /**
     * A null, empty or whitespace-only label leaves the layout's own text in place. Returns this
     * for chaining.
     */
    public AlertDialog2 setButtonLabel(CharSequence label) {
        if (StringUtils.isNotBlank(label)) {
            button1.setText(label);
        }
        return this;
    }

    /**
     * A listener returning true dismisses and false keeps the dialog open. With no listener the
     * click always dismisses.
     */
    @OnClick(R.id.button1)
    protected void onButtonClick() {
        if (this.onButtonListener != null) {
            if(onButtonListener.callback()){
                dismiss();
            }
        }else {
            dismiss();
        }
    }

    /**
     * callback() returns whether the dialog should close after the click.
     */
    public interface OnButtonListener {
        boolean callback();
    }
}
