/*
 * Generic one-method callback through which a caller receives a single value of type T.
 */
package com.torvitor.gardaza.support.listerner;

public interface CommonCallback<T> {
    void callback(T data);
}
