/*
 * Base callback for an Rx network request: subclasses supply onSuccess and may override the other
 * hooks, and dispose cancels the subscription passed to setDisposable.
 */
package com.torvitor.gardaza.network;

import com.torvitor.network.AppErrorException;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class CallBack<Data> {
    public boolean showProgress = true;
    /**
     * Returns this so the flag can be chained where the callback is created.
     */
    public CallBack<Data> showProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public abstract void onSuccess(Data data);

    public void onFailed(Throwable e) {
    }

    public void onComplete() {
    }

    public void onAppFailed(AppErrorException e, Runnable updateUIRunnable) {
        // A true result skips updateUIRunnable, so the default error display does not run.
        if (customHandleError(e)) { //用户自定义的异常处理
            return;
        }
        updateUIRunnable.run();
    }
    public boolean customHandleError(AppErrorException e) {
        return false;
    }

    //弱引用持有rx的订阅，用于切断rx的通道。
    private WeakReference<Disposable> disposable;
    public void setDisposable(Disposable disposable) {
        this.disposable = new WeakReference<>(disposable);
    }
    //销毁api
    public void dispose() {
        if (disposable == null) {
            return;
        }
        // Nothing set yet, or a subscription already collected, makes dispose a no-op.
        if (disposable.get() == null) {
            return;
        }
        disposable.get().dispose();
    }
}
