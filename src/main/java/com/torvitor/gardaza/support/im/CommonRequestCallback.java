/*
 * A RequestCallback whose three handlers do nothing, so a subclass can override only the outcomes
 * it needs.
 */
package com.torvitor.gardaza.support.im;

import com.netease.nimlib.sdk.RequestCallback;

public class CommonRequestCallback<T> implements RequestCallback<T> {
    @Override
    public void onSuccess(T o) {

    }

    @Override
    public void onFailed(int i) {

    }

    @Override
    public void onException(Throwable throwable) {

    }
}
