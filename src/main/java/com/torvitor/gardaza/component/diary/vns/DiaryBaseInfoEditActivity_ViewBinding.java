/*
 * Binds DiaryBaseInfoEditActivity's four EditText fields by id and routes clicks on the sex and
 * date fields to clickSex and clickDate. The two clickable views are also kept in fields of their
 * own, so unbind can detach their listeners after clearing the activity's references.
 */
package com.torvitor.gardaza.component.diary.vns;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class DiaryBaseInfoEditActivity_ViewBinding extends BaseActivity_ViewBinding {
    private DiaryBaseInfoEditActivity target;
    private View etSexView;
    private View etDateView;

    @UiThread
    public DiaryBaseInfoEditActivity_ViewBinding(DiaryBaseInfoEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DiaryBaseInfoEditActivity_ViewBinding(DiaryBaseInfoEditActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // One lookup serves both the field and the click handler, and the description names both
        // in the error thrown if the view is missing.
        view = Utils.findRequiredView(source, R.id.et_sex, "field 'etSex' and method 'clickSex'");
        target.etSex = Utils.castView(view, R.id.et_sex, "field 'etSex'", EditText.class);
        this.etSexView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not open two
        // dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSex();
            }
        });

        view = Utils.findRequiredView(source, R.id.et_date, "field 'etDate' and method 'clickDate'");
        target.etDate = Utils.castView(view, R.id.et_date, "field 'etDate'", EditText.class);
        this.etDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickDate();
            }
        });

        // Height and weight have no click handler, so they are bound as plain typed lookups.
        target.etHeight = Utils.findRequiredViewAsType(source, R.id.et_height, "field 'etHeight'", EditText.class);
        target.etWeight = Utils.findRequiredViewAsType(source, R.id.et_weight, "field 'etWeight'", EditText.class);
    }

    @Override
    public void unbind() {
        DiaryBaseInfoEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etSex = null;
        target.etDate = null;
        target.etHeight = null;
        target.etWeight = null;

        // Detaching the listeners drops the anonymous classes that hold target, so the views no
        // longer reference the activity.
        this.etSexView.setOnClickListener(null);
        this.etSexView = null;
        this.etDateView.setOnClickListener(null);
        this.etDateView = null;

        super.unbind();
    }
}
