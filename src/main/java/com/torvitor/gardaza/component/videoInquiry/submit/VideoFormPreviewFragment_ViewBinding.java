/*
 * Connects VideoFormPreviewFragment to its layout: the constructor finds eighteen views by id in
 * source, checks each type, and stores it in the fragment's matching field. The bt button is also
 * wired to the fragment's clickButton(). Required lookups throw if an id is missing or the view
 * has another type, so the layout must hold all of them. unbind() nulls the same fields, removes
 * the button listener, then calls the base unbind; calling it twice throws.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.nim.uikit.business.session.viewholder.WaterMarkView;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class VideoFormPreviewFragment_ViewBinding extends BaseSupportFragment_ViewBinding {
	/**
	 * Null after unbind(), which is how a repeated unbind is detected.
	 */
	private VideoFormPreviewFragment target;

	/**
	 * Holds the bt view so its listener can be removed in unbind() after the button field is
	 * cleared.
	 */
	private View buttonView;

	public VideoFormPreviewFragment_ViewBinding(final VideoFormPreviewFragment target, View source) {
		super(target, source);

		this.target = target;

		target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
		target.inquiryMedicines = Utils.findRequiredViewAsType(source, R.id.inquiry_medicines, "field 'inquiryMedicines'", TextView.class);
		target.inquiryContent = Utils.findRequiredViewAsType(source, R.id.inquiry_content, "field 'inquiryContent'", TextView.class);
		// The askText field is bound to the ask_content id; the field and id names differ here.
		target.askText = Utils.findRequiredViewAsType(source, R.id.ask_content, "field 'askText'", TextView.class);
		target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
		target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
		target.sexLabel = Utils.findRequiredViewAsType(source, R.id.sex_label, "field 'sexLabel'", TextView.class);
		target.sexText = Utils.findRequiredViewAsType(source, R.id.sex_text, "field 'sexText'", TextView.class);
		target.ageText = Utils.findRequiredViewAsType(source, R.id.age_text, "field 'ageText'", TextView.class);
		target.diseaseInfo = Utils.findRequiredViewAsType(source, R.id.disease_info, "field 'diseaseInfo'", TextView.class);
		target.diseaseHistory = Utils.findRequiredViewAsType(source, R.id.disease_history, "field 'diseaseHistory'", TextView.class);
		target.medicineHistory = Utils.findRequiredViewAsType(source, R.id.medicine_history, "field 'medicineHistory'", TextView.class);
		target.inquiryInfo = Utils.findRequiredViewAsType(source, R.id.inquiry_info, "field 'inquiryInfo'", TextView.class);
		// This id comes from the com.torvitor.lifecommon R class rather than the app's own, so
		// that module's id must exist in this layout.
		target.recyclerView = Utils.findRequiredViewAsType(source, com.torvitor.lifecommon.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);

		// Looked up once, then cast for the button field and given the click listener.
		View view = Utils.findRequiredView(source, R.id.bt, "field 'button' and method 'clickButton'");
		target.button = Utils.castView(view, R.id.bt, "field 'button'", Button.class);
		buttonView = view;
		// The debouncing listener keeps rapid repeat taps from calling clickButton() more than
		// once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickButton();
			}
		});

		target.textWord = Utils.findRequiredViewAsType(source, R.id.text_word, "field 'textWord'", TextView.class);
		target.userCard = Utils.findRequiredViewAsType(source, R.id.user_card, "field 'userCard'", LinearLayout.class);
		// The background is a WaterMarkView from the NIM UI kit, and the type check fails if the
		// layout uses another view class.
		target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", WaterMarkView.class);
	}

	@Override
	public void unbind() {
		// The field is nulled before the views are cleared, so a second unbind() throws instead of
		// running again.
		VideoFormPreviewFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.textView = null;
		target.inquiryMedicines = null;
		target.inquiryContent = null;
		target.askText = null;
		target.nameLabel = null;
		target.nameText = null;
		target.sexLabel = null;
		target.sexText = null;
		target.ageText = null;
		target.diseaseInfo = null;
		target.diseaseHistory = null;
		target.medicineHistory = null;
		target.inquiryInfo = null;
		target.recyclerView = null;
		target.button = null;
		target.textWord = null;
		target.userCard = null;
		target.background = null;

		// Removing the listener stops a late tap from calling clickButton() after the fragment's
		// views are cleared.
		buttonView.setOnClickListener(null);
		buttonView = null;

		super.unbind();
	}
}
