package com.torvitor.base_net.network;

import java.util.Date;

/**
 * The server's response envelope; the field names are the JSON keys. error_level tells how an
 * app error is shown: 1 as a toast, 2 as a dialog.
 */
public class HttpResponse<T> {
    public T data;
    public boolean success;
    public String message;
    public int error_code;
    public int error_level;
    public Date server_time;

    public boolean success() {
        return success;
    }

    public boolean error() {
        return !success;
    }
}
