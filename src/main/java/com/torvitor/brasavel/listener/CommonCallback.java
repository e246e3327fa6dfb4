/*
 * Generic single-method callback that hands one value of type T to its receiver.
 */
package com.torvitor.brasavel.listener;

public interface CommonCallback<T> {
    void callback(T t);
}
