package com.torvitor.network;

/**
 * base_net's Callback, with onAppError taking this package's HttpResponse. Return true from
 * onAppError or onError when the error is handled, so Ant skips its default toast or dialog.
 */
public abstract class Callback<Data> extends com.torvitor.base_net.network.Callback<Data> {

    public boolean onAppError(HttpResponse<Data> response) {
        return false;
    }
}
