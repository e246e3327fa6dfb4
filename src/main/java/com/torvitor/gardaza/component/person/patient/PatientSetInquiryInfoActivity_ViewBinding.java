/*
 * Wires the activity's annotated fields to views found in the given root view and routes taps on
 * the save button to clickSave. The first constructor uses the window's decor view as that root.
 * unbind reverses each step and clears the target, so a second call fails.
 */
package com.torvitor.gardaza.component.person.patient;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.CommonEditBarLayout;

public class PatientSetInquiryInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
    private PatientSetInquiryInfoActivity target;

    /**
     * Kept so unbind can remove the click listener it set on the save button.
     */
    private View view2131296582;

    public PatientSetInquiryInfoActivity_ViewBinding(PatientSetInquiryInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PatientSetInquiryInfoActivity_ViewBinding(final PatientSetInquiryInfoActivity target, View source) {
        super(target, source);

        this.target = target;

        target.inquiryHospital = Utils.findRequiredViewAsType(source, R.id.inquiry_hospital, "field 'inquiryHospital'", CommonEditBarLayout.class);
        target.inquiryOffice = Utils.findRequiredViewAsType(source, R.id.inquiry_office, "field 'inquiryOffice'", CommonEditBarLayout.class);
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        // The button is found once, used for both the field and the click listener, and then cast
        // to Button.
        view2131296582 = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickSave'");
        target.button = Utils.castView(view2131296582, R.id.button, "field 'button'", Button.class);
        // The debouncing listener drops rapid repeat taps, so a double tap does not start two
        // saves.
        view2131296582.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.clickSave();
            }
        });
        target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PatientSetInquiryInfoActivity target = this.target;
        // target is cleared below, so a second unbind throws here instead of touching fields that
        // are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.inquiryHospital = null;
        target.inquiryOffice = null;
        target.recyclerview = null;
        target.button = null;
        target.layout = null;

        // The listener is removed so the view no longer holds a reference to the activity.
        view2131296582.setOnClickListener(null);
        view2131296582 = null;

        super.unbind();
    }
}
