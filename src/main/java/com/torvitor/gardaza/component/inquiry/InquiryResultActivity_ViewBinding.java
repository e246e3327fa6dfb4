/*
 * Connects InquiryResultActivity's annotated fields and click methods to views in the inflated
 * layout, and disconnects them again. The constructor looks up each view by id and assigns it to a
 * field. It also attaches a debounced click listener that calls the matching activity method.
 * unbind reverses both steps. Each clickable view is kept in its own field so that its listener
 * can be removed later.
 */
package com.torvitor.gardaza.component.inquiry;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class InquiryResultActivity_ViewBinding extends BaseActivity_ViewBinding {
    private InquiryResultActivity target;

    private View view7f09041e;

    private View view7f0902ec;

    private View view7f0901bf;

    private View view7f090160;

    @UiThread
    public InquiryResultActivity_ViewBinding(InquiryResultActivity target) {
        // The window's decor view is the search root, so every id must exist somewhere in the
        // activity's content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InquiryResultActivity_ViewBinding(final InquiryResultActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_doctor, "field 'recyclerView'", RecyclerView.class);
        // findRequiredView throws if the id is missing. et_search is both stored in a field and
        // given a click handler, so one lookup serves both.
        view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'quiryList'");
        target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
        view7f0902ec = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps
        // cannot call the method twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.quiryList();
            }
        });
        target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_finish, "method 'toQuiryList'");
        view7f09041e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toQuiryList();
            }
        });
        view = Utils.findRequiredView(source, com.netease.nim.uikit.R.id.clear_btn, "method 'clearClick'");
        view7f0901bf = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_search, "method 'cancelClick'");
        view7f090160 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelClick();
            }
        });
    }

    @Override
    public void unbind() {
        InquiryResultActivity target = this.target;
        if (target == null) {
            // A second unbind fails loudly instead of silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView = null;
        target.etSearch = null;
        target.llEmpty = null;

        // Removing the listeners stops the views from keeping references to the activity through
        // the anonymous listeners.
        view7f0902ec.setOnClickListener(null);
        view7f0902ec = null;
        view7f09041e.setOnClickListener(null);
        view7f09041e = null;
        view7f0901bf.setOnClickListener(null);
        view7f0901bf = null;
        view7f090160.setOnClickListener(null);
        view7f090160 = null;

        // The parent's bindings are cleared last, after this class has released its own.
        super.unbind();
    }
}
