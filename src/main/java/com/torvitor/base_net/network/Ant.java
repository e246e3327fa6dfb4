/*
 * Subscribes RxJava Observables of server responses and routes each outcome to a Callback, adding
 * default toasts, dialogs and logs for failures the callback does not handle. The instance methods
 * run and runForWholeResponse work through an Activity held weakly: they check connectivity and
 * drive that Activity's progress indicator through a per-instance ProcessCounter. The static fly,
 * upLoad and flyForWholeResponse take an explicit Activity or Context, or none, and show no
 * progress. In every variant the subscription runs on a new thread and the handlers run on the
 * Android main thread. When a subscription is made, its Disposable is given to the callback and
 * returned. Toast throttling uses static state shared by all instances and static calls.
 */
package com.torvitor.base_net.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torvitor.base_common.base.ProcessIndicator;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.NetworkUtils;
import com.torvitor.base_common.view.AlertDialog;
import com.torvitor.base_net.network.utils.OkHttpListener;
import com.torvitor.base_net.network.utils.PinsNetLogUtils;
import com.torvitor.pins_android_log.config.LogConst;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class Ant {
    /**
     * Minimum gap in milliseconds between throttled toasts; like lastTime it is static, so one
     * throttle covers every Ant and the static helpers.
     */
    private static long TIME = 3000;
    /**
     * Time of the latest throttled toast request, whether it was shown or not; it starts at 0, so
     * the first toast is always shown.
     */
    private static long lastTime;
    /**
     * Cache for build(Activity); the weak keys let an entry go once its Activity is unreachable,
     * and the cached Ant holds the Activity only through weak references.
     */
    static WeakHashMap<Activity, Ant> antMap = new WeakHashMap<>();
    /**
     * Optional global hook: the OK button of a level-2 error dialog passes error_code 506 to it
     * when it is set.
     */
    public static OkHttpListener okHttpListener = null;
    /**
     * Requests in flight for this instance, so overlapping calls share one progress indicator that
     * is hidden only after closeProgress has balanced every add.
     */
    ProcessCounter counter;
    WeakReference<Activity> activityRef;
    WeakReference<ProcessIndicator> processIndicatorRef;

    /**
     * Used by build(): with no activityRef, progress, connectivity checks and dialogs are skipped.
     */
    private Ant() {
        this.counter = new ProcessCounter();
    }

    private Ant(Activity activity) {
        this.counter = new ProcessCounter();
        if (!(activity instanceof ProcessIndicator)) {
            throw new IllegalArgumentException("参数activity必须实现接口<ProcessIndicator>");
        }
        this.activityRef = new WeakReference<>(activity);
        this.processIndicatorRef = new WeakReference<>((ProcessIndicator) activity);
    }

    public static synchronized Ant build() {
        return new Ant();
    }

    private void postErrorLog(String msg) {
        // Prefixes the Activity's local class name with no separator, e.g. "MainActivity" and
        // "timeout" give "MainActivitytimeout".
        String log = this.activityRef != null && this.activityRef.get() != null ? this.activityRef.get().getLocalClassName() + msg : msg;
        PinsNetLogUtils.Companion.logWarn(log);
    }

    /**
     * Reuses one Ant per Activity, so all requests from one screen share one counter; synchronized
     * so two threads cannot create two instances for the same Activity.
     */
    public static synchronized Ant build(Activity activity) {
        if (!antMap.containsKey(activity) || antMap.get(activity) == null) {
            Ant ant = new Ant(activity);
            antMap.put(activity, ant);
        }
        return antMap.get(activity);
    }

    /**
     * Not cached: each call makes a new Ant and counter for the host Activity, which must
     * implement ProcessIndicator or the constructor throws.
     */
    public static Ant build(Fragment fragment) {
        return new Ant(fragment.getActivity());
    }

    public static void setOkHttpListener(OkHttpListener mOkHttpListener) {
        okHttpListener = mOkHttpListener;
    }

    /**
     * Shows progress first, so the offline exit closes it again to keep the counter balanced. On
     * success the data goes to onSuccess. For an app error, a false result from onAppError leads
     * to a toast for level 1, a dialog for level 2, or a log otherwise. Only the error and
     * completion handlers close progress. onNetError is never consulted here.
     */
    public <T> Disposable run(Observable<HttpResponse<T>> call, final Callback<T> callback) {
        showProgress();
        // Skipped when there is no Activity, so an Ant from build() sends the request without
        // checking connectivity.
        if (this.activityRef != null && !NetworkUtils.isNetworkConnected(this.activityRef.get())) {
            if (this.activityRef.get() != null) {
                showNewToast(this.activityRef.get().getString(com.torvitor.base_net.R.string.connect_netWork_fail));
            }
            closeProgress();
            return null;
        }
        // subscribeOn moves the subscription to a new thread; the last observeOn puts every
        // handler on the main thread, where toasts, dialogs and the progress indicator are
        // touched.
        Disposable subscribe = call.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.success()) {
                callback.onSuccess(response.data);
            } else if (!callback.onAppError(response)) {
                if (response.error_level == 1 && !TextUtils.isEmpty(response.message)) {
                    showNewToast(response.message);
                } else if (this.activityRef != null && response.error_level == 2 && !TextUtils.isEmpty(response.message)) {
                    AlertDialog.showDialog(this.activityRef.get(), response.message, new AlertDialog.OnOkListener() {
                        @Override
                        public boolean callback() {
                            if (response.error_code == 506 && Ant.okHttpListener != null) {
                                Ant.okHttpListener.onErrorCode(response.error_code);
                            }
                            return true;
                        }
                    }, false);
                } else {
                    postErrorLog(response.message);
                }
            }
        }, throwable -> {
            // Here onComplete runs before onError, and the default server-failure toast appears
            // only if onError returns false and the Activity is still reachable.
            closeProgress();
            postErrorLog(throwable.getMessage());
            callback.onComplete();
            if (!callback.onError(throwable) && this.activityRef != null && this.activityRef.get() != null) {
                showNewToast(this.activityRef.get().getString(com.torvitor.base_net.R.string.connet_serve_fail));
            }
            PinsNetLogUtils.Companion.logError("网络请求报错:" + throwable.getMessage());
        }, () -> {
            closeProgress();
            callback.onComplete();
        });
        callback.setDisposable(subscribe);
        return subscribe;
    }

    /**
     * Same flow as run, for responses without the HttpResponse envelope: every emitted value goes
     * to onSuccess, with no app-error branch.
     */
    public <T> Disposable runForWholeResponse(Observable<T> call, final Callback<T> callback) {
        showProgress();
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && !NetworkUtils.isNetworkConnected(weakReference.get())) {
            if (this.activityRef.get() != null) {
                showNewToast(this.activityRef.get().getString(com.torvitor.base_net.R.string.connect_netWork_fail));
            }
            closeProgress();
            return null;
        }
        Disposable subscribe = call.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> callback.onSuccess(response), throwable -> {
            postErrorLog(throwable.getMessage());
            closeProgress();
            callback.onComplete();
            if (!callback.onError(throwable) && this.activityRef != null && this.activityRef.get() != null) {
                showNewToast(this.activityRef.get().getString(com.torvitor.base_net.R.string.connet_serve_fail));
            }
            PinsNetLogUtils.Companion.logError("网络请求报错:" + throwable.getMessage());
        }, () -> {
            closeProgress();
            callback.onComplete();
        });
        callback.setDisposable(subscribe);
        return subscribe;
    }

    /**
     * No progress indicator. When offline, an onNetError returning true lets the request go ahead
     * anyway; false shows the network toast and returns null. Otherwise it handles results like
     * run, but onError runs before onComplete.
     */
    public static <T> Disposable fly(final Activity context, Observable<HttpResponse<T>> call, final Callback<T> callback) {
        if (!NetworkUtils.isNetworkConnected(context) && !callback.onNetError()) {
            showToast(context, context.getString(com.torvitor.base_net.R.string.connect_netWork_fail));
            return null;
        }
        Disposable subscribe = call.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.success()) {
                callback.onSuccess(response.data);
                return;
            }
            if (!callback.onAppError(response)) {
                if (response.error_level == 1 && !TextUtils.isEmpty(response.message)) {
                    showToast(context, response.message);
                } else if (response.error_level == 2 && !TextUtils.isEmpty(response.message)) {
                    AlertDialog.showDialog(context, response.message, new AlertDialog.OnOkListener() {
                        @Override
                        public boolean callback() {
                            if (response.error_code == 506 && Ant.okHttpListener != null) {
                                Ant.okHttpListener.onErrorCode(response.error_code);
                            }
                            return true;
                        }
                    }, false);
                } else {
                    PinsNetLogUtils.Companion.logError(context.getLocalClassName() + response.message);
                }
            }
        }, throwable -> {
            PinsNetLogUtils.Companion.logError(context.getLocalClassName() + throwable.getMessage());
            if (!callback.onError(throwable)) {
                showToast(context, context.getString(com.torvitor.base_net.R.string.connet_serve_fail));
            }
            callback.onComplete();
            PinsNetLogUtils.Companion.logError("网络请求报错:" + throwable.getMessage());
        }, () -> callback.onComplete());
        callback.setDisposable(subscribe);
        return subscribe;
    }

    /**
     * No connectivity check and no UI; the results of onAppError and onError are ignored, and
     * failures are only logged.
     */
    public static <T> Disposable fly(Observable<HttpResponse<T>> call, final Callback<T> callback) {
        Disposable subscribe = call.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.success()) {
                callback.onSuccess(response.data);
                return;
            }
            callback.onAppError(response);
        }, throwable -> {
            callback.onComplete();
            callback.onError(throwable);
            PinsNetLogUtils.Companion.logError("网络请求报错:" + throwable.getMessage());
        }, () -> callback.onComplete());
        callback.setDisposable(subscribe);
        return subscribe;
    }

    /**
     * Like the Activity-bound fly, except that unhandled app errors and failures are stored as
     * "RequireError" events through LogStorePrinter.
     */
    public static <T> Disposable upLoad(final Activity context, Observable<HttpResponse<T>> call, final Callback<T> callback) {
        if (!NetworkUtils.isNetworkConnected(context) && !callback.onNetError()) {
            showToast(context, context.getString(com.torvitor.base_net.R.string.connect_netWork_fail));
            return null;
        }
        Disposable subscribe = call.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.success()) {
                callback.onSuccess(response.data);
                return;
            }
            if (!callback.onAppError(response)) {
                if (response.error_level == 1 && !TextUtils.isEmpty(response.message)) {
                    showToast(context, response.message);
                } else if (response.error_level == 2 && !TextUtils.isEmpty(response.message)) {
                    AlertDialog.showDialog(context, response.message, new AlertDialog.OnOkListener() {
                        @Override
                        public boolean callback() {
                            if (response.error_code == 506 && Ant.okHttpListener != null) {
                                Ant.okHttpListener.onErrorCode(response.error_code);
                            }
                            return true;
                        }
                    }, false);
                } else {
                    LogStorePrinter.getInstance().putEvent(context.getLocalClassName() + response.message, LogConst.error, "RequireError");
                }
            }
        }, throwable -> {
            LogStorePrinter.getInstance().putEvent(context.getLocalClassName() + throwable.getMessage(), LogConst.error, "RequireError");
            if (!callback.onError(throwable)) {
                showToast(context, context.getString(com.torvitor.base_net.R.string.connet_serve_fail));
            }
            callback.onComplete();
        }, () -> callback.onComplete());
        callback.setDisposable(subscribe);
        return subscribe;
    }

    /**
     * No envelope, connectivity check or UI: each value goes to onSuccess, and errors are logged
     * at warn level after onComplete and onError.
     */
    public static <T> Disposable flyForWholeResponse(Observable<T> call, final Callback<T> callback) {
        Disposable subscribe = call.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> callback.onSuccess(response), throwable -> {
            callback.onComplete();
            callback.onError(throwable);
            PinsNetLogUtils.Companion.logWarn("网络请求报错:" + throwable.getMessage());
        }, () -> callback.onComplete());
        callback.setDisposable(subscribe);
        return subscribe;
    }

    /**
     * Like the Activity-bound fly for unwrapped responses: each value goes to onSuccess and is
     * then logged as JSON; this offline toast is not throttled.
     */
    public static <T> Disposable flyForWholeResponse(Context context, Observable<T> call, final Callback<T> callback) {
        if (!NetworkUtils.isNetworkConnected(context) && !callback.onNetError()) {
            Toast.makeText(context, context.getString(com.torvitor.base_net.R.string.connect_netWork_fail), Toast.LENGTH_SHORT).show();
            return null;
        }
        Disposable subscribe = call.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            callback.onSuccess(response);
            PinsNetLogUtils.Companion.logWarn(JsonTools.toString(response));
        }, throwable -> {
            callback.onComplete();
            callback.onError(throwable);
            PinsNetLogUtils.Companion.logError("网络请求报错:" + throwable.getMessage());
        }, () -> callback.onComplete());
        callback.setDisposable(subscribe);
        return subscribe;
    }

    private void showToast(int msg) {
        if (this.activityRef == null) {
            return;
        }
        Toast.makeText(this.activityRef.get(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * lastTime moves even when a toast is suppressed. After a toast shown at 0 s, a request at 2 s
     * is suppressed and sets lastTime to 2 s, so a request at 4.5 s (2.5 s later) is suppressed as
     * well. A steady stream less than 3 s apart shows only its first toast.
     */
    private static void showToast(Activity context, String msg) {
        if (context == null) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastTime > TIME) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        lastTime = nowTime;
    }

    /**
     * Instance form of the throttled showToast, sharing the same lastTime; it returns at once for
     * an Ant without activityRef.
     */
    private void showNewToast(String msg) {
        if (this.activityRef == null) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastTime > TIME) {
            Toast.makeText(this.activityRef.get(), msg, Toast.LENGTH_SHORT).show();
        }
        lastTime = nowTime;
    }

    private void showDialog(int msg) {
        if (this.activityRef == null) {
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activityRef.get());
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.show();
    }

    /**
     * Without a live, undestroyed Activity the counter is left alone; otherwise each call adds to
     * it, and only the first of an overlapping group calls processShow.
     */
    private synchronized void showProgress() {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference == null) {
            return;
        }
        if (weakReference.get() == null || weakReference.get().isDestroyed()) {
            return;
        }
        if (this.counter.working()) {
            this.counter.add();
            return;
        }
        this.counter.add();
        this.processIndicatorRef.get().processShow();
    }

    /**
     * Mirrors showProgress: for a missing or destroyed Activity the counter is untouched;
     * otherwise it is reduced, and processClose runs once no request is still counted.
     */
    private synchronized void closeProgress() {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            if (this.activityRef.get().isDestroyed()) {
                return;
            }
            this.counter.reduce();
            if (this.counter.working()) {
                return;
            }
            this.processIndicatorRef.get().processClose();
            return;
        }
    }

    /**
     * After clearing, the progress calls find no Activity and skip, but this Ant stays in antMap
     * until its Activity key is collected.
     */
    public void clear() {
        if (this.activityRef != null) {
            this.activityRef.clear();
        }
        if (this.processIndicatorRef != null) {
            this.processIndicatorRef.clear();
        }
    }
}
