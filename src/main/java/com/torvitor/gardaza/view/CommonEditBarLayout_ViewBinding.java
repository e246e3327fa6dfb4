package com.torvitor.gardaza.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

/**
 * Binds the views of view_common_editbar for CommonEditBarLayout.
 */
public class CommonEditBarLayout_ViewBinding implements Unbinder {
    private CommonEditBarLayout target;

    public CommonEditBarLayout_ViewBinding(CommonEditBarLayout target) {
        this(target, target);
    }

    public CommonEditBarLayout_ViewBinding(CommonEditBarLayout target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, com.lihang.R.id.text, "field 'textView'", TextView.class);
        target.textUnit = Utils.findRequiredViewAsType(source, R.id.textUnit, "field 'textUnit'", TextView.class);
        target.edittext = Utils.findRequiredViewAsType(source, R.id.edittext, "field 'edittext'", EditText.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        CommonEditBarLayout target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
        target.textUnit = null;
        target.edittext = null;
        target.imageView = null;
    }
}
