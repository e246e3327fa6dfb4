package com.torvitor.gardaza.support.http.common;

import android.content.Context;

import io.reactivex.functions.Consumer;

/**
 * Consumer of sendRequset's responses; the subclass handles success and error itself.
 */
public abstract class ResponseConsumer<T> implements Consumer<HttpResponse<T>> {
    protected final Context context;

    public ResponseConsumer(Context context) {
        this.context = context;
    }

    @Override
    public void accept(HttpResponse<T> response) throws Exception {
        consume(response);
    }

    protected abstract void consume(HttpResponse<T> response);
}
