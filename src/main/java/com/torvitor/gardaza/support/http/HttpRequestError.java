package com.torvitor.gardaza.support.http;

/**
 * A request that failed on the app's side (for example an answer with no usable data).
 * sendRequsetBackground drops it silently.
 */
public class HttpRequestError extends RuntimeException {

    public HttpRequestError(String message) {
        super(message);
    }
}
