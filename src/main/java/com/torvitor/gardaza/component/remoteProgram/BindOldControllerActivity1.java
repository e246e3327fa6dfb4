/*
 * First screen of the controller-binding flow. Tapping one of three controller tiles opens
 * BindOldControllerActivity2 with "controller_type" set to 701, 802 or 702. The class to skip to
 * arrives as the P_SKIP_CLASS extra, which startWithSkip puts on the intent. The skip button jumps
 * to that class, and the tvNoBind link jumps there when it is non-null and then finishes. A static
 * weak reference to the last built instance lets finishActivity close this screen from elsewhere.
 */
package com.torvitor.gardaza.component.remoteProgram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.view.AutoLinkStyleTextView;

import java.lang.ref.WeakReference;

public class BindOldControllerActivity1 extends BaseActivity {
    public static final String P_SKIP_CLASS = "P_SKIP_CLASS";
    @BindView(R.id.controller_701)
    ConstraintLayout controller701;
    @BindView(R.id.controller_802)
    ConstraintLayout controller802;
    @BindView(R.id.controller_702)
    ConstraintLayout controller702;
    @BindView(R.id.tv_skip)
    TextView skipBtn;

    /**
     * Read in build from the P_SKIP_CLASS extra; it is null when the activity was started without
     * that extra.
     */
    private Class<Activity> targetClass;
    @BindView(R.id.tv_no_bind)
    AutoLinkStyleTextView tvNoBind;
    /**
     * Weak, so the static field does not keep a finished activity alive. Each build overwrites it
     * with the newest instance.
     */
    private static WeakReference<BindOldControllerActivity1> mActivityRef;

    @Override
    protected void build() {
        mActivityRef = new WeakReference<BindOldControllerActivity1>(this);
        setTitle("绑定患者控制设备");
        setTitleBack(R.mipmap.icon_cancel);
        targetClass = (Class<Activity>) getIntent().getSerializableExtra(P_SKIP_CLASS);

        tvNoBind.setOnClickCallBack(new AutoLinkStyleTextView.ClickCallBack() {
            @Override
            public void onClick(int position) {
                // Only the link at position 0 reacts; clicks on other positions do nothing.
                if( position ==0) {
                    if(targetClass != null){
                        ComponentUtils.jumpActivity(context, targetClass);
                    }
                    finish();
                }
            }
        });
    }

    @OnClick(R.id.controller_701)
    protected void click701(){
        ComponentUtils.openActivity(context, BindOldControllerActivity2.class, "controller_type", 701);
    }
    @OnClick(R.id.controller_802)
    protected void click802(){
        ComponentUtils.openActivity(context, BindOldControllerActivity2.class, "controller_type", 802);
    }
    @OnClick(R.id.controller_702)
    protected void click702(){
        ComponentUtils.openActivity(context, BindOldControllerActivity2.class, "controller_type", 702);
    }
    @OnClick(R.id.tv_skip)
    protected void clickSkip(){
        ComponentUtils.jumpActivity(context, targetClass);
    }

    /**
     * Does nothing when no instance has been built yet or the last one has already been collected.
     */
    public static void finishActivity() {
        if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().finish();
        }
    }

    /**
     * A Class object is Serializable, so it can travel as an intent extra and be read back in
     * build with getSerializableExtra.
     */
    public static void startWithSkip(Context context, Class<? extends Activity> targetClass) {
        Intent intent = new Intent(context, BindOldControllerActivity1.class);
        intent.putExtra(P_SKIP_CLASS, targetClass);
        ComponentUtils.openActivityOnLogin(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_old_bind_controller_1;
    }
}
