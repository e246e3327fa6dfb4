/*
 * A fragment base, marked deprecated, that redeclares five of the toolbar view fields and the
 * setters that use them. It makes the back button call onBackPressedSupport instead of the
 * activity's back press. Under Java field hiding, the redeclared fields are separate from the
 * inherited ones with the same names, and the binding classes fill both sets.
 */
package com.torvitor.gardaza.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.netease.nim.uikit.R;
import com.torvitor.gardaza.utils.UiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

@Deprecated
public abstract class BaseSupportToolbarFragment extends BaseSupportFragment {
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

    /**
     * Runs from onViewCreated, after onCreateView, so it replaces the back listener that
     * onCreateView set. A subclass that overrides build must call super.build() to keep this
     * listener.
     */
    @Override
    protected void build() {

        setTitleBack((view) -> {
            onBackPressedSupport();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }


    public void setTitle(@StringRes int str) {
        titleView.setText(str);
        UiUtils.show(titleView);
    }

    public void setTitle(CharSequence str) {
        titleView.setText(str);
        UiUtils.show(titleView);
    }

    public void setTitleRight(CharSequence str) {
        titleRightView.setText(str);
        UiUtils.show(titleRightView);
    }

    public void setTitleRight(View.OnClickListener listener) {
        titleRightView.setOnClickListener(listener);
    }


    @Override
    public void hideToolbar() {
        UiUtils.hide(activityBaseToolbar);
    }

    @Override
    public void hideTitleBack() {
        UiUtils.hide(leftBtn);
    }

    @Override
    public void setTitleBack(@DrawableRes int drawable) {
        leftBtn.setImageResource(drawable);
    }

    @Override
    public void setTitleBack(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    /**
     * Methods not overridden here, such as setTitleTextRight or setTiTleRightIcon2, still act on
     * the inherited fields. Those point to the same views, because both bindings look up the same
     * ids in the same root view.
     */
    public void setTitleRightIcon(@DrawableRes int drawable) {
        rightBtn.setImageResource(drawable);
        rightBtn.setVisibility(View.VISIBLE);
    }
}
