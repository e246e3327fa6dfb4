/*
 * First step of binding a patient control device: the user picks one of three controller cards,
 * and each pick opens BindControllerActivity2 with that code as controller_type. An optional
 * target activity class arrives as the P_SKIP_CLASS extra. The skip button and the first link in
 * the no-bind text jump to that class. A static weak reference to the latest instance lets later
 * steps close this screen through finishActivity without keeping it in memory.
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

/**
 * 功能描述：功能描述：绑定-控制器-1
 */
public class BindControllerActivity1 extends BaseActivity {
    public static final String P_SKIP_CLASS = "P_SKIP_CLASS";
    /**
     * Weak, so the static field does not stop a finished activity from being collected; it is
     * reassigned on each build, so it points at the newest instance.
     */
    private static WeakReference<BindControllerActivity1> mActivityRef = null;

    @BindView(R.id.controller_701)
    ConstraintLayout controller701;
    @BindView(R.id.controller_802)
    ConstraintLayout controller802;
    @BindView(R.id.controller_702)
    ConstraintLayout controller702;

    @BindView(R.id.btn_skip)
    TextView skipBtn;
    @BindView(R.id.tv_no_bind)
    AutoLinkStyleTextView tvNoBind;

    private Class<Activity> targetClass;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_controller_1;
    }

    @Override
    protected void build() {
        mActivityRef = new WeakReference<>(this);

        setTitle("绑定患者控制设备");

        setTitleBack(R.mipmap.icon_cancel);
        // Null when the screen was opened without the P_SKIP_CLASS extra.
        targetClass = (Class<Activity>) getIntent().getSerializableExtra(P_SKIP_CLASS);

        tvNoBind.setOnClickCallBack(new AutoLinkStyleTextView.ClickCallBack() {
            @Override
            public void onClick(int pos) {
                // Only the first link, at index 0, reacts: it jumps to the target class when one
                // was given, and finishes this screen in either case.
                if (pos == 0) {
                    if (targetClass != null) {
                        ComponentUtils.jumpActivity(context, targetClass);
                    }
                    finish();
                }
            }
        });
    }

    @OnClick(R.id.controller_701)
    protected void click701() {
        ComponentUtils.openActivity(context, BindControllerActivity2.class,
                "controller_type", 701);
    }

    @OnClick(R.id.controller_802)
    protected void click802() {
        ComponentUtils.openActivity(context, BindControllerActivity2.class,
                "controller_type", 802);
    }

    @OnClick(R.id.controller_702)
    protected void click702() {
        ComponentUtils.openActivity(context, BindControllerActivity2.class,
                "controller_type", 702);
    }

    @OnClick(R.id.btn_skip)
    protected void clickSkip() {
        // Unlike the no-bind link, this jump leaves the screen open.
        ComponentUtils.jumpActivity(context, targetClass);
    }

    public static void finishActivity() {
        if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().finish();
        }
    }

    /**
     * A Class object is Serializable, so it can travel as an intent extra; opening goes through
     * openActivityOnLogin.
     */
    public static void startWithSkip(Context context, Class<? extends Activity> targetClass) {
        Intent intent = new Intent(context, BindControllerActivity1.class);
        intent.putExtra(P_SKIP_CLASS, targetClass);
        ComponentUtils.openActivityOnLogin(context, intent);
    }
}
