/*
 * Connects VideoDoctorAssistantFragment to its layout: the constructor finds each view by id in
 * source, checks its type, stores it in the fragment's field, and makes the pay button call
 * payClick(). Required lookups throw if a view is missing or has the wrong type, so the layout
 * must contain every id used here. unbind() reverses this, and a second call throws.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class VideoDoctorAssistantFragment_ViewBinding extends BaseSupportFragment_ViewBinding {
	/**
	 * Cleared by unbind(); the null value marks the binding as already released.
	 */
	private VideoDoctorAssistantFragment target;

	/**
	 * Kept so unbind() can remove the click listener after the fragment's tvPay field is cleared.
	 */
	private View tvPayView;

	public VideoDoctorAssistantFragment_ViewBinding(final VideoDoctorAssistantFragment target, View source) {
		super(target, source);

		this.target = target;

		target.doctorAssistantIcon = Utils.findRequiredViewAsType(source, R.id.doctor_assistant_icon, "field 'doctorAssistantIcon'", ImageView.class);
		target.assistantName = Utils.findRequiredViewAsType(source, R.id.assistant_name, "field 'assistantName'", TextView.class);
		target.assistantPosition = Utils.findRequiredViewAsType(source, R.id.assistant_position, "field 'assistantPosition'", TextView.class);
		target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio_1, "field 'radio1'", RadioButton.class);
		target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio_2, "field 'radio2'", RadioButton.class);
		target.radioGroup1 = Utils.findRequiredViewAsType(source, R.id.radio_group_1, "field 'radioGroup1'", RadioGroup.class);
		target.radio3 = Utils.findRequiredViewAsType(source, R.id.radio_3, "field 'radio3'", RadioButton.class);
		target.radio4 = Utils.findRequiredViewAsType(source, R.id.radio_4, "field 'radio4'", RadioButton.class);
		target.radioGroup2 = Utils.findRequiredViewAsType(source, R.id.radio_group_2, "field 'radioGroup2'", RadioGroup.class);
		target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", EditText.class);

		// The button is looked up once and used both as the tvPay field and as the click target.
		View view = Utils.findRequiredView(source, R.id.tv_pay, "field 'tvPay' and method 'payClick'");
		target.tvPay = Utils.castView(view, R.id.tv_pay, "field 'tvPay'", Button.class);
		tvPayView = view;
		// The debouncing listener keeps rapid repeat taps from calling payClick() several times,
		// which would submit more than one inquiry.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.payClick();
			}
		});
	}

	@Override
	public void unbind() {
		// target is taken into a local and the field is nulled first, so a repeated call hits the
		// exception instead of clearing the fragment twice.
		VideoDoctorAssistantFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.doctorAssistantIcon = null;
		target.assistantName = null;
		target.assistantPosition = null;
		target.radio1 = null;
		target.radio2 = null;
		target.radioGroup1 = null;
		target.radio3 = null;
		target.radio4 = null;
		target.radioGroup2 = null;
		target.phoneNumber = null;
		target.tvPay = null;

		// Removing the listener stops a late click from reaching payClick() on a fragment whose
		// views are already null.
		tvPayView.setOnClickListener(null);
		tvPayView = null;

		super.unbind();
	}
}
