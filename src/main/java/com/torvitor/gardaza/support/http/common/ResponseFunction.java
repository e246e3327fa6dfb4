package com.torvitor.gardaza.support.http.common;

import io.reactivex.functions.Function;

/**
 * A step that sees each response on the main thread and hands on the response it returns.
 */
public interface ResponseFunction<T> extends Function<HttpResponse<T>, HttpResponse<T>> {
}
