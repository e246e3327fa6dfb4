/*
 * Connects the dialog's views and click handlers to its fields once the layout exists, and undoes
 * that wiring in unbind. The constructor looks up each required view in source and casts it. For
 * the checkbox row and the button, it also keeps the view and attaches a debounced listener that
 * calls ClickCheck or onButton. unbind may run only once: it clears target first, nulls every
 * bound field and detaches both listeners.
 */
package com.torvitor.gardaza.component.remoteProgram;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lihang.R;

public class RemotectrlOldGuideDialog_ViewBinding implements Unbinder {
    private RemotectrlOldGuideDialog target;

    /**
     * These views are kept only so unbind can remove their click listeners.
     */
    private View view7f090541;
    private View view7f090146;

    public RemotectrlOldGuideDialog_ViewBinding(final RemotectrlOldGuideDialog target, View source) {
        this.target = target;

        View view;
        // The text view is looked up through the com.lihang R imported here, while the other views
        // use the app's own R ids.
        target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
        view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.mCheckRl, "field 'checkbox' and method 'ClickCheck'");
        target.checkbox = Utils.castView(view, com.torvitor.gardaza.R.id.mCheckRl, "field 'checkbox'", RelativeLayout.class);
        view7f090541 = view;
        // The debouncing listener filters out rapid repeated taps, so the box is not toggled
        // several times by one quick double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ClickCheck();
            }
        });
        view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.button, "field 'button' and method 'onButton'");
        target.button = Utils.castView(view, com.torvitor.gardaza.R.id.button, "field 'button'", TextView.class);
        view7f090146 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButton();
            }
        });
        target.mCheckImg = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.mCheckImg, "field 'mCheckImg'", ImageView.class);
        target.mTipImg = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.mTipImg, "field 'mTipImg'", ImageView.class);
        target.indtroduceTv = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.introduce_tv, "field 'indtroduceTv'", TextView.class);
    }

    @Override
    public void unbind() {
        RemotectrlOldGuideDialog target = this.target;
        // A second call throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
        target.checkbox = null;
        target.button = null;
        target.mCheckImg = null;
        target.mTipImg = null;
        target.indtroduceTv = null;

        view7f090541.setOnClickListener(null);
        view7f090541 = null;
        view7f090146.setOnClickListener(null);
        view7f090146 = null;
    }
}
