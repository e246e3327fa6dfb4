/*
 * A rounded, transparent-window dialog that shows a message and an OK button, plus either a close
 * image or a title. The showDialog helpers create and show the dialog first, because the views are
 * bound in onCreate, and only then set the text and listeners. onClick sends image clicks to the
 * cancel listener and button clicks to the OK callback, whose return value decides whether the
 * dialog closes. Every click handled here is then reported through the analytics tracking helper.
 */
package com.torvitor.gardaza.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lihang.R;
import com.torvitor.gardaza.utils.UiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang3.StringUtils;

public class AlertDialog3 extends AlertDialog implements View.OnClickListener {

    @BindView(R.id.image)
    ImageView image;
    @BindView(com.torvitor.gardaza.R.id.text_view)
    TextView textView;
    @BindView(com.torvitor.gardaza.R.id.button)
    TextView button;
    @BindView(com.torvitor.gardaza.R.id.title)
    TextView title;


    OnOkListener mOnOkListener;
    View.OnClickListener mOnCancelListener;

    protected AlertDialog3(Context context) {
        super(context);
    }

    public static AlertDialog3 showDialog(Activity activity, CharSequence html, OnOkListener okListener) {
        return showDialog(activity, html, okListener, null);
    }

    /**
     * Because cancelListener is a DialogInterface.OnCancelListener, this call resolves to the
     * inherited Dialog overload. It sets the dialog's cancel listener, not mOnCancelListener,
     * which the image click uses.
     */
    public static AlertDialog3 showDialog(Activity activity, CharSequence html, OnOkListener okListener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog3 dialog = new AlertDialog3(activity);
        dialog.show();
        dialog.setMsg(html);
        dialog.setOnOkListener(okListener);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    //带标题的对话框
    public static AlertDialog3 showDialog(Activity activity, CharSequence title, CharSequence msg) {
        // setTitle swaps the close image for the title view, so dialogs built with this helper
        // have no close image.
        AlertDialog3 dialog = new AlertDialog3(activity);
        dialog.show();
        dialog.setTitle(title);
        dialog.setMsg(msg);
        return dialog;
    }
    public void setButton(CharSequence label) {

    }

    //带回调的对话框
    public static AlertDialog3 showDialog(Activity activity, CharSequence title, CharSequence msg, OnOkListener okListener) {
        AlertDialog3 dialog = new AlertDialog3(activity);
        dialog.show();
        dialog.setTitle(title);
        dialog.setMsg(msg);
        dialog.setOnOkListener(okListener);
        return dialog;
    }

    /**
     * Binding happens here, after setContentView, so no field can be used before show() has
     * triggered onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.torvitor.gardaza.R.layout.dialog_alert_corner);
        // A transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ButterKnife.bind(this);
        // Touches outside the dialog do not close it, so the only ways out are the image, the
        // button or cancellation.
        setCanceledOnTouchOutside(false);
        image.setOnClickListener(this);
        button.setOnClickListener(this);
        // Title clicks match neither case in onClick, so they only reach the tracking call.
        title.setOnClickListener(this);
    }

    public void setMsg(CharSequence html) {
        SpannableStringBuilder span =
                new SpannableStringBuilder(html);
        // Colours characters 14 to 25 of every message with a fixed colour; text shorter than 26
        // characters is left uncoloured.
        if (span.length() >= 26) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#F9CB24")), 14, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod makes link spans in the message clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(span);
    }

    public void setOnOkListener(OnOkListener listener) {
        this.mOnOkListener = listener;
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        this.mOnCancelListener = listener;
    }

    /**
     * Besides setting the text, this hides the close image and shows the title, so each call
     * changes which header element is visible.
     */
    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        UiUtils.hide(image);
        UiUtils.show(title);
    }

    /**
     * A blank label leaves both the text and the background unchanged. A non-blank label also sets
     * a colour background on the button.
     */
    public AlertDialog3 setOkLabel(CharSequence label) {
        if (StringUtils.isNotBlank(label)) {
            button.setText(label);
              button.setBackgroundResource(com.torvitor.gardaza.R.color.C_ffffff);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                // With no cancel listener, the image simply dismisses the dialog.
                if (this.mOnCancelListener != null) {
                    mOnCancelListener.onClick(v);
                } else {
                    dismiss();
                }
                break;
            case com.torvitor.gardaza.R.id.button:
                // An OK callback returning false keeps the dialog open. With no callback, the
                // button always dismisses.
                if (this.mOnOkListener != null) {
                    if (this.mOnOkListener.callback()){
                        dismiss();
                    }
                }else {
                    dismiss();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * callback() returns true when the dialog should close.
     */
    public interface OnOkListener {
        boolean callback();
    }

}
