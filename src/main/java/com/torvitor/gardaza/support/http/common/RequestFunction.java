package com.torvitor.gardaza.support.http.common;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * The request step of sendRequset: the URL handed in is not needed, the subclass builds the
 * request observable.
 */
public abstract class RequestFunction<T> implements Function<String, ObservableSource<HttpResponse<T>>> {

    @Override
    public ObservableSource<HttpResponse<T>> apply(String s) throws Exception {
        return createRequestObservable();
    }

    protected abstract ObservableSource<HttpResponse<T>> createRequestObservable();
}
