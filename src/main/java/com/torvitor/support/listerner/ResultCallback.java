package com.torvitor.support.listerner;

/**
 * Receives the result of an asynchronous call.
 */
public interface ResultCallback<T> {
    void call(T data);
}
