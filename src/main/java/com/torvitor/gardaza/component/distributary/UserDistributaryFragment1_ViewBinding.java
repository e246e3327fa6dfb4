/*
 * Wires UserDistributaryFragment1's annotated fields and click handlers to views in the inflated
 * layout, and undoes that on unbind. The constructor looks up each required view by id, casts it
 * into the target's field, and attaches debouncing listeners to the jump and button views. unbind
 * clears all of it and may be called only once.
 */
package com.torvitor.gardaza.component.distributary;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lihang.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class UserDistributaryFragment1_ViewBinding extends BaseSupportFragment_ViewBinding {
    private UserDistributaryFragment1 target;

    /**
     * Kept so unbind can detach the listeners it attached.
     */
    private View jumpClickView;
    private View buttonClickView;

    public UserDistributaryFragment1_ViewBinding(final UserDistributaryFragment1 target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, so a
        // layout change fails here at bind time.
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.jump, "field 'jump' and method 'clickJump'");
        target.jump = Utils.castView(view, com.torvitor.gardaza.R.id.jump, "field 'jump'", TextView.class);
        jumpClickView = view;
        // The debouncing listener ignores clicks that arrive before it re-enables itself on a
        // later main-thread pass, so a quick double tap runs clickJump once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickJump();
            }
        });
        target.diseaseTagRecycleView = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.disease_rv, "field 'diseaseTagRecycleView'", RecyclerView.class);
        view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.button, "field 'button' and method 'clickButton'");
        target.button = Utils.castView(view, com.torvitor.gardaza.R.id.button, "field 'button'", Button.class);
        buttonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickButton();
            }
        });
    }

    @Override
    public void unbind() {
        UserDistributaryFragment1 target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so this binding no longer holds the fragment.
        this.target = null;

        target.image = null;
        target.jump = null;
        target.diseaseTagRecycleView = null;
        target.button = null;

        // Detaching the listeners keeps the views from holding the fragment reachable through the
        // anonymous classes.
        jumpClickView.setOnClickListener(null);
        jumpClickView = null;

        buttonClickView.setOnClickListener(null);
        buttonClickView = null;

        // Parent bindings are released after this class's own.
        super.unbind();
    }
}
