/*
 * Binds VideoInquiryProtocolFragment's view fields and click handlers to the inflated layout, and
 * releases them on unbind. The constructor looks up each required view by id, casts it to the
 * field's type, and attaches debouncing listeners that forward to onSubmitClick, onClick and
 * privacyClick. The three clickable views are also kept in fields so unbind can detach their
 * listeners. unbind may run only once.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class VideoInquiryProtocolFragment_ViewBinding extends BaseSupportFragment_ViewBinding {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private VideoInquiryProtocolFragment target;

    /**
     * Held only so unbind can remove their listeners.
     */
    private View submitClickView;
    private View protocolClickView;
    private View privacyClickView;

    public VideoInquiryProtocolFragment_ViewBinding(final VideoInquiryProtocolFragment target, View source) {
        // The superclass binds its own views before this class binds the fragment's fields.
        super(target, source);
        this.target = target;
        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // string names the field in that error.
        target.cbAgree = Utils.findRequiredViewAsType(source, R.id.cb_agree, "field 'cbAgree'", CheckBox.class);
        View view;
        // One lookup serves both the field and the click handler, so the description names both.
        view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onSubmitClick'");
        target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
        submitClickView = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a double tap cannot open two next steps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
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
        protocolClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.privacy, "field 'privacy' and method 'privacyClick'");
        target.privacy = Utils.castView(view, R.id.privacy, "field 'privacy'", TextView.class);
        privacyClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.privacyClick();
            }
        });
        target.preferentialPrice = Utils.findRequiredViewAsType(source, R.id.preferential_price, "field 'preferentialPrice'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoInquiryProtocolFragment target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later call hits the check above.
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

        // Removing the listeners stops the views from keeping the fragment reachable through the
        // click callbacks.
        submitClickView.setOnClickListener(null);
        submitClickView = null;
        protocolClickView.setOnClickListener(null);
        protocolClickView = null;
        privacyClickView.setOnClickListener(null);
        privacyClickView = null;

        // The superclass releases its own bindings last.
        super.unbind();
    }
}
