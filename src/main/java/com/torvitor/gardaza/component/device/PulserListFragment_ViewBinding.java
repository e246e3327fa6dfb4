/*
 * Connects PulserListFragment's fields to views inside a root view and later disconnects them. The
 * constructor looks up four views by id, casts each to its field type and assigns it. It also
 * routes button clicks to clickButton. unbind clears those fields and the click listener, and is
 * allowed to run only once.
 */
package com.torvitor.gardaza.component.device;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PulserListFragment_ViewBinding implements Unbinder {
    private PulserListFragment target;

    /**
     * Keeps the button view so unbind can remove its listener after the fragment's fields have
     * been set to null.
     */
    private View view7f090146;

    @UiThread
    public PulserListFragment_ViewBinding(final PulserListFragment target, View source) {
        this.target = target;

        View view;
        // If a view is missing or has the wrong type, the quoted field description names the
        // failing field in the error.
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickButton'");
        target.button = Utils.castView(view, R.id.button, "field 'button'", TextView.class);
        view7f090146 = view;
        // The debouncing listener stops a quick double tap from running clickButton twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickButton();
            }
        });
        target.ll_empty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'll_empty'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PulserListFragment target = this.target;
        // target is set to null first, so a second unbind call throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerview = null;
        target.refreshLayout = null;
        target.button = null;
        target.ll_empty = null;

        view7f090146.setOnClickListener(null);
        view7f090146 = null;
    }
}
