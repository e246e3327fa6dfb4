/*
 * Binds the symptom screen's edit text and save button from a root view. The button's debounced
 * click goes to `clickSave`, and `unbind` clears both fields and detaches that listener; the
 * one-argument constructor binds against the window's decor view.
 */
package com.torvitor.gardaza.component.person.patient;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class PatientSetCurrentDescribeActivity_ViewBinding extends BaseActivity_ViewBinding {
	private PatientSetCurrentDescribeActivity target;

	/**
	 * Kept only so that `unbind` can remove the save listener.
	 */
	private View saveClickView;

	@UiThread
	public PatientSetCurrentDescribeActivity_ViewBinding(PatientSetCurrentDescribeActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public PatientSetCurrentDescribeActivity_ViewBinding(final PatientSetCurrentDescribeActivity target, View source) {
		super(target, source);

		this.target = target;

		View view;
		target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
		// One lookup serves both the `button` field and the click handler, so both refer to the
		// same view instance.
		view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickSave'");
		target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
		saveClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickSave();
			}
		});
	}

	/**
	 * A second call throws because `target` is already null. The listener is removed after the
	 * fields are cleared, and `super.unbind()` runs last.
	 */
	@Override
	public void unbind() {
		PatientSetCurrentDescribeActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.editText = null;
		target.button = null;

		saveClickView.setOnClickListener(null);
		saveClickView = null;

		super.unbind();
	}
}
