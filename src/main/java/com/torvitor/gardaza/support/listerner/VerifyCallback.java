/*
 * Predicate callback: verify returns a yes-or-no judgement on the given value of type T.
 */
package com.torvitor.gardaza.support.listerner;

public interface VerifyCallback<T> {
    boolean verify(T data);
}
