/*
 * Binds the patient detail activity's ten view fields from a root view, and unbinding clears them
 * again. The one-argument constructor uses the window's decor view as the root, so lookups cover
 * the whole activity layout. Each lookup is required: a missing id or wrong view type throws
 * during construction rather than leaving a null field.
 */
package com.torvitor.gardaza.component.person.patient;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class PatientInfoDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
	/**
	 * Held so that `unbind` knows which activity to clear; it is set to null after the first
	 * unbind.
	 */
	private PatientInfoDetailActivity target;

	@UiThread
	public PatientInfoDetailActivity_ViewBinding(PatientInfoDetailActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public PatientInfoDetailActivity_ViewBinding(PatientInfoDetailActivity target, View source) {
		super(target, source);

		this.target = target;

		target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
		target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
		target.sexLabel = Utils.findRequiredViewAsType(source, R.id.sex_label, "field 'sexLabel'", TextView.class);
		target.sexText = Utils.findRequiredViewAsType(source, R.id.sex_text, "field 'sexText'", TextView.class);
		target.ageText = Utils.findRequiredViewAsType(source, R.id.age_text, "field 'ageText'", TextView.class);
		target.diseaseInfo = Utils.findRequiredViewAsType(source, R.id.disease_info, "field 'diseaseInfo'", TextView.class);
		target.diseaseHistory = Utils.findRequiredViewAsType(source, R.id.disease_history, "field 'diseaseHistory'", TextView.class);
		target.medicineHistory = Utils.findRequiredViewAsType(source, R.id.medicine_history, "field 'medicineHistory'", TextView.class);
		target.inquiryInfo = Utils.findRequiredViewAsType(source, R.id.inquiry_info, "field 'inquiryInfo'", TextView.class);
		// This id comes from another module's `R` class, so the layout must include the shared
		// recycler view with that id.
		target.recyclerView = Utils.findRequiredViewAsType(source, com.torvitor.lifecommon.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
	}

	/**
	 * A second call throws because `target` is already null. Fields are cleared before
	 * `super.unbind()`, so the base class's own views are released last.
	 */
	@Override
	public void unbind() {
		PatientInfoDetailActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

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

		super.unbind();
	}
}
