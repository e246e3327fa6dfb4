package com.torvitor.base_common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torvitor.base_common.R;

/**
 * The app's confirm dialog: an optional title, a message and OK / cancel / neutral buttons. The
 * static showDialog methods build it and show it at once. OK runs the listener and closes the
 * dialog, whatever the listener returns; cancel and neutral close it.
 */
public class AlertDialog implements View.OnClickListener {

    /**
     * The OK listener of a dialog that shows its cancel button.
     */
    public interface OKShowCancelListener {
        /**
         * @return not read: OK closes the dialog either way
         */
        boolean callback();
    }

    /**
     * The OK listener. It extends OKShowCancelListener so that a plain lambda given to showDialog
     * picks the OnOkListener form.
     */
    public interface OnOkListener extends OKShowCancelListener {
    }

    public interface OnMoreListener {
        void callback();
    }

    protected final Dialog dialog;
    protected final TextView titleView;
    protected final TextView contentView;
    protected final TextView btnOk;
    protected final TextView btnCancel;
    protected final TextView btnNeutral;
    protected final View lineCancel;
    protected final View lineNeutral;
    private OnOkListener onOkListener;
    private OKShowCancelListener okShowCancelListener;
    private OnMoreListener onMoreListener;
    private OnMoreListener onNeutralListener;
    private View.OnClickListener onCancelListener;

    protected AlertDialog(Context context) {
        this(context, R.layout.dialog_common);
    }

    protected AlertDialog(Context context, int layoutId) {
        dialog = new Dialog(context);
        dialog.setContentView(layoutId);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        titleView = dialog.findViewById(R.id.titleView);
        contentView = dialog.findViewById(R.id.content);
        btnOk = dialog.findViewById(R.id.btn_ok);
        btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnNeutral = dialog.findViewById(R.id.btn_neutral);
        lineCancel = dialog.findViewById(R.id.view_line_cancel);
        lineNeutral = dialog.findViewById(R.id.view_line_btn_neutral);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnNeutral.setOnClickListener(this);
    }

    public static AlertDialog showDialog(Activity activity, CharSequence message) {
        return showDialog(activity, message, (OnOkListener) null, true);
    }

    public static AlertDialog showDialog(Activity activity, CharSequence message, OnOkListener onOkListener) {
        return showDialog(activity, message, onOkListener, true);
    }

    /**
     * showCancel false leaves only the OK button.
     */
    public static AlertDialog showDialog(Activity activity, CharSequence message, OnOkListener onOkListener, boolean showCancel) {
        return init(new AlertDialog(activity), message, onOkListener, showCancel);
    }

    public static AlertDialog showDialog(Activity activity, CharSequence message, OKShowCancelListener listener) {
        return init(new AlertDialog(activity), message, null, true).setOnOkShowCancelListener(listener);
    }

    public static AlertDialog showDialog(Activity activity, CharSequence message, boolean showCancel, OnMoreListener onMoreListener) {
        AlertDialog dialog = init(new AlertDialog(activity), message, null, showCancel);
        dialog.setOnMoreListener(onMoreListener);
        return dialog;
    }

    protected static <D extends AlertDialog> D init(D dialog, CharSequence message, OnOkListener onOkListener, boolean showCancel) {
        dialog.contentView.setText(message);
        dialog.setOnOkListener(onOkListener);
        dialog.showCancelButton(showCancel);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            if (okShowCancelListener != null) {
                okShowCancelListener.callback();
            } else if (onOkListener != null) {
                onOkListener.callback();
            } else if (onMoreListener != null) {
                onMoreListener.callback();
            }
            dismissSafely();
        } else if (v == btnCancel) {
            dismissSafely();
            if (onCancelListener != null) onCancelListener.onClick(v);
        } else {
            dismissSafely();
            if (v == btnNeutral && onNeutralListener != null) onNeutralListener.callback();
        }
    }

    public AlertDialog setOnOkListener(OnOkListener onOkListener) {
        this.onOkListener = onOkListener;
        return this;
    }

    /**
     * Runs on OK when no other OK listener is set.
     */
    public AlertDialog setOnMoreListener(OnMoreListener onMoreListener) {
        this.onMoreListener = onMoreListener;
        return this;
    }

    /**
     * Runs after the dialog closes from the neutral button.
     */
    public AlertDialog setOnNeutralListener(OnMoreListener onNeutralListener) {
        this.onNeutralListener = onNeutralListener;
        return this;
    }

    /**
     * Also shows the cancel button.
     */
    public AlertDialog setOnOkShowCancelListener(OKShowCancelListener listener) {
        this.okShowCancelListener = listener;
        showCancelButton(true);
        return this;
    }

    /**
     * Runs after the dialog closes from the cancel button.
     */
    public AlertDialog setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public AlertDialog setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setOkLabel(CharSequence label) {
        btnOk.setText(label);
        return this;
    }

    public AlertDialog setOkLabelEnable(boolean enable) {
        btnOk.setEnabled(enable);
        return this;
    }

    public AlertDialog setCancelBtnLabel(CharSequence label) {
        btnCancel.setText(label);
        return this;
    }

    /**
     * Shows the neutral button with this label.
     */
    public AlertDialog setNeutralBtnLabel(CharSequence label) {
        btnNeutral.setText(label);
        btnNeutral.setVisibility(View.VISIBLE);
        lineNeutral.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog showCancelButton(boolean show) {
        btnCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        lineCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * The message text colour.
     */
    public AlertDialog setTextColor(int color) {
        contentView.setTextColor(color);
        return this;
    }

    /**
     * The message text size in sp.
     */
    public AlertDialog setTextSize(int sp) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) return;
        if (!dialog.isShowing()) dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void cancel() {
        dialog.cancel();
    }

    /**
     * Dismisses only when showing, and never throws for a window that is already gone.
     */
    public void dismissSafely() {
        try {
            if (dialog.isShowing()) dialog.dismiss();
        } catch (Exception ignored) {
        }
    }
}
