/*
 * Binds the protocol fragment's views from its inflated layout and connects the submit, protocol
 * and privacy views to the fragment's click handlers, then undoes all of it in unbind. The
 * constructor fills each field through required-view lookups, keeping the three clickable views in
 * their own fields so unbind can detach their listeners. unbind clears the fragment fields,
 * removes the listeners and then calls the base unbind; it may run once, and a second call throws.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class InquiryProtocolFragment_ViewBinding extends BaseSupportFragment_ViewBinding {
    /**
     * Set in the constructor and nulled in unbind, which makes it the marker that bindings have
     * already been cleared.
     */
    private InquiryProtocolFragment target;

    /**
     * These three hold the submit, protocol and privacy views only so unbind can remove their
     * click listeners.
     */
    private View view7f0a00ca;
    private View view7f0a043a;
    private View view7f0a0365;

    public InquiryProtocolFragment_ViewBinding(final InquiryProtocolFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.cbAgree = Utils.findRequiredViewAsType(source, R.id.cb_agree, "field 'cbAgree'", CheckBox.class);
        // The description string is used in the error raised when the view is missing or of the
        // wrong type.
        view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onSubmitClick'");
        target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
        view7f0a00ca = view;
        // DebouncingOnClickListener filters rapid repeated clicks before forwarding to
        // onSubmitClick, so a double tap does not submit twice.
        view.setOnClickListener(new DebouncingOnClickListener()

        {


            @Override
            public void doClick(View p0) {

                target.onSubmitClick();

            }
        });
        target.doctorImage = Utils.findRequiredViewAsType(source, R.id.doctor_image, "field 'doctorImage'", ImageView.class);
        target.doctorName = Utils.findRequiredViewAsType(source, R.id.doctor_name, "field 'doctorName'", TextView.class);
        target.doctorPosition = Utils.findRequiredViewAsType(source, R.id.doctor_position, "field 'doctorPosition'", TextView.class);
        target.doctorHospital = Utils.findRequiredViewAsType(source, R.id.doctor_hospital, "field 'doctorHospital'", TextView.class);
        target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
        view = Utils.findRequiredView(source, R.id.protocol, "field 'protocol' and method 'onClick'");
        target.protocol = Utils.castView(view, R.id.protocol, "field 'protocol'", TextView.class);
        view7f0a043a = view;
        view.setOnClickListener(new DebouncingOnClickListener()

        {


            @Override
            public void doClick(View p0) {

                target.onClick();

            }
        });
        view = Utils.findRequiredView(source, R.id.privacy, "field 'privacy' and method 'privacyClick'");
        target.privacy = Utils.castView(view, R.id.privacy, "field 'privacy'", TextView.class);
        view7f0a0365 = view;
        view.setOnClickListener(new DebouncingOnClickListener()

        {


            @Override
            public void doClick(View p0) {

                target.privacyClick();

            }
        });
        target.preferentialPrice = Utils.findRequiredViewAsType(source, R.id.preferential_price, "field 'preferentialPrice'", TextView.class);
    }

    @Override
    public void unbind() {
        // Copied to a local before the field is nulled, so the remaining clears still reach the
        // fragment.
        InquiryProtocolFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.cbAgree = null;
        target.btnSubmit = null;
        target.doctorImage = null;
        target.doctorName = null;
        target.doctorPosition = null;
        target.doctorHospital = null;
        target.price = null;
        target.protocol = null;
        target.privacy = null;
        target.preferentialPrice = null;

        // Each listener captures the fragment, so detaching it stops the views from keeping the
        // fragment reachable.
        view7f0a00ca.setOnClickListener(null);
        view7f0a00ca = null;
        view7f0a043a.setOnClickListener(null);
        view7f0a043a = null;
        view7f0a0365.setOnClickListener(null);
        view7f0a0365 = null;

        // The base bindings are released last, after this class's own.
        super.unbind();


    }
}
