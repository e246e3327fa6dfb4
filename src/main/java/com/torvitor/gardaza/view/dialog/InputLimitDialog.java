package com.torvitor.gardaza.view.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * The input dialog for short entries such as tags: setMaxLength limits the text, and the ok
 * button's label can be styled text.
 */
public class InputLimitDialog extends InputDialog {

    protected InputLimitDialog(Context context) {
        super(context);
    }

    public static InputLimitDialog showDialog(Activity activity, CharSequence title, OnOkListener onOkListener) {
        InputLimitDialog dialog = new InputLimitDialog(activity);
        dialog.show();
        dialog.setTitle(title);
        dialog.setOnOkListener(onOkListener);
        return dialog;
    }

    public void setOkBtnLabel(CharSequence label) {
        setBtnLabel(label);
    }
}
