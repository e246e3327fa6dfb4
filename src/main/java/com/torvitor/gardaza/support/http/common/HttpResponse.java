package com.torvitor.gardaza.support.http.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvitor.common.view.AlertDialog;

import java.util.Date;

/**
 * Response envelope of the header-map API methods: data, error_code, error_level, message,
 * server_time, success.
 */
public class HttpResponse<T> {
    public T data;
    public int error_code;
    public int error_level;
    public String message;
    public Date server_time;
    public boolean success;

    public boolean error() {
        return !success;
    }

    /**
     * Returns true when the response is an error. A level-1 error with a message is shown as a
     * toast, a level-2 one as a dialog when the context is an Activity.
     */
    public boolean errorInfo(Context context) {
        if (success) {
            return false;
        }
        if (context != null && !TextUtils.isEmpty(message)) {
            if (error_level == 2 && context instanceof Activity) {
                AlertDialog.showDialog((Activity) context, message);
            } else if (error_level == 1 || error_level == 2) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }
}
