/*
 * ButterKnife binder for CommonBarLayout that looks up its four child views in a source view and
 * clears them again on unbind.
 */
package com.torvitor.gardaza.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lihang.R;

public class CommonBarLayout_ViewBinding implements Unbinder {
    private CommonBarLayout target;

    public CommonBarLayout_ViewBinding(CommonBarLayout target) {
        // The target itself serves as the view root that is searched.
        this(target, target);
    }

    public CommonBarLayout_ViewBinding(CommonBarLayout target, View source) {
        // findRequiredViewAsType throws when an id is missing or the view has another type, so a
        // layout lacking any of these ids fails at construction.
        this.target = target;

        // text comes from com.lihang.R, matching the class annotation. The other views use
        // com.torvitor.gardaza.R.
        target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
        target.textView2 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.text2, "field 'textView2'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.icon, "field 'imageView'", ImageView.class);
        target.imageView2 = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.icon2, "field 'imageView2'", ImageView.class);
    }

    @Override
    public void unbind() {
        CommonBarLayout target = this.target;
        // A second unbind throws because the target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
        target.textView2 = null;
        target.imageView = null;
        target.imageView2 = null;
    }
}
