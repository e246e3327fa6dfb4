/*
 * Base fragment that wraps each screen's layout in a shared title-bar shell. onCreateView inflates
 * activity_base_new, inflates getLayoutId() into its content_layout, finds the title views and
 * wires the left button to the activity's back press; onViewCreated then calls the subclass
 * build() and sets hasBuild. The title helpers act on those views, so they work only after
 * onCreateView. The local-data helpers delegate to the hosting BaseSupportActivity's ParamMap, so
 * all fragments in one activity share it.
 */
package com.torvitor.pinscomponentremoteprogram.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.view.AlertDialog;
import com.torvitor.base_net.network.Ant;
import com.torvitor.base_net.network.ParamMap;
import com.torvitor.base_ui.utils.UiUtilsKt;
import com.torvitor.pinscomponentremoteprogram.utils.ThirdPartyUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.Serializable;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public abstract class BaseSupportFragment extends SupportFragment implements Serializable {

    /**
     * Cast from getActivity() in onCreateView, so the hosting activity must be a
     * BaseSupportActivity or a ClassCastException is thrown there.
     */
    protected BaseSupportActivity context;
    /**
     * False until build() has returned in onViewCreated; nothing here sets it back to false.
     */
    protected boolean hasBuild;
    protected Ant ant;
    protected abstract void build();

    protected abstract int getLayoutId();

    protected ViewGroup contentView;
    protected View rootView;
    protected LayoutInflater layoutInflater;

    /**
     * Not assigned in this class; hideToolbar and setToolbarBackground need it set first.
     */
    protected Toolbar activityBaseToolbar;

    protected ImageView leftBtn;
    protected ImageView rightBtn;
    protected TextView titleView;
    protected TextView titleRightView;
    protected Toolbar mTitleToolBar;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        context = (BaseSupportActivity) getActivity();
        // A new ant is built on every view creation, from the activity rather than the fragment.
        ant = Ant.build(context);
        rootView = inflater.inflate(R.layout.activity_base_new,container,false);
        contentView = rootView.findViewById(R.id.content_layout);
        // A zero id means there is no body layout, so the shell is returned with an empty content
        // area.
        if(getLayoutId() != 0){
            // Passing contentView as the root attaches the body directly inside content_layout.
            LayoutInflater.from(context).inflate(getLayoutId(),contentView);
        }

        leftBtn = (ImageView) rootView.findViewById(R.id.mLeftImg);
        rightBtn = (ImageView) rootView.findViewById(R.id.mTitleRightImg);
        titleView = (TextView) rootView.findViewById(R.id.mTitleTv);
        titleRightView = (TextView) rootView.findViewById(R.id.mTitleRightTv);
        mTitleToolBar = (Toolbar) rootView.findViewById(R.id.mTitleToolBar);

        // This is the default back action; calling setTitleBack with another listener, for example
        // in build() which runs later, replaces it.
        setTitleBack(view -> {
            context.onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        build();
        hasBuild = true;
    }

    public void setStatusBarBgColor(@ColorRes int color) {
        // The color is applied only on API 23 (M) and above; on older devices the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getWindow().setStatusBarColor(ContextCompat.getColor(context, color));
        }
    }

    public void hideToolbar() {
        UiUtilsKt.hide(activityBaseToolbar);
    }

    public void setToolbarBackground(@ColorRes int color) {
        activityBaseToolbar.setBackgroundColor(getResources().getColor(color));
    }

    public void setTitleLeftBackground(@ColorRes int color,@DrawableRes int drawable) {
        // A non-zero color wins and drawable is ignored; for example (0, R.drawable.x) sets that
        // drawable as the background instead.
        if(color != 0) {
            leftBtn.setBackgroundColor(getResources().getColor(color));//设置左图标的背景颜色
        }else {
            leftBtn.setBackground(ContextCompat.getDrawable(context,drawable));
        }
    }

    public void setTitleTv(int id) {
        titleView.setText(id);
        UiUtilsKt.show(titleView);
    }

    public void setTitleTv(CharSequence mTitle) {
        titleView.setText(mTitle);
        UiUtilsKt.show(titleView);
    }

    public void hideTitleBack() {
        UiUtilsKt.hide(leftBtn);
    }

    public void setTitleBack(int imgId) {
        leftBtn.setImageResource(imgId);
    }

    public void setTitleBack(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setTitleIconRight(int imgId) {
        rightBtn.setImageResource(imgId);
        rightBtn.setVisibility(View.VISIBLE);
    }

    public void hideTitleRight() {
        UiUtilsKt.hide(titleRightView);
    }

    public void setTitleRightClickable(boolean clickable) {
        // This also makes the right text visible, so passing false leaves it shown but not
        // clickable.
        titleRightView.setClickable(clickable);
        UiUtilsKt.show(titleRightView);
    }

    //设置右侧文字颜色
    public void setTitleTextColorRight(int color) {
        // color is a color resource id resolved through getResources(), not an ARGB value.
        titleRightView.setTextColor(getResources().getColor(color));
    }

    public void setTitleIconRightListener(View.OnClickListener clickListener) {
        rightBtn.setOnClickListener(clickListener);
    }

    public void setTitleTextRight(int id) {
        titleRightView.setText(id);
        UiUtilsKt.show(titleRightView);
    }

    public void setTitleTextRight(CharSequence mTitle) {
        titleRightView.setText(mTitle);
        UiUtilsKt.show(titleRightView);
    }

    /**
     * Sets only the click listener; text and visibility come from the other setTitleTextRight
     * overloads.
     */
    public void setTitleTextRight(View.OnClickListener clickListener) {
        titleRightView.setOnClickListener(clickListener);
    }

    public void finishActivity() {
        context.finish();
    }

    public void showToast(int id) {
        // Posting through runOnUiThread lets these helpers be called from background threads, but
        // context must already be set by onCreateView.
        context.runOnUiThread(() -> UiUtilsKt.showToast(context, id));
    }

    public void showToast(String msg) {
        context.runOnUiThread(() -> UiUtilsKt.showToast(context, msg));
    }

    protected void showAlert(String msg) {
        context.runOnUiThread(() -> AlertDialog.showDialog(context, msg));
    }


    protected ParamMap newParam() {
        return new ParamMap();
    }

    /*
     **设置本地数据方法，向Activity
     */
    protected void setLocalData(String key, java.io.Serializable value) {
        context.setLocalData(key, value);
    }

    /*
     **获取本地数据方法，向Activity
     */
    protected <T> T getLocalData(String key) {
        // Same unchecked cast as in the activity; the value may have been stored by another
        // fragment in the same activity.
        return (T) context.getLocalData(key);
    }

    protected ParamMap getLocalData(){
        return context.getLocalData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView, each time this fragment's view is torn down.
        ThirdPartyUtils.unRegisterEvent(this);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        //默认使用横向动画
        return new DefaultHorizontalAnimator();
    }

    //将结果分发给所有子fragment
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called here; results go only to this fragment's child fragments, which
        // carries a result from the activity down through nested levels.
        if(getChildFragmentManager().getFragments() != null && getChildFragmentManager().getFragments().size() > 0){
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode,resultCode,data);
            }
        }
    }
}
