/*
 * Looks up the fragment's annotated views by id in the source layout and assigns them to its
 * fields, then sends taps on the save button to clickSave through a debouncing listener. unbind
 * reverses this: it clears the target reference first, then nulls every bound field and removes
 * the button listener. A second call to unbind throws because the target is already null.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class InquiryPatientInfoFragment4_ViewBinding extends BaseSupportFragment_ViewBinding {
    private InquiryPatientInfoFragment4 target;

    /**
     * Keeps the button view so that unbind can remove its click listener.
     */
    private View view7f090146;

    @UiThread
    public InquiryPatientInfoFragment4_ViewBinding(final InquiryPatientInfoFragment4 target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if no view with that id exists, and the typed lookups also throw if
        // the view has the wrong class.
        target.inquiryHospital = Utils.findRequiredViewAsType(source, R.id.inquiry_hospital, "field 'inquiryHospital'", EditText.class);
        target.line1 = Utils.findRequiredViewAsType(source, R.id.line1, "field 'line1'", LinearLayout.class);
        target.view3 = Utils.findRequiredView(source, R.id.view3, "field 'view3'");
        target.inquiryOffice = Utils.findRequiredViewAsType(source, R.id.inquiry_office, "field 'inquiryOffice'", EditText.class);
        target.line2 = Utils.findRequiredViewAsType(source, R.id.line2, "field 'line2'", LinearLayout.class);
        target.view4 = Utils.findRequiredView(source, R.id.view4, "field 'view4'");
        target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", LinearLayout.class);
        target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", ConstraintLayout.class);

        View view;
        // The button is looked up once and used both as the field and as the view that gets the
        // click listener.
        view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickSave'");
        target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
        view7f090146 = view;
        // The debouncing listener ignores repeated taps in quick succession, which keeps one burst
        // of taps from starting several saves.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSave();
            }
        });
        target.line3 = Utils.findRequiredViewAsType(source, R.id.line3, "field 'line3'", LinearLayout.class);
        target.mHeaderContent = Utils.findRequiredViewAsType(source, R.id.mHeaderContent, "field 'mHeaderContent'", TextView.class);
    }

    @Override
    public void unbind() {
        InquiryPatientInfoFragment4 target = this.target;
        // target is cleared before the fields, so a second unbind call fails here instead of
        // running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.inquiryHospital = null;
        target.line1 = null;
        target.view3 = null;
        target.inquiryOffice = null;
        target.line2 = null;
        target.view4 = null;
        target.textView = null;
        target.recyclerview = null;
        target.line = null;
        target.layout = null;
        target.button = null;
        target.line3 = null;
        target.mHeaderContent = null;

        // The listener is removed before the stored view reference is dropped.
        view7f090146.setOnClickListener(null);
        view7f090146 = null;

        super.unbind();
    }
}
