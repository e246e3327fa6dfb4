/*
 * Connects PayInfoActivity's view fields and click handlers to views found under a root view, and
 * undoes this in unbind. The one-argument constructor uses the window's decor view as that root.
 * Both payment rows call onPayMethodClick with the tapped view, and the pay button calls
 * onPayClick, each through a DebouncingOnClickListener. unbind clears the target first, so a
 * second call throws, then nulls every bound field and removes the three listeners before the base
 * class unbinds.
 */
package com.torvitor.gardaza.component.pay;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

/**
 * 支付信息页
 */

public class PayInfoActivity_ViewBinding extends BaseActivity_ViewBinding {

    /**
     * Kept apart from the target's fields so unbind can still remove listeners after those fields
     * are nulled.
     */
    private View weixinClickView;
    private View zhifubaoClickView;
    private View payClickView;
    private PayInfoActivity target;

    @UiThread
    public PayInfoActivity_ViewBinding(PayInfoActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public PayInfoActivity_ViewBinding(PayInfoActivity target, View source) {
        // The base binding runs first, so base-class views are bound before these.
        super(target, source);

        this.target = target;

        // Throws when the id is missing or the view has another type, naming the field in the
        // message.
        target.tvPromptTimeLimit = Utils.findRequiredViewAsType(source, R.id.tv_prompt_time_limit, "field 'tvPromptTimeLimit'", TextView.class);
        target.llMoney = Utils.findRequiredViewAsType(source, R.id.ll_money, "field 'llMoney'", LinearLayout.class);
        // Lookup and cast are split because the same view also gets a click listener below.
        View view = Utils.findRequiredView(source, R.id.ll_weixin, "field 'llWeixin' and method 'onPayMethodClick'");
        target.llWeixin = Utils.castView(view, R.id.ll_weixin, "field 'llWeixin'", LinearLayout.class);
        weixinClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The tapped view is passed on so onPayMethodClick can tell the rows apart by id.
                target.onPayMethodClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_zhifubao, "field 'llZhifubao' and method 'onPayMethodClick'");
        target.llZhifubao = Utils.castView(view, R.id.ll_zhifubao, "field 'llZhifubao'", LinearLayout.class);
        zhifubaoClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPayMethodClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_pay, "field 'tvPay' and method 'onPayClick'");
        target.tvPay = Utils.castView(view, R.id.tv_pay, "field 'tvPay'", TextView.class);
        payClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // onPayClick takes no argument, so the tapped view is dropped.
                target.onPayClick();
            }
        });

        target.cbWeiXin = Utils.findRequiredViewAsType(source, R.id.cb_weixin, "field 'cbWeiXin'", CheckBox.class);
        target.cbZhiFuBao = Utils.findRequiredViewAsType(source, R.id.cb_zhifubao, "field 'cbZhiFuBao'", CheckBox.class);
        target.moduleName = Utils.findRequiredViewAsType(source, R.id.module_name, "field 'moduleName'", TextView.class);
        target.tvPayMoney = Utils.findRequiredViewAsType(source, R.id.tv_pay_money, "field 'tvPayMoney'", TextView.class);
        target.tvDoctorName = Utils.findRequiredViewAsType(source, R.id.tv_doctor_name, "field 'tvDoctorName'", TextView.class);
        target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Nulling target before clearing makes a repeated unbind fail fast instead of touching
        // cleared views.
        PayInfoActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvPromptTimeLimit = null;
        target.llMoney = null;
        target.llWeixin = null;
        target.llZhifubao = null;
        target.tvPay = null;
        target.cbWeiXin = null;
        target.cbZhiFuBao = null;
        target.moduleName = null;
        target.tvPayMoney = null;
        target.tvDoctorName = null;
        target.tvMoney = null;

        // Removing listeners stops clicks from reaching an activity whose fields are already null.
        weixinClickView.setOnClickListener(null);
        weixinClickView = null;

        zhifubaoClickView.setOnClickListener(null);
        zhifubaoClickView = null;

        payClickView.setOnClickListener(null);
        payClickView = null;

        super.unbind();
    }
}
