package com.torvitor.gardaza.view.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.view.ClearableEditText;

/**
 * Binds the views of dialog_input for InputDialog.
 */
public class InputDialog_ViewBinding implements Unbinder {
    private InputDialog target;

    public InputDialog_ViewBinding(InputDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public InputDialog_ViewBinding(InputDialog target, View source) {
        this.target = target;

        target.contentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentView'", EditText.class);
        target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", TextView.class);
        target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
        target.content1 = Utils.findRequiredViewAsType(source, R.id.content1, "field 'content1'", ClearableEditText.class);
        target.titleView1 = Utils.findRequiredViewAsType(source, R.id.titleView1, "field 'titleView1'", TextView.class);
    }

    @Override
    public void unbind() {
        InputDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentView = null;
        target.btnOk = null;
        target.btnCancel = null;
        target.titleView = null;
        target.content1 = null;
        target.titleView1 = null;
    }
}
