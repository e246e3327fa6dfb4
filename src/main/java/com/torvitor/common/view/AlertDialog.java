package com.torvitor.common.view;

import android.app.Activity;
import android.content.Context;

/**
 * base_common's AlertDialog under this package's name, with its listener types and factories.
 */
public class AlertDialog extends com.torvitor.base_common.view.AlertDialog {

    public interface OKShowCancelListener extends com.torvitor.base_common.view.AlertDialog.OKShowCancelListener {
    }

    public interface OnOkListener extends com.torvitor.base_common.view.AlertDialog.OnOkListener, OKShowCancelListener {
    }

    public interface OnMoreListener extends com.torvitor.base_common.view.AlertDialog.OnMoreListener {
    }

    protected AlertDialog(Context context) {
        super(context);
    }

    protected AlertDialog(Context context, int layoutId) {
        super(context, layoutId);
    }

    public static AlertDialog showDialog(Activity activity, CharSequence message) {
        return showDialog(activity, message, (OnOkListener) null, true);
    }

    public static AlertDialog showDialog(Activity activity, CharSequence message, OnOkListener onOkListener) {
        return showDialog(activity, message, onOkListener, true);
    }

    public static AlertDialog showDialog(Activity activity, CharSequence message, OnOkListener onOkListener, boolean showCancel) {
        return init(new AlertDialog(activity), message, onOkListener, showCancel);
    }

    /**
     * onNeutralListener runs from the neutral button, shown once it has a label.
     */
    public static AlertDialog showDialog(Activity activity, CharSequence message, OnOkListener onOkListener, OnMoreListener onNeutralListener, boolean showCancel) {
        AlertDialog dialog = showDialog(activity, message, onOkListener, showCancel);
        dialog.setOnNeutralListener(onNeutralListener);
        return dialog;
    }

    public static AlertDialog showDialog(Activity activity, CharSequence message, OKShowCancelListener listener) {
        return init(new AlertDialog(activity), message, null, true).setOnOkShowCancelListener(listener);
    }

    public static AlertDialog showDialog(Activity activity, CharSequence message, boolean showCancel, OnMoreListener onMoreListener) {
        AlertDialog dialog = init(new AlertDialog(activity), message, null, showCancel);
        dialog.setOnMoreListener(onMoreListener);
        return dialog;
    }

    @Override
    public AlertDialog setOnOkShowCancelListener(com.torvitor.base_common.view.AlertDialog.OKShowCancelListener listener) {
        super.setOnOkShowCancelListener(listener);
        return this;
    }

    @Override
    public AlertDialog setOkLabel(CharSequence label) {
        super.setOkLabel(label);
        return this;
    }

    @Override
    public AlertDialog setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public AlertDialog setCancelBtnLabel(CharSequence label) {
        super.setCancelBtnLabel(label);
        return this;
    }

    @Override
    public AlertDialog showCancelButton(boolean show) {
        super.showCancelButton(show);
        return this;
    }
}
