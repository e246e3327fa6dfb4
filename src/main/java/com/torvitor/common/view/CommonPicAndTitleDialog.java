package com.torvitor.common.view;

import android.app.Activity;
import android.content.Context;

/**
 * A one-button prompt: the title text and an OK button with its own label.
 */
public class CommonPicAndTitleDialog extends AlertDialog {

    protected CommonPicAndTitleDialog(Context context) {
        super(context);
    }

    public static CommonPicAndTitleDialog showDialog(Activity activity, CharSequence title, CharSequence okLabel, OnOkListener onOkListener) {
        CommonPicAndTitleDialog dialog = init(new CommonPicAndTitleDialog(activity), title, onOkListener, false);
        dialog.setOkLabel(okLabel);
        return dialog;
    }
}
