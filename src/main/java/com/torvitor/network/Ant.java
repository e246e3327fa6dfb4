/*
 * Sends RxJava request streams to a Callback and turns server-side errors into toasts, dialogs or
 * log entries. Upstream work runs on a new thread, and results reach the callback on the main
 * thread. Instance methods are tied to an Activity that implements ProcessIndicator. Through
 * ProcessCounter they show one progress indicator for overlapping requests and close it when the
 * last one ends. The static fly methods take the activity on each call and leave progress alone.
 * All toasts pass through a throttle on the static lastTime, so rapid messages from any instance
 * or static helper suppress one another.
 */
package com.torvitor.network;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.NetworkUtils;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.pins_android_log.config.LogConst;
import com.torvitor.pins_android_log.log.PinsLog;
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
     * The reference is weak so this Ant does not keep the Activity alive. It is null for instances
     * made by build(), and every instance helper checks for that null first.
     */
    WeakReference<Activity> activityRef;
    /**
     * Holds the same activity as activityRef, already cast, so the progress calls need no cast.
     */
    WeakReference<ProcessIndicator> processIndicatorRef;

    /**
     * Caches one Ant per Activity. Its weak keys let an entry drop once the activity is collected,
     * and a value only reaches its key through weak references, so the entry does not pin the
     * activity.
     */
    static WeakHashMap<Activity, Ant> antMap = new WeakHashMap<>();
    /**
     * Counts the requests of this instance that have called showProgress and not yet finished.
     * Every request run through this instance shares it.
     */
    ProcessCounter counter = new ProcessCounter();

    /**
     * Records the time of the last toast attempt, whether or not that toast was shown. Because it
     * is static, the throttle applies across all instances and the static helpers.
     */
    private static long lastTime;
    /**
     * Sets the throttle window in milliseconds. If a toast shows at t=0, an attempt at t=2000 is
     * suppressed but moves lastTime to 2000, so the next toast can only appear after t=5000.
     */
    private static long TIME = 3000;

    /**
     * Leaves activityRef null, so the instance's requests skip the connectivity check, the
     * progress indicator, toasts and dialogs.
     */
    private Ant() {

    }

    /**
     * Throws IllegalArgumentException before any field is set if the activity does not implement
     * ProcessIndicator. A null activity fails this check too, because null instanceof yields
     * false.
     */
    private Ant(Activity activity) {
        if (!(activity instanceof ProcessIndicator)) {
            throw new IllegalArgumentException("参数activity必须实现接口<ProcessIndicator>");
        }
        activityRef = new WeakReference<>(activity);
        processIndicatorRef = new WeakReference<>((ProcessIndicator) activity);
    }


    /**
     * Returns a fresh, uncached instance with no activity.
     */
    synchronized public static Ant build() {
        return new Ant();
    }

    /**
     * 打印网络请求结果到日志中
     * @param log_content 日志内容
     * @param log_level 日志级别
     * @param log_tag 日志标签
     */
    private void postNetLog(String log_content, int log_level,String log_tag) {
        // Prefixes the entry with the screen's local class name only while the activity is still
        // reachable, so log lines show which screen issued the request.
        if (activityRef != null && activityRef.get() != null) log_content = activityRef.get().getLocalClassName() + ":" + log_content;
        LogStorePrinter.getInstance().putEvent(log_content, log_level, log_tag);
    }

    /**
     * Returns the cached Ant for the activity, creating it if absent. The method is synchronized,
     * so concurrent callers for the same activity get the same instance and share its progress
     * counter.
     */
    synchronized public static Ant build(Activity activity) {
        if (!antMap.containsKey(activity) || antMap.get(activity) == null) {
            Ant ant = new Ant(activity);
            antMap.put(activity, ant);
        }
        return antMap.get(activity);
    }

    /**
     * Builds a new Ant that is neither cached in antMap nor synchronized, so each call gets its
     * own counter. If getActivity() returns null, the constructor throws.
     */
    public static Ant build(Fragment fragment) {
        return new Ant(fragment.getActivity());
    }

    /**
     * Increments the progress counter first, then checks connectivity, then subscribes. The method
     * returns null instead of a Disposable when an activity is present and the device is offline,
     * so callers must handle null. The callback's onAppError returning true means it has handled
     * the error itself.
     */
    public <T> Disposable run(final Observable<HttpResponse<T>> observable, final Callback<T> callback) {
        showProgress();

        // With no activity the connectivity check is skipped. Closing the progress here balances
        // the increment that showProgress just made.
        if (activityRef != null && !NetworkUtils.isNetworkConnected(activityRef.get())) {
            showNewToast("连接不到网络，请检查网络后重试");
            closeProgress();
            return null;
        }
        // subscribeOn moves the upstream work onto a new thread. The final observeOn delivers
        // every result, error and completion on the main thread, so callbacks and UI calls run
        // there.
        Disposable disposable = observable//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(item -> {

                    if (item.success()) {
                        // On success only item.data reaches the callback, and it is logged after
                        // onSuccess returns.
                        callback.onSuccess(item.data);
                        postNetLog(JsonTools.toString(item.data), 2,"RequestNetWork");
                    } else {
                        // When onAppError returns false, errors are sorted by code, then level,
                        // then message. When it returns true, only the 507 level-2 dialog below is
                        // still shown.
                        if (!callback.onAppError(item)) {
                            // 506、503不做提示
                            if (item.error_code == 506 || item.error_code == 503) {

                            } else if (item.error_level == 1 && !TextUtils.isEmpty(item.message)) {
                                // A level-1 error with a message shows as a throttled toast.
                                showNewToast(item.message);
                            } else if (activityRef != null && item.error_level == 2 && !TextUtils.isEmpty(item.message)) {
                                // Code 507 gets a dialog with a single acknowledge button and no
                                // cancel. Other level-2 errors use the other showDialog overload.
                                if (item.error_code == 507) {
                                    AlertDialog alertDialog = AlertDialog.showDialog(activityRef.get(), item.message);
                                    alertDialog.showCancelButton(false);
                                    alertDialog.setOkLabel("知道了");
                                    alertDialog.show();
                                } else {
                                    AlertDialog.showDialog(activityRef.get(), item.message, () -> true, false);
                                }
                            } else {
                                // Errors that match no earlier branch are only logged at level 4.
                                // These include errors with no message, other levels, and level 2
                                // on an instance without an activity.
                                postNetLog(item.message, 4,"RequestNetWork");
                            }
                        } else {
                            // The 507 level-2 dialog is shown even when the callback has claimed
                            // the error.
                            if (activityRef != null && item.error_level == 2 && item.error_code == 507 && !TextUtils.isEmpty(item.message)) {
                                AlertDialog alertDialog = AlertDialog.showDialog(activityRef.get(), item.message);
                                alertDialog.showCancelButton(false);
                                alertDialog.setOkLabel("知道了");
                                alertDialog.show();
                            }
                        }
                    }
                }, throwable -> {
                    // An error ends the stream, so the completion action never runs. That is why
                    // this handler also closes the progress and calls onComplete, which comes
                    // before onError.
                    closeProgress();
                    postNetLog(throwable.getMessage(), 4,"RequestNetWork");
                    callback.onComplete();
                    // The fallback toast appears only when onError returns false.
                    if (!callback.onError(throwable)) {
                        showNewToast("暂时连接不上服务器，请稍后重试");
                    }
                    PinsLog.e("网络请求报错", throwable);
                }, () -> {
                    // The progress is closed here on normal completion, because the item handler
                    // does not close it.
                    closeProgress();
                    callback.onComplete();

                });
        // Hands the subscription to the callback so it can dispose of the request itself.
        callback.setDisposable(disposable);
        return disposable;
    }

    /**
     * Works like run, but passes each emitted item whole without checking success, so server-level
     * errors are never turned into toasts or dialogs.
     */
    public <T> Disposable runForWholeResponse(final Observable<T> observable, final Callback<T> callback) {
        showProgress();

        if (activityRef != null && !NetworkUtils.isNetworkConnected(activityRef.get())//
                ) {
            showNewToast("连接不到网络，请检查网络后重试");
            closeProgress();
            return null;
        }

        Disposable disposable = observable//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(item -> {
                    callback.onSuccess(item);
                    postNetLog(JsonTools.toString(item), 2,"RequestNetWork");
                }, throwable -> {
                    // Logging happens before closing the progress, the reverse of run, with the
                    // same outcome.
                    postNetLog(throwable.getMessage(), 4,"RequestNetWork");
                    closeProgress();
                    callback.onComplete();
                    if (!callback.onError(throwable)) {
                        showNewToast("暂时连接不上服务器，请稍后重试");
                    }
                    PinsLog.e("网络请求报错", throwable);
                }, () -> {
                    closeProgress();
                    callback.onComplete();

                });
        callback.setDisposable(disposable);
        return disposable;
    }

    /**
     * This static variant touches no progress counter and no cached Ant. When the device is
     * offline, onNetError returning true lets the request proceed anyway, while false shows a
     * toast and returns null.
     */
    public static <T> Disposable fly(Activity activity, final Observable<HttpResponse<T>> observable, final Callback<T> callback) {
        if (!NetworkUtils.isNetworkConnected(activity) && !callback.onNetError()) {
            showToast(activity, "连接不到网络，请检查网络后重试");
            return null;
        }
        Disposable disposable = observable//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(item -> {

                    if (item.success()) {
                        // Logs the data by string concatenation before onSuccess runs, whereas run
                        // logs its JSON form afterward.
                        LogStorePrinter.getInstance().putEvent(activity.getLocalClassName() + ":" + item.data, LogConst.info,"RequestNetWork");
                        callback.onSuccess(item.data);
                    } else {
                        if (!callback.onAppError(item)) {
                            // 506、503不做提示
                            if (item.error_code == 506 || item.error_code == 503) {

                            } else if (item.error_level == 1 && !TextUtils.isEmpty(item.message)) {
                                showToast(activity, item.message);
                            } else if (item.error_level == 2 && !TextUtils.isEmpty(item.message)) {
                                if (item.error_code == 507) {
                                    AlertDialog alertDialog = AlertDialog.showDialog(activity, item.message);
                                    alertDialog.showCancelButton(false);
                                    alertDialog.setOkLabel("知道了");
                                    alertDialog.show();
                                } else {
                                    AlertDialog.showDialog(activity, item.message, () -> true, false);
                                }
                            } else {
                                // Unhandled errors with no matching branch are logged at
                                // LogConst.error, prefixed with the activity's class name.
                                LogStorePrinter.getInstance().putEvent(activity.getLocalClassName() + item.message, LogConst.error,"RequestNetWork");
                            }
                        } else {
                            if (item.error_level == 2 && item.error_code == 507 && !TextUtils.isEmpty(item.message)) {
                                AlertDialog alertDialog = AlertDialog.showDialog(activity, item.message);
                                alertDialog.showCancelButton(false);
                                alertDialog.setOkLabel("知道了");
                                alertDialog.show();
                            }
                        }
                    }
                }, throwable -> {
                    LogStorePrinter.getInstance().putEvent(activity.getLocalClassName() + throwable.getMessage(), LogConst.error,"RequestNetWork");
                    // Here onError runs before onComplete, the reverse of the order in run.
                    if (!callback.onError(throwable)) showToast(activity, "暂时连接不上服务器，请稍后重试");
                    callback.onComplete();
                    PinsLog.e("网络请求报错", throwable);
                }, () -> {
                    callback.onComplete();

                });

        callback.setDisposable(disposable);
        return disposable;
    }

    /**
     * Has no activity, so there is no connectivity check and no toast. The result of onError is
     * ignored, and onComplete is called before onError.
     */
    public static <T> Disposable flyForWholeResponse(final Observable<T> observable, final Callback<T> callback) {
        Disposable disposable = observable//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(item -> {
                    callback.onSuccess(item);
                    LogStorePrinter.getInstance().putEvent(JsonTools.toString(item), LogConst.info,"RequestNetWork");
                }, throwable -> {
                    callback.onComplete();
                    callback.onError(throwable);
                    LogStorePrinter.getInstance().putEvent(throwable.getMessage(), LogConst.error,"RequestNetWork");
                    PinsLog.e("网络请求报错", throwable);
                }, () -> {
                    callback.onComplete();

                });

        callback.setDisposable(disposable);
        return disposable;
    }

    /**
     * Adds the same offline check as fly, including the onNetError override, before subscribing.
     */
    public static <T> Disposable flyForWholeResponse(Activity activity, final Observable<T> observable, final Callback<T> callback) {
        if (!NetworkUtils.isNetworkConnected(activity) && !callback.onNetError()) {
            showToast(activity, "连接不到网络，请检查网络后重试");
            return null;
        }
        Disposable disposable = observable//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(item -> {
                    callback.onSuccess(item);
                    LogStorePrinter.getInstance().putEvent(JsonTools.toString(item), LogConst.info,"RequestNetWork");
                }, throwable -> {
                    callback.onComplete();
                    callback.onError(throwable);
                    LogStorePrinter.getInstance().putEvent(throwable.getMessage(), LogConst.error,"RequestNetWork");
                    PinsLog.e("网络请求报错", throwable);
                }, () -> {
                    callback.onComplete();

                });

        callback.setDisposable(disposable);
        return disposable;
    }

    /**
     * Shows a string resource as a toast without the throttle, and does nothing without an
     * activity.
     */
    private void showToast(int toast) {
        if (activityRef == null) {
            return;
        }
        Toast.makeText(activityRef.get(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies the throttle to a given activity. lastTime moves even when the toast is suppressed,
     * so a steady stream of attempts less than TIME apart keeps every later one hidden.
     */
    private static void showToast(Activity activity, String msg) {
        if (activity == null) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastTime > TIME) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
        lastTime = nowTime;
    }

    /**
     * Applies the same throttle through this instance's activity and shares lastTime with the
     * static showToast.
     */
    private void showNewToast(String msg) {
        if (activityRef == null) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastTime > TIME) {
            Toast.makeText(activityRef.get(), msg, Toast.LENGTH_SHORT).show();
        }
        lastTime = nowTime;
    }

    /**
     * Shows a one-button dialog with a string resource message. Button clicks are forwarded to
     * SensorsDataAutoTrackHelper.trackDialog.
     */
    private void showDialog(int message) {
        if (activityRef == null) {
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activityRef.get());
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        builder.show();
    }

    /**
     * Does nothing for a missing or destroyed activity. Only the first of several overlapping
     * calls shows the indicator: with two requests, the first shows it and the counter reaches 1,
     * and the second only raises it to 2.
     */
    synchronized private void showProgress() {
        if (activityRef == null) {
            return;
        }
        if (activityRef.get() == null || activityRef.get().isDestroyed()) {
            return;
        }

        if (counter.working()) {
            counter.add();
            return;
        }
        counter.add();

        processIndicatorRef.get().processShow();
    }

    /**
     * Decrements the counter and closes the indicator only once the counter reports it is no
     * longer working. With two requests, the first finish takes it from 2 to 1 and keeps it open,
     * and the second closes it. Nothing is decremented after the activity is destroyed.
     */
    synchronized private void closeProgress() {
        if (activityRef == null) {
            return;
        }
        if (activityRef.get() == null) {
            return;
        }
        if (activityRef.get().isDestroyed()) {
            return;
        }
        counter.reduce();
        if (counter.working()) {
            return;
        }

        processIndicatorRef.get().processClose();

    }

    /**
     * Empties both weak references without removing this Ant from antMap. Afterward the progress
     * methods return early because get() yields null.
     */
    public void clear() {
        if (activityRef != null) {
            activityRef.clear();
        }
        if (processIndicatorRef != null) {
            processIndicatorRef.clear();
        }
    }

}
