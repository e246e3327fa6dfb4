/*
 * Binding for BaseSupportToolbarFragment. super(target, source) first fills the base class fields,
 * then this class fills the five redeclared fields from the same ids. unbind clears its own fields
 * and then calls super.unbind, so both field sets end up null.
 */
package com.torvitor.gardaza.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.netease.nim.uikit.R;

public class BaseSupportToolbarFragment_ViewBinding extends BaseSupportFragment_ViewBinding {
    private BaseSupportToolbarFragment target;

    public BaseSupportToolbarFragment_ViewBinding(BaseSupportToolbarFragment target, View source) {
        super(target, source);

        this.target = target;

        target.activityBaseToolbar = Utils.findRequiredViewAsType(source, R.id.activity_base_toolbar, "field 'activityBaseToolbar'", Toolbar.class);
        target.leftBtn = Utils.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", ImageView.class);
        target.rightBtn = Utils.findRequiredViewAsType(source, R.id.icon_right, "field 'rightBtn'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
        target.titleRightView = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.title_right, "field 'titleRightView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseSupportToolbarFragment target = this.target;
        // As in the base binding, a second call throws. The check runs before super.unbind, so
        // only the first call reaches the base binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.activityBaseToolbar = null;
        target.leftBtn = null;
        target.rightBtn = null;
        target.titleView = null;
        target.titleRightView = null;
        super.unbind();
    }
}
