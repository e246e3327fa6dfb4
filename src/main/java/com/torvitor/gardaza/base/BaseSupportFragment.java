/*
 * Wraps each subclass layout in a shared shell with a toolbar, and offers setters for its title,
 * back button and right-side text and icons. onCreateView inflates the shell, puts the getLayoutId
 * layout inside content_layout, binds the toolbar views with ButterKnife and makes the back button
 * call the activity's onBackPressed. onViewCreated then runs the subclass build. The host must be
 * a BaseSupportActivity, since toasts, alerts, finishing and the local data store all go through
 * it. View fields are usable only between onCreateView and onDestroyView, which unbinds them.
 */
package com.torvitor.gardaza.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.netease.nim.uikit.R;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Ant;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.Serializable;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public abstract class BaseSupportFragment extends SupportFragment implements Serializable {
    protected View rootView;
    protected ViewGroup contentView;
    protected LayoutInflater layoutInflater;
    protected BaseSupportActivity context;

    protected boolean hasBuild;
    protected Ant ant;
    /**
     * Both are read once, when the fragment object is constructed, so userId keeps the value
     * stored at that moment even if the stored value changes later.
     */
    protected ApiService apiService = RetrofitTools.createApi(ApiService.class);
    protected String userId = SpTools.getString("KEY_USER_ID");

    protected Unbinder unbinder;
    @BindView(R.id.activity_base_toolbar)
    protected Toolbar activityBaseToolbar;
    @BindView(R.id.left_btn)
    protected ImageView leftBtn;
    @BindView(R.id.icon_right)
    protected ImageView rightBtn;

    @BindView(com.torvitor.gardaza.R.id.title_right)
    protected TextView titleRightView;

    @BindView(R.id.title_view)
    protected TextView titleView;
    @BindView(com.torvitor.gardaza.R.id.text_icon)
    protected ImageView textIcon;

    @BindView(com.torvitor.gardaza.R.id.icon_right_2)
    protected ImageView iconRight2;
    @BindView(com.torvitor.gardaza.R.id.linear_icon)
    protected LinearLayout linearIcon;

    protected abstract void build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        context = (BaseSupportActivity) getActivity();
        ant = Ant.build(context);

        rootView = inflater.inflate(com.torvitor.gardaza.R.layout.activity_base, container, false);
        contentView = rootView.findViewById(com.torvitor.gardaza.R.id.content_layout);
        // A layout id of 0 means there is no subclass layout, so content_layout stays empty.
        // Otherwise, inflating with a root attaches the new views directly into contentView.
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), contentView);
        }

        // Binding must come before setTitleBack, because leftBtn is null until ButterKnife fills
        // it. The binding is looked up for the runtime class, so a subclass with its own binding
        // class gets that one.
        unbinder = ButterKnife.bind(this, rootView);
        setTitleBack((view) -> {
            context.onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hasBuild becomes true only after build returns, so other code can tell whether subclass
        // setup has run. An exception inside build leaves it false.
        build();
        hasBuild = true;
    }


    public void setStatusBarBgColor(@ColorRes int color) {
        // On versions below Android 6.0 (API 23) the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getWindow().setStatusBarColor(ContextCompat.getColor(context, color));
        }
    }

    public void hideToolbar() {
        UiUtils.hide(activityBaseToolbar);
    }

    public void setToolbarBackground(@ColorRes int color) {
        activityBaseToolbar.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * 设置左边图标背景
     */
    public void setTitleLeftBackground(@ColorRes int color, @DrawableRes int drawableRes) {
        // A non-zero color wins and drawableRes is then ignored. Pass color 0 to use the drawable
        // instead.
        if (color != 0) {
            leftBtn.setBackgroundColor(getResources().getColor(color));
        } else {
            leftBtn.setBackground(ContextCompat.getDrawable(context, drawableRes));
        }
    }

    public void setTitle(@StringRes int str) {
        titleView.setText(str);
        UiUtils.show(titleView);
    }

    public void setTitle(CharSequence str) {
        titleView.setText(str);
        UiUtils.show(titleView);
    }

    public void setTextIcon(int resId) {
        textIcon.setImageResource(resId);
        UiUtils.show(textIcon);
    }

    public void hideTitleBack() {
        UiUtils.hide(leftBtn);
    }

    public void setTitleBack(@DrawableRes int drawable) {
        leftBtn.setImageResource(drawable);
    }

    public void setTitleBack(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setTitleIconRight(@DrawableRes int drawable) {
        rightBtn.setImageResource(drawable);
        rightBtn.setVisibility(View.VISIBLE);
    }

    public void hideTitleRight() {
        UiUtils.hide(titleRightView);
    }

    /**
     * Also makes the right text visible, even when clickable is false.
     */
    public void setTitleRightClickable(boolean clickable) {
        titleRightView.setClickable(clickable);
        UiUtils.show(titleRightView);
    }

    public void setTitleTextColorRight(@ColorRes int color) {
        titleRightView.setTextColor(getResources().getColor(color));
    }

    public void setTitleIconRightListener(View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setTitleTextRight(@StringRes int str) {
        titleRightView.setText(str);
        UiUtils.show(titleRightView);
    }

    public void setTitleTextRight(CharSequence str) {
        titleRightView.setText(str);
        UiUtils.show(titleRightView);
    }

    public void setTitleTextRight(View.OnClickListener listener) {
        titleRightView.setOnClickListener(listener);
    }

    /**
     * The image goes on iconRight2, but visibility and the click listener
     * (setTitleRightIconListener2) act on its container, linearIcon.
     */
    public void setTiTleRightIcon2(@DrawableRes int drawable) {
        iconRight2.setImageResource(drawable);
        linearIcon.setVisibility(View.VISIBLE);
    }

    public void hideTitleIconRight2() {
        UiUtils.hide(linearIcon);
    }

    public void setTitleRightIconListener2(View.OnClickListener listener) {
        linearIcon.setOnClickListener(listener);
    }


    public void finishActivity() {
        context.finish();
    }

    /**
     * Posted with runOnUiThread, so these helpers may be called from background threads. They need
     * context, which is set only in onCreateView.
     */
    public void showToast(@StringRes int res) {
        context.runOnUiThread(() -> UiUtils.showToast(context, res));
    }

    public void showToast(String res) {
        context.runOnUiThread(() -> UiUtils.showToast(context, res));
    }

    protected void showAlert(String msg) {
        context.runOnUiThread(() -> AlertDialog.showDialog(context, msg));
    }

    protected abstract int getLayoutId();

    protected ParamMap newParam() {
        return new ParamMap();
    }

    /**
     * Values go into the host activity's paramMap, so every fragment of that activity sees them
     * and they outlive this fragment while the activity lives. Only Serializable values are
     * accepted here, although the activity's own store takes any object.
     */
    protected void setLocalData(String k, Serializable v) {
        context.setLocalData(k, v);
    }

    protected <T> T getLocalData(String k) {
        return context.getLocalData(k);
    }

    protected ParamMap getLocalData() {
        return context.getLocalData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the view fields are null, so a toolbar setter called after this point
        // throws NullPointerException.
        ThirdPartyUtils.unRegisterEvent(this);
        unbinder.unbind();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does not call super. It passes the result only to child fragments, mirroring how the
        // activity passes results to its top-level fragments.
        if (getChildFragmentManager().getFragments() != null && getChildFragmentManager().getFragments().size() > 0) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
