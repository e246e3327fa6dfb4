/*
 * Base screen for the app's activities: it places each subclass layout inside a shared toolbar
 * frame, offers setters for that toolbar, and runs network requests with optional blocking
 * progress dialogs. onCreate installs activity_base, inflates getLayoutId() into content_layout,
 * binds the toolbar views and only then calls build(), so subclass code in build() sees bound
 * views. Progress dialogs are kept in two maps, one keyed by the request function and one by the
 * CallBack. Completion, error, the dialog's cancel button or onDestroy close and drop them. The
 * deprecated sendRequset chain reads the update URL, shows a dialog on the main thread, runs the
 * API function on io, and delivers results back on the main thread.
 */
package com.torvitor.gardaza.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Ant;
import com.torvitor.network.ProcessIndicator;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.CallBack;
import com.torvitor.gardaza.network.PinsDevApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.HeaderUtils;
import com.torvitor.gardaza.support.http.HttpRequestError;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.http.common.ResponseFunction;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.support.listerner.CommonCallback;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.dialog.CustomProgressDialog;
import com.torvitor.pins_android_log.config.LogConst;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements ProcessIndicator through processShow and processClose. The same instance is handed to
 * Ant.build below.
 */
public abstract class BaseActivity extends AppCompatActivity implements ProcessIndicator {
    protected LayoutInflater layoutInflater;
    @BindView(com.netease.nim.uikit.R.id.activity_base_toolbar)
    protected Toolbar activityBaseToolbar;
    @BindView(com.netease.nim.uikit.R.id.left_btn)
    protected ImageView leftBtn;
    @BindView(com.netease.nim.uikit.R.id.icon_right)
    protected ImageView rightBtn;
    @BindView(com.netease.nim.uikit.R.id.title_view)
    protected TextView titleView;
    @BindView(R.id.title_right)
    protected TextView titleRightView;
    @BindView(R.id.icon_right_2)
    protected ImageView iconRight2;
    @BindView(R.id.linear_icon)
    protected LinearLayout linearIcon;
    @BindView(R.id.text_icon)
    protected ImageView textIcon;
    /**
     * Set to this in onCreate, so it is null while field initializers run and before onCreate.
     */
    public BaseActivity context;
    /**
     * Holds only the most recent sendRequset subscription. A later call overwrites it, so
     * cancelHttpRequest and the dialog cancel button reach only the latest request.
     */
    Disposable requestDisposable;
    public ApiService apiService = RetrofitTools.createApi(ApiService.class);
    public PinsDevApiService pinsDevApiService = RetrofitTools.createApi(PinsDevApiService.class);
    /**
     * Built with this activity when the object is constructed, and cleared in onDestroy.
     */
    public Ant ant = Ant.build(this);
    /**
     * Read once when the activity object is constructed; nothing in this class updates it
     * afterwards.
     */
    public String userId = SpTools.getString("KEY_USER_ID");
    public ViewGroup contentParentView;
    /**
     * Keyed by the function object passed to sendRequset. Two concurrent calls with the same
     * function share one entry, and the later dialog replaces the earlier one in the map.
     */
    protected Map<Function, ProgressDialog> progressDialogStash = new HashMap(5);
    /**
     * Keyed by CallBack. showProgress fills it, and removeProgress or the dialog's cancel button
     * empties it.
     */
    protected Map<CallBack, ProgressDialog> progressDialogNewStash = new HashMap(5);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Calls super directly to install the frame layout; subclasses supply their content
        // through getLayoutId instead.
        super.setContentView(R.layout.activity_base);
        layoutInflater = LayoutInflater.from(context);
        this.contentParentView = findViewById(R.id.content_layout);
        int contentId = getLayoutId();
        // A zero id means the subclass has no content layout, so only the frame and toolbar are
        // shown.
        if (contentId != 0) {
            // Passing contentParentView as root attaches the inflated content to it.
            LayoutInflater.from(this).inflate(contentId, contentParentView);
        }
        // Binding runs after both inflations, so lookups find the toolbar views and the subclass
        // content alike.
        ButterKnife.bind(this);
        // Default back behaviour: finish the activity. setTitleBack(listener) replaces this
        // listener.
        leftBtn.setOnClickListener(v -> {
            BaseActivity.this.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The second right icon group starts hidden until setTiTleRightIcon2 shows it.
        UiUtils.hide(linearIcon);
        build();
    }

    /**
     * 设置状态栏背景色,只对6.0以上机型起作用
     *
     * @param color 颜色资源ID
     */
    public void setStatusBarBgColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, color));
        }
    }

    public void setTextIcon(int resId) {
        textIcon.setImageResource(resId);
        UiUtils.show(textIcon);
    }

    protected abstract void build();

    protected abstract int getLayoutId();

    /**
     * Sets the icon, then shows the whole linearIcon container rather than only iconRight2.
     */
    public void setTiTleRightIcon2(int id) {
        iconRight2.setImageResource(id);
        linearIcon.setVisibility(View.VISIBLE);
    }

    public void hideTitleIconRight2() {
        UiUtils.hide(linearIcon);
    }

    /**
     * The listener goes on the container, so a tap anywhere in the group triggers it.
     */
    public void setTitleRightIconListener2(View.OnClickListener onClickListener) {
        linearIcon.setOnClickListener(onClickListener);
    }

    public void hideToolbar() {
        UiUtils.hide(activityBaseToolbar);
    }

    public void showToolbar() {
        UiUtils.show(activityBaseToolbar);
    }

    public void hideTitleBack() {
        UiUtils.hide(leftBtn);
    }

    /**
     * id is a color resource, resolved through Resources.getColor.
     */
    public void setToolbarBackground(int id) {
        activityBaseToolbar.setBackgroundColor(getResources().getColor(id));
    }

    /**
     * A nonzero colorId wins. drawableId is used only when colorId is 0.
     */
    public void setTitleLeftBackground(int colorId, int drawableId) {
        if (colorId != 0) {
            leftBtn.setBackgroundColor(getResources().getColor(colorId));
        } else {
            leftBtn.setBackground(ContextCompat.getDrawable(context, drawableId));
        }
    }

    public void setTitleBack(int backRes) {
        leftBtn.setImageResource(backRes);
    }

    /**
     * Replaces the finish listener set in onCreate and makes the button visible again, which
     * undoes hideTitleBack.
     */
    public void setTitleBack(View.OnClickListener onClickListener) {
        leftBtn.setOnClickListener(onClickListener);
        leftBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Writes into the toolbar's titleView instead of calling super, so the window title is not
     * changed.
     */
    @Override
    public void setTitle(@StringRes int title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitleRight(int title) {
        titleRightView.setText(title);
        titleRightView.setVisibility(View.VISIBLE);
    }

    public void setTitleRight(CharSequence title) {
        titleRightView.setText(title);
        titleRightView.setVisibility(View.VISIBLE);
    }

    /**
     * The argument goes straight to setTextColor, so it is taken as a color value, not resolved as
     * a resource.
     */
    public void setTitleRightColor(int colorId) {
        titleRightView.setTextColor(colorId);
    }

    public void setTitleRight(View.OnClickListener onClickListener) {
        titleRightView.setOnClickListener(onClickListener);
        titleRightView.setVisibility(View.VISIBLE);
    }

    public void setTitleRightIcon(int rightIcon) {
        rightBtn.setImageResource(rightIcon);
        rightBtn.setVisibility(View.VISIBLE);
    }

    public void setTitleRightIcon(View.OnClickListener onClickListener) {
        rightBtn.setOnClickListener(onClickListener);
        rightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Posted with runOnUiThread, so it can be called from a background thread.
     */
    public void showToast(@StringRes int msg) {
        runOnUiThread(() -> UiUtils.showToast(context, msg));
    }

    public void showToast(String msg) {
        runOnUiThread(() -> UiUtils.showToast(context, msg));
    }

    protected AlertDialog showAlert(String msg) {
        return AlertDialog.showDialog(context, msg);
    }

    /**
     * Shows the text that errorMap gives for errorCode, or a general failure text for a code the
     * map lacks.
     */
    protected void showMessage(SparseArray<String> errorMap, int errorCode) {
        showToast(errorMap.get(errorCode, "操作失败，请稍候重试"));
    }

    protected void show(View view) {
        UiUtils.show(view);
    }

    protected void hide(View view) {
        UiUtils.hide(view);
    }

    /**
     * Short overloads default allComplete to null and showProgress to true.
     */
    @Deprecated
    public <T> void sendRequset(Function<String, ObservableSource<T>> apiObservableFunction,
                                Consumer<T> consumer) {
        sendRequset(apiObservableFunction, consumer, null);
    }

    @Deprecated
    public <T> void sendRequset(Function<String, ObservableSource<T>> apiObservableFunction,
                                Consumer<T> consumer, CommonCallback<Void> allComplete) {
        sendRequset(apiObservableFunction, consumer, allComplete, true);
    }

    @Deprecated
    public <T> void sendRequset(Function<String, ObservableSource<T>> apiObservableFunction,
                                Consumer<T> consumer, CommonCallback<Void> allComplete, boolean showProgress) {
        // Observable.just reads the update URL right away on the calling thread. That URL is the
        // string later passed to apiObservableFunction.
        requestDisposable = Observable.just(RemoteSettingUtils.getUpdateUrl())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String s) throws Exception {
                        // The map step runs on the main thread because of the preceding observeOn,
                        // so the dialog is created there. It is stored under the function so the
                        // terminal handlers can find it.
                        if (showProgress) {
                            ProgressDialog progressDialog = showProgressDialog();
                            progressDialogStash.put(apiObservableFunction, progressDialog);
                        }
                        return s;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(apiObservableFunction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, e -> {
                    // allComplete runs on error as well as on completion, so it fires once per
                    // request whichever way the request ends.
                    if (allComplete != null) {
                        allComplete.callback(null);
                    }
                    // Cancels and drops the dialog this request showed. With showProgress false
                    // there is no entry and nothing happens.
                    if (progressDialogStash.containsKey(apiObservableFunction)) {
                        progressDialogStash.get(apiObservableFunction).cancel();
                        progressDialogStash.remove(apiObservableFunction);
                    }
                    // Writes the error to the file log, prefixed with the activity class name and
                    // tagged "RequestNetWork".
                    LogStorePrinter.getInstance().putEvent(context.getLocalClassName() + e.getMessage(), LogConst.error, "RequestNetWork");
                    // Error is printed to logcat only in debug builds.
                    if (ChickenRibsUtils.isDebug()) {
                        LogUtils.e("网络请求报错", e);
                    }
                }, () -> {
                    // The completion path mirrors the error path: callback, then dialog cleanup.
                    if (allComplete != null) {
                        allComplete.callback(null);
                    }
                    if (progressDialogStash.containsKey(apiObservableFunction)) {
                        progressDialogStash.get(apiObservableFunction).cancel();
                        progressDialogStash.remove(apiObservableFunction);
                    }
                });
    }

    /**
     * The dialog ignores back presses and outside touches, so the "取消" button is its only user
     * exit. That button runs progressDialogListener.
     */
    public ProgressDialog showProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_blue));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", progressDialogListener);
        dialog.setMessage("通信中，请稍候...");
        dialog.show();
        return dialog;
    }

    /**
     * Shows no dialog and stores no disposable, so cancelHttpRequest and onDestroy do not stop
     * this request. HttpRequestError failures are dropped silently; any other error is logged.
     */
    public <T> void sendRequsetBackground(Function<String, ObservableSource<T>> apiObservableFunction, Consumer<T> consumer) {
        Observable.just(RemoteSettingUtils.getUpdateUrl())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(apiObservableFunction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, e -> {
                    if (e instanceof HttpRequestError) {
                        return;
                    }
                    LogUtils.e("", e);
                });
    }

    public <T> Observable<HttpResponse<T>> addResponseFunction(Observable<HttpResponse<T>> observable,
                                                               ResponseFunction<T> responseFunction) {
        return addResponseFunction(observable, responseFunction, false);
    }

    public <T> Observable<HttpResponse<T>> addResponseFunction(Observable<HttpResponse<T>> observable,
                                                               ResponseFunction<T> responseFunction,
                                                               boolean newThread) {
        // With newThread true, the upstream subscribes on a fresh thread. Otherwise it keeps
        // whatever scheduler the caller's observable already uses.
        Observable<HttpResponse<T>> result = newThread ? observable.subscribeOn(Schedulers.newThread()) : observable;
        // responseFunction is applied on the main thread.
        result = result.observeOn(AndroidSchedulers.mainThread())
                .map(responseFunction);
        return result;
    }

    /**
     * Disposes only the latest sendRequset subscription; background requests are not affected.
     */
    public void cancelHttpRequest() {
        if (null != requestDisposable) {
            requestDisposable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check skips unregistering for subclasses that never called
        // registerEvent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ant.clear();
        cancelHttpRequest();
        // Dismisses dialogs still on screen so none outlives the activity window, then empties
        // both maps.
        for (ProgressDialog dialog : progressDialogStash.values()) {
            dialog.dismiss();
        }
        progressDialogStash.clear();
        for (ProgressDialog dialog : progressDialogNewStash.values()) {
            dialog.dismiss();
        }
        progressDialogNewStash.clear();
    }

    /**
     * The parameter named context is the target activity class, not a Context.
     */
    protected Intent intent(Class<? extends Activity> context) {
        return new Intent(BaseActivity.this, context);
    }

    /**
     * Button handler for showProgressDialog dialogs. It disposes the latest sendRequset
     * subscription. A disposed subscription delivers neither completion nor error, so its stash
     * entry stays until onDestroy clears the map; the dialog itself closes through the button
     * click.
     */
    DialogInterface.OnClickListener progressDialogListener = (dialog, which) -> {
        requestDisposable.dispose();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    };

    protected void registerEvent() {
        EventBus.getDefault().register(this);
    }

    protected void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public Map<String, String> header() {
        return HeaderUtils.buildHeader();
    }

    protected ParamMap newParam() {
        return new ParamMap();
    }

    /**
     * Returns null once the request has completed or failed, or when it was sent without progress.
     */
    protected ProgressDialog getCurrentProgressDialog(Function function) {
        return progressDialogStash.get(function);
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long mExitTime = 0L;

    /**
     * Double-back-to-exit. For example, a press at 10000 ms shows the toast and stores 10000. A
     * press at 12500 is 2500 ms later, which is within 3000, so the activity finishes. A press at
     * 14000 would instead show the toast again. Returns true to consume back key-down events and
     * false for any other key.
     */
    protected boolean onKeyExit(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - mExitTime) > 3000) {
                UiUtils.showToast(context, getString(R.string.exit_msg));
                mExitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Passing the same callBack twice replaces its map entry with the newer dialog.
     */
    public <T> void showProgress(CallBack<T> callBack) {
        ProgressDialog progressDialog = showNewProgressDialog(callBack);
        progressDialogNewStash.put(callBack, progressDialog);
    }

    public <T> ProgressDialog showNewProgressDialog(CallBack<T> callBack) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_blue));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Cancel disposes the CallBack's request and removes its dialog from the map.
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", (di, i) -> {
            callBack.dispose();
            removeProgress(callBack);
            SensorsDataAutoTrackHelper.trackDialog(di, i);
        });
        dialog.setMessage("通信中，请稍候...");
        dialog.show();
        return dialog;
    }

    /**
     * A callBack with no entry is ignored, so a second call does nothing.
     */
    public <T> void removeProgress(CallBack<T> callBack) {
        if (progressDialogNewStash.containsKey(callBack)) {
            progressDialogNewStash.get(callBack).cancel();
            progressDialogNewStash.remove(callBack);
        }
    }

    /**
     * Latest dialog created by processShow.
     */
    CustomProgressDialog customProgressDialog;

    /**
     * Each call cancels any earlier dialog and replaces the stored reference, so processClose
     * cancels the one still showing.
     */
    @Override
    public void processShow() {
        if (customProgressDialog != null) {
            customProgressDialog.cancel();
        }
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        customProgressDialog = dialog;
    }

    @Override
    public void processClose() {
        // Cancels the stored dialog but keeps the reference; a later processShow cancels it again
        // before replacing it.
        if (customProgressDialog != null) {
            customProgressDialog.cancel();
        }
    }
}
