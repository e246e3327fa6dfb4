/*
 * ButterKnife view binding for BaseSupportFragment. The constructor finds each toolbar view by id
 * in source and stores it in the matching fragment field, and unbind sets those fields back to
 * null. The ids come from two R classes, the uikit one and the app's own. Each binding object can
 * be unbound only once.
 */
package com.torvitor.gardaza.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.nim.uikit.R;

public class BaseSupportFragment_ViewBinding implements Unbinder {
    private BaseSupportFragment target;

    public BaseSupportFragment_ViewBinding(BaseSupportFragment target, View source) {
        this.target = target;
        // Each findRequiredViewAsType call throws an exception naming the field when the id is
        // missing from source or the view is of another class, so the shell layout must contain
        // all eight ids.
        target.activityBaseToolbar = Utils.findRequiredViewAsType(source, R.id.activity_base_toolbar, "field 'activityBaseToolbar'", Toolbar.class);
        target.leftBtn = Utils.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", ImageView.class);
        target.rightBtn = Utils.findRequiredViewAsType(source, R.id.icon_right, "field 'rightBtn'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
        target.titleRightView = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.title_right, "field 'titleRightView'", TextView.class);
        target.textIcon = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.text_icon, "field 'textIcon'", ImageView.class);
        target.iconRight2 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.icon_right_2, "field 'iconRight2'", ImageView.class);
        target.linearIcon = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linear_icon, "field 'linearIcon'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseSupportFragment target = this.target;
        // target is cleared before the fields, so a second unbind throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.activityBaseToolbar = null;
        target.leftBtn = null;
        target.rightBtn = null;
        target.titleView = null;
        target.titleRightView = null;
        target.textIcon = null;
        target.iconRight2 = null;
        target.linearIcon = null;
    }
}
