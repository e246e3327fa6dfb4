package com.torvitor.gardaza.view.codbking;

import android.content.Context;

/**
 * The app's date picker: the codbking date picker dialog.
 */
public class DatePickDialog extends com.codbking.widget.DatePickDialog {

    public DatePickDialog(Context context) {
        super(context);
    }
}
