package com.torvitor.base_common.view;

import android.content.Context;

import com.torvitor.base_common.R;

/**
 * The confirm dialog with a close button (ib_cancel) at its top; the close button only dismisses.
 */
public class CancelAlertDialog extends AlertDialog {

    protected CancelAlertDialog(Context context) {
        super(context, R.layout.dialog_cancel_alert);
        dialog.findViewById(R.id.ib_cancel).setOnClickListener(v -> dismissSafely());
    }

    public static <T extends Context> CancelAlertDialog showDialog(T context, CharSequence message) {
        return showDialog(context, message, null);
    }

    public static <T extends Context> CancelAlertDialog showDialog(T context, CharSequence message, OnOkListener onOkListener) {
        return init(new CancelAlertDialog(context), message, onOkListener, true);
    }

    @Override
    public CancelAlertDialog setOkLabel(CharSequence label) {
        super.setOkLabel(label);
        return this;
    }
}
