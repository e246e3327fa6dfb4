/*
 * Binds ContactsFragment's scanView field and clickScan handler to the ll_scan view, and clears
 * both in unbind.
 */
package com.torvitor.gardaza.component.myDoctor;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class ContactsFragment_ViewBinding implements Unbinder {
    private ContactsFragment target;

    private View view2131297458;

    public ContactsFragment_ViewBinding(final ContactsFragment target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click handler. The view is kept so that unbind
        // can remove its listener.
        view = Utils.findRequiredView(source, R.id.ll_scan, "field 'scanView' and method 'clickScan'");
        target.scanView = Utils.castView(view, R.id.ll_scan, "field 'scanView'", LinearLayout.class);
        view2131297458 = view;
        // The debouncing listener drops rapid repeat taps, so a quick double tap does not run
        // clickScan twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickScan();
            }
        });
    }

    @Override
    public void unbind() {
        ContactsFragment target = this.target;
        // Throws on a second unbind, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scanView = null;

        view2131297458.setOnClickListener(null);
        view2131297458 = null;
    }
}
