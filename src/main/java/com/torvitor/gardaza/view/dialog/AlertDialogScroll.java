/*
 * A two-button dialog with a title and a text body in a scrolling layout. showDialog creates and
 * shows it first, because the views are bound in onCreate, and then sets the title, message and OK
 * callback. onClick routes the cancel button to mOnCancelListener or dismiss, and the OK button to
 * the callback, whose result decides dismissal. Both clicks are then reported to the analytics
 * helper.
 */
package com.torvitor.gardaza.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvitor.gardaza.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class AlertDialogScroll extends AlertDialog implements View.OnClickListener {

    @BindView(R.id.titleView)
    TextView titleView;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.btn_cancel)
    TextView btnCancel;
    @BindView(R.id.btn_ok)
    TextView btnOk;
    OnOkListener mOnOkListener;
    /**
     * No method in this class assigns this field, so unless code in the same package sets it,
     * cancel always dismisses.
     */
    View.OnClickListener mOnCancelListener;

    protected AlertDialogScroll(Context context) {
        super(context);
    }

    public static AlertDialogScroll showDialog(Activity activity, CharSequence title, CharSequence msg, OnOkListener okListener) {
        AlertDialogScroll dialog = new AlertDialogScroll(activity);
        dialog.show();
        dialog.setTitle(title);
        dialog.setMsg(msg);
        dialog.setOnOkListener(okListener);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scroll);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * The text is set as given, with no span or link processing.
     */
    public void setMsg(CharSequence html) {
        content.setText(html);
    }

    public void setOnOkListener(OnOkListener listener) {
        this.mOnOkListener = listener;
    }

    /**
     * Overrides Dialog.setTitle to write into the layout's own title view instead of the window
     * title.
     */
    @Override
    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (this.mOnCancelListener != null) {
                    mOnCancelListener.onClick(v);
                } else {
                    dismiss();
                }
                break;
            case R.id.btn_ok:
                // A callback returning false leaves the dialog open. A null callback means OK just
                // dismisses.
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
     * callback() returns whether to close after OK.
     */
    public interface OnOkListener {
        boolean callback();
    }

}
