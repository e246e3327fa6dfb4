/*
 * Fills BaseActivity's eight protected toolbar fields from a view tree and clears them again on
 * unbind.
 */
package com.torvitor.gardaza.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.nim.uikit.R;

/**
 * Binds the BaseActivity toolbar views. Ids come from the uikit R unless qualified with the
 * gardaza R. Every lookup is required and throws if the view is missing, so activity_base must
 * contain all eight views.
 */
public class BaseActivity_ViewBinding implements Unbinder {
    private BaseActivity target;

    @UiThread
    public BaseActivity_ViewBinding(BaseActivity target) {
        // Searches the whole decor view, so views from the base frame and from the subclass
        // content are both found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this.target = target;

        // The quoted field name is used in the exception message when a view is missing or has the
        // wrong type.
        target.activityBaseToolbar = Utils.findRequiredViewAsType(source, R.id.activity_base_toolbar, "field 'activityBaseToolbar'", Toolbar.class);
        target.leftBtn = Utils.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", ImageView.class);
        target.rightBtn = Utils.findRequiredViewAsType(source, R.id.icon_right, "field 'rightBtn'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
        target.titleRightView = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.title_right, "field 'titleRightView'", TextView.class);
        target.iconRight2 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.icon_right_2, "field 'iconRight2'", ImageView.class);
        target.linearIcon = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.linear_icon, "field 'linearIcon'", LinearLayout.class);
        target.textIcon = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.text_icon, "field 'textIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        BaseActivity target = this.target;
        // Unbinding is allowed once; a second call throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first is what lets a repeated unbind be detected.
        this.target = null;

        // After unbind, the activity no longer holds references to these views.
        target.activityBaseToolbar = null;
        target.leftBtn = null;
        target.rightBtn = null;
        target.titleView = null;
        target.titleRightView = null;
        target.iconRight2 = null;
        target.linearIcon = null;
        target.textIcon = null;
    }
}
