/*
 * Wires the base-info form of `PatientSetBaseInfoActivity` to its layout. It binds twenty fields
 * and routes taps on nine views to three activity handlers, plus save. Eight bar views and the
 * save button get debounced listeners: six bars share `clickBaseInfo`, while birthday and city
 * have their own handlers. Each clicked view is kept in a field so that `unbind` can detach its
 * listener. Six of the bars are also collected into `barGroup`.
 */
package com.torvitor.gardaza.component.person.patient;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.CommonEditBarLayout;

public class PatientSetBaseInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
	private PatientSetBaseInfoActivity target;

	/**
	 * Each of these click-view fields pairs with one listener set in the constructor and is the
	 * only handle `unbind` uses to remove it. Adding a new clickable view needs both a field here
	 * and a matching clear in `unbind`.
	 */
	private View relationClickView;
	private View idcardTypeClickView;
	private View birthdayClickView;
	private View relationBackupClickView;
	private View cityClickView;
	private View minzuClickView;
	private View educationClickView;
	private View occupationClickView;
	private View saveClickView;

	@UiThread
	public PatientSetBaseInfoActivity_ViewBinding(PatientSetBaseInfoActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	/**
	 * Lookups happen in layout-id order as written, and the first missing or mistyped view throws
	 * before any later field is bound.
	 */
	@UiThread
	public PatientSetBaseInfoActivity_ViewBinding(final PatientSetBaseInfoActivity target, View source) {
		super(target, source);

		this.target = target;

		View view;
		// The view is fetched once as a plain `View` and then cast. That same instance is assigned
		// to the field, stored for unbinding and given the listener. The message string names both
		// the field and the method so that a lookup failure reports which binding failed.
		view = Utils.findRequiredView(source, R.id.patient_relation, "field 'patientRelation' and method 'clickBaseInfo'");
		target.patientRelation = Utils.castView(view, R.id.patient_relation, "field 'patientRelation'", CommonBarLayout.class);
		relationClickView = view;
		// `DebouncingOnClickListener` drops further clicks until its reset is posted to the main
		// thread, so a fast double tap runs the handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// `clickBaseInfo` receives the tapped view. The activity has to tell apart the
				// relation, ID card type, backup relation, minzu, education and occupation bars by
				// that argument.
				target.clickBaseInfo(p0);
			}
		});
		target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patientName'", CommonEditBarLayout.class);
		target.rbMale = Utils.findRequiredViewAsType(source, R.id.rb_male, "field 'rbMale'", RadioButton.class);
		target.rbFemale = Utils.findRequiredViewAsType(source, R.id.rb_female, "field 'rbFemale'", RadioButton.class);
		target.patientSex = Utils.findRequiredViewAsType(source, R.id.patient_sex, "field 'patientSex'", RadioGroup.class);
		view = Utils.findRequiredView(source, R.id.patient_idcard_type, "field 'patientIdcardType' and method 'clickBaseInfo'");
		target.patientIdcardType = Utils.castView(view, R.id.patient_idcard_type, "field 'patientIdcardType'", CommonBarLayout.class);
		idcardTypeClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickBaseInfo(p0);
			}
		});
		target.patientIdcard = Utils.findRequiredViewAsType(source, R.id.patient_idcard, "field 'patientIdcard'", CommonEditBarLayout.class);
		// The birthday bar goes to its own handler rather than the shared one, so it is not one of
		// the views passed to `clickBaseInfo`.
		view = Utils.findRequiredView(source, R.id.patient_birthday, "field 'patientBirthday' and method 'clickBirthday'");
		target.patientBirthday = Utils.castView(view, R.id.patient_birthday, "field 'patientBirthday'", CommonBarLayout.class);
		birthdayClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickBirthday(p0);
			}
		});
		target.patientTel = Utils.findRequiredViewAsType(source, R.id.patient_tel, "field 'patientTel'", CommonEditBarLayout.class);
		target.patientTelBackup = Utils.findRequiredViewAsType(source, R.id.patient_tel_backup, "field 'patientTelBackup'", CommonEditBarLayout.class);
		view = Utils.findRequiredView(source, R.id.patient_relation_backup, "field 'patientRelationBackup' and method 'clickBaseInfo'");
		target.patientRelationBackup = Utils.castView(view, R.id.patient_relation_backup, "field 'patientRelationBackup'", CommonBarLayout.class);
		relationBackupClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickBaseInfo(p0);
			}
		});
		// City also has a dedicated handler and is left out of `barGroup`.
		view = Utils.findRequiredView(source, R.id.patient_city, "field 'patientCity' and method 'clickCity'");
		target.patientCity = Utils.castView(view, R.id.patient_city, "field 'patientCity'", CommonBarLayout.class);
		cityClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickCity(p0);
			}
		});
		target.patientAddress = Utils.findRequiredViewAsType(source, R.id.patient_address, "field 'patientAddress'", CommonEditBarLayout.class);
		view = Utils.findRequiredView(source, R.id.patient_minzu, "field 'patientMinzu' and method 'clickBaseInfo'");
		target.patientMinzu = Utils.castView(view, R.id.patient_minzu, "field 'patientMinzu'", CommonBarLayout.class);
		minzuClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickBaseInfo(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.patient_education, "field 'patientEducation' and method 'clickBaseInfo'");
		target.patientEducation = Utils.castView(view, R.id.patient_education, "field 'patientEducation'", CommonBarLayout.class);
		educationClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickBaseInfo(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.patient_occupation, "field 'patientOccupation' and method 'clickBaseInfo'");
		target.patientOccupation = Utils.castView(view, R.id.patient_occupation, "field 'patientOccupation'", CommonBarLayout.class);
		occupationClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickBaseInfo(p0);
			}
		});
		target.patientWeight = Utils.findRequiredViewAsType(source, R.id.patient_weight, "field 'patientWeight'", CommonEditBarLayout.class);
		target.patientHeight = Utils.findRequiredViewAsType(source, R.id.patient_height, "field 'patientHeight'", CommonEditBarLayout.class);
		// The save button's handler takes no view argument, so the listener discards `p0`.
		view = Utils.findRequiredView(source, R.id.btn_save, "field 'button' and method 'clickSave'");
		target.button = Utils.castView(view, R.id.btn_save, "field 'button'", Button.class);
		saveClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickSave();
			}
		});
		// Looks up the same six ids that share `clickBaseInfo` a second time. Required lookups
		// throw instead of returning null, so the null filtering leaves all six entries, in the
		// order listed.
		target.barGroup = Utils.arrayFilteringNull(
			Utils.findRequiredViewAsType(source, R.id.patient_relation, "field 'barGroup'", CommonBarLayout.class), 
			Utils.findRequiredViewAsType(source, R.id.patient_idcard_type, "field 'barGroup'", CommonBarLayout.class), 
			Utils.findRequiredViewAsType(source, R.id.patient_relation_backup, "field 'barGroup'", CommonBarLayout.class), 
			Utils.findRequiredViewAsType(source, R.id.patient_minzu, "field 'barGroup'", CommonBarLayout.class), 
			Utils.findRequiredViewAsType(source, R.id.patient_education, "field 'barGroup'", CommonBarLayout.class), 
			Utils.findRequiredViewAsType(source, R.id.patient_occupation, "field 'barGroup'", CommonBarLayout.class));
	}

	/**
	 * Clears the target first, so a second call throws instead of touching views twice. Listeners
	 * are removed only after the fields are nulled, using the stored click views rather than the
	 * activity fields.
	 */
	@Override
	public void unbind() {
		PatientSetBaseInfoActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.patientRelation = null;
		target.patientName = null;
		target.rbMale = null;
		target.rbFemale = null;
		target.patientSex = null;
		target.patientIdcardType = null;
		target.patientIdcard = null;
		target.patientBirthday = null;
		target.patientTel = null;
		target.patientTelBackup = null;
		target.patientRelationBackup = null;
		target.patientCity = null;
		target.patientAddress = null;
		target.patientMinzu = null;
		target.patientEducation = null;
		target.patientOccupation = null;
		target.patientWeight = null;
		target.patientHeight = null;
		target.button = null;
		target.barGroup = null;

		// Removing the listener breaks the reference from the view back to the activity held by
		// the anonymous listener; the stored view is then dropped.
		relationClickView.setOnClickListener(null);
		relationClickView = null;
		idcardTypeClickView.setOnClickListener(null);
		idcardTypeClickView = null;
		birthdayClickView.setOnClickListener(null);
		birthdayClickView = null;
		relationBackupClickView.setOnClickListener(null);
		relationBackupClickView = null;
		cityClickView.setOnClickListener(null);
		cityClickView = null;
		minzuClickView.setOnClickListener(null);
		minzuClickView = null;
		educationClickView.setOnClickListener(null);
		educationClickView = null;
		occupationClickView.setOnClickListener(null);
		occupationClickView = null;
		saveClickView.setOnClickListener(null);
		saveClickView = null;

		super.unbind();
	}
}
