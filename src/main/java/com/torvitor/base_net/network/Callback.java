/*
 * Receives request outcomes from Ant. onSuccess is required. The boolean hooks return true when
 * they have handled a case, which suppresses Ant's default toast, dialog or log, and all of them
 * default to false.
 */
package com.torvitor.base_net.network;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class Callback<Data> {
    private WeakReference<Disposable> disposable;
    private HttpResponse<Data> response;

    public abstract void onSuccess(Data data);

    /**
     * Checked only by the static calls that take a context; returning true sends the request even
     * while offline.
     */
    public boolean onNetError() {
        return false;
    }

    public boolean onError(Throwable throwable) {
        return false;
    }

    public void onComplete() {
    }

    public final void setResponse(HttpResponse<Data> response) {
        this.response = response;
    }

    public final HttpResponse<Data> getResponse() {
        return this.response;
    }

    public final void setDisposable(Disposable disposable) {
        this.disposable = new WeakReference<>(disposable);
    }

    public final void dispose() {
        WeakReference<Disposable> weakReference = this.disposable;
        if (weakReference == null || weakReference.get() == null) {
            return;
        }
        this.disposable.get().dispose();
    }

    public boolean onAppError(HttpResponse<Data> response) {
        return false;
    }
}
