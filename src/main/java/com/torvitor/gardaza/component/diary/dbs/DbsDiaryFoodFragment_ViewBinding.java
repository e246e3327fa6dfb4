/*
 * Binds DbsDiaryFoodFragment's time row, delete button and edit box from the fragment's root view.
 * Clicks on the time row and delete button go to clickTime and clickDelete through debouncing
 * listeners. unbind may run only once; it clears those fields, detaches the two listeners and then
 * releases the base binding.
 */
package com.torvitor.gardaza.component.diary.dbs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment_ViewBinding;
import com.torvitor.gardaza.view.CommonBarLayout;

public class DbsDiaryFoodFragment_ViewBinding extends BaseSupportToolbarFragment_ViewBinding {
    private DbsDiaryFoodFragment target;

    /**
     * Holds the clickable time row only so unbind can detach its listener; it shares the name of
     * the fragment's field but is this binding's own.
     */
    private View timeView;
    private View deleteBtnView;

    public DbsDiaryFoodFragment_ViewBinding(DbsDiaryFoodFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.time_view, "field 'timeView' and method 'clickTime'");
        target.timeView = Utils.castView(view, R.id.time_view, "field 'timeView'", CommonBarLayout.class);
        timeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickTime();
            }
        });

        view = Utils.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'clickDelete'");
        target.deleteBtn = Utils.castView(view, R.id.delete_btn, "field 'deleteBtn'", TextView.class);
        deleteBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDelete();
            }
        });

        // The edit box has no click handler, so only its lookup and cast are done.
        target.editBtn = Utils.findRequiredViewAsType(source, R.id.edit_btn, "field 'editBtn'", EditText.class);

    }

    @Override
    public void unbind() {
        DbsDiaryFoodFragment target = this.target;
        // Throws on a second unbind, since the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.timeView = null;
        target.deleteBtn = null;
        target.editBtn = null;

        timeView.setOnClickListener(null);
        timeView = null;
        deleteBtnView.setOnClickListener(null);
        deleteBtnView = null;

        super.unbind();
    }
}
