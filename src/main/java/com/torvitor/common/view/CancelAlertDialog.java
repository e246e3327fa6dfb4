package com.torvitor.common.view;

import android.content.Context;

/**
 * base_common's CancelAlertDialog (a confirm dialog with a close button) under this package's
 * name. Its showDialog hides the parent's with the same parameters, so that Kotlin lambdas pick it.
 */
public class CancelAlertDialog extends com.torvitor.base_common.view.CancelAlertDialog {

    protected CancelAlertDialog(Context context) {
        super(context);
    }

    public static <T extends Context> CancelAlertDialog showDialog(T context, CharSequence message) {
        return showDialog(context, message, null);
    }

    public static <T extends Context> CancelAlertDialog showDialog(T context, CharSequence message, com.torvitor.base_common.view.AlertDialog.OnOkListener onOkListener) {
        return init(new CancelAlertDialog(context), message, onOkListener, true);
    }

    @Override
    public CancelAlertDialog setOkLabel(CharSequence label) {
        super.setOkLabel(label);
        return this;
    }
}
