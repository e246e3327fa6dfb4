/*
 * Base activity for fragment screens. It fixes portrait orientation, resizes the layout when the
 * keyboard opens, installs a container layout and then runs the subclass build step. It also owns
 * a key-value store that BaseSupportFragment children reach through their local-data methods, and
 * one progress dialog driven by processShow and processClose. It forwards activity results to its
 * fragments, and on destroy it drops its EventBus registration and clears ant.
 */
package com.torvitor.gardaza.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torvitor.network.Ant;
import com.torvitor.network.ProcessIndicator;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.http.ParamMap;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseSupportActivity extends SupportActivity implements ProcessIndicator {
    /**
     * Shared by this activity and, through delegation, every BaseSupportFragment it hosts. Entries
     * last as long as this activity instance unless clearLocalData is called.
     */
    final ParamMap paramMap = new ParamMap();
    ProgressDialog progressDialog;
    protected BaseSupportActivity context;
    protected Ant ant = Ant.build(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //键盘弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // build runs last, after context, orientation, window mode and the base content view are
        // set, so subclass code in build can rely on all of them.
        super.setContentView(R.layout.activity_base_container);
        build();
    }

    protected abstract void build();

    protected void setLocalData(String k, Object v) {
        paramMap.put(k, v);
    }

    /**
     * The cast is unchecked: asking for the wrong type fails only where the caller uses the
     * result, with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getLocalData(String k) {
        return (T) paramMap.get(k);
    }

    protected ParamMap getLocalData() {
        return paramMap;
    }

    protected void clearLocalData() {
        paramMap.clear();
    }

    protected void loadRootFragment(ISupportFragment f) {
        loadRootFragment(R.id.container, f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ant.clear();
    }

    @Override
    public void processShow() {
        // Each call creates a new dialog and cancels any earlier one, so only the latest one is
        // kept in progressDialog and processClose cancels that one.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        ProgressDialog pd = new ProgressDialog(context);   //创建ProgressDialog对象
        pd.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_blue));
        // 设置ProgressDialog 是否可以按退回按键取消
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        // 设置ProgressDialog 的一个Button
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (dialog, which) -> {
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        pd.setMessage("通信中，请稍候...");
        pd.show();
        progressDialog = pd;
    }

    @Override
    public void processClose() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to every fragment in the support fragment manager, so fragments see
        // results for requests started by the activity. The checks skip the loop when there are no
        // fragments.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }
}
