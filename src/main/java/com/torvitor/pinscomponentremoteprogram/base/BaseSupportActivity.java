/*
 * Base activity for the fragment-based screens. It wraps the base context with RemoteLanguage
 * before creation. onCreate locks portrait, sets resize soft-input mode, installs a container
 * layout and then calls the subclass build() hook, which normally loads a root fragment into
 * R.id.container. A per-activity ParamMap acts as local data that fragments read and write through
 * their hosting activity. The class also implements the ProcessIndicator progress dialog, forwards
 * activity results to top-level fragments, and on destroy unregisters from the default EventBus
 * and clears ant.
 */
package com.torvitor.pinscomponentremoteprogram.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.base.ProcessIndicator;
import com.torvitor.base_net.network.Ant;
import com.torvitor.base_net.network.ParamMap;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteLanguage;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseSupportActivity extends SupportActivity implements ProcessIndicator{

    /**
     * Set to this in onCreate, so it is null before then; processShow builds its dialog from it.
     */
    protected BaseSupportActivity context;
    protected abstract void build();

    /**
     * Built by the field initializer during construction, before onCreate, with this activity
     * passed in.
     */
    protected Ant ant = Ant.build(this);

    final ParamMap paramMap = new ParamMap();



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any resources are read, makes the activity's strings and layouts
        // resolve through the context RemoteLanguage returns.
        super.attachBaseContext(RemoteLanguage.wrapContext(newBase));
    }

    /*
     **初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // build() must come after this call so that R.id.container exists when a subclass loads
        // its root fragment.
        super.setContentView(R.layout.activity_base_container_new);
        build();

    }



    /*
     **设置本地数据方法
     */
    protected void setLocalData(String key, Object value) {
        paramMap.put(key, value);
    }

    /*
     **获取本地数据方法
     */
    protected <T> T getLocalData(String key) {
        // Unchecked cast: a wrong T surfaces as a ClassCastException at the caller's assignment,
        // not here.
        return (T) paramMap.get(key);
    }

    protected ParamMap getLocalData(){return paramMap;}

    /*
     **清空本地数据方法
     */
    protected void clearLocalData(){paramMap.clear();}

    /*
    设置主fragment容器
     */
    protected void loadRootFragment(ISupportFragment destination) {
        loadRootFragment(R.id.container,destination);
    }

    /*
     **注销EventBus并清理网络请求
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The isRegistered check lets subclasses that never registered skip unregister.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        ant.clear();
    }

    ProgressDialog progressDialog;

    /***
     * 网络等待进度条
     */
    @Override
    public void processShow() {
        // Cancelling the previous dialog first keeps at most one progress dialog on screen when
        // processShow is called repeatedly.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        ProgressDialog processDialog = new ProgressDialog(context);
        processDialog.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_blue));
        // Back presses and outside taps cannot close it, leaving the Cancel button or processClose
        // as the ways to dismiss it.
        processDialog.setCancelable(false);
        processDialog.setCanceledOnTouchOutside(false);
        processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> {SensorsDataAutoTrackHelper.trackDialog(dialog, which);});
        processDialog.setMessage(getString(R.string.tip_communicating_please_wait));
        processDialog.show();
        progressDialog = processDialog;
    }

    @Override
    public void processClose() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    //将结果分发给所有子fragment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each fragment in the activity's manager gets the same requestCode, resultCode and data;
        // nested fragments are reached only through BaseSupportFragment's own forwarding.
        if(getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0){
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        //默认使用横向动画
        return new DefaultHorizontalAnimator();
    }
}
