/*
 * Generic predicate callback that accepts or rejects one value of type T.
 */
package com.torvitor.brasavel.listener;

public interface VerifyCallback<T> {
    boolean verify(T t);
}
