/*
 * Connects the detail screen's layout to its TextView fields. The constructor looks up each view
 * by id in a source view, which defaults to the activity window's decor view, and writes it into
 * the activity's package-private fields. unbind reverses this by clearing each field and then
 * releasing the base class bindings. Each binding instance can be unbound only once.
 */
package com.torvitor.gardaza.component.person.treatment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class PatientTreatmentDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Activity whose fields this binding fills; it is null after unbind, which is how a second
     * unbind is detected.
     */
    private PatientTreatmentDetailActivity target;

    public PatientTreatmentDetailActivity_ViewBinding(PatientTreatmentDetailActivity target) {
        // Searching the whole window means every id in the content layout can be found.
        this(target, target.getWindow().getDecorView());
    }

    public PatientTreatmentDetailActivity_ViewBinding(PatientTreatmentDetailActivity target, View source) {
        // The base class binds its own views before this class binds the detail fields.
        super(target, source);

        this.target = target;

        // findRequiredViewAsType fails at once when an id is missing or the view is not a
        // TextView, and names the quoted field in its message.
        target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patientName'", TextView.class);
        target.patientSex = Utils.findRequiredViewAsType(source, R.id.patient_sex, "field 'patientSex'", TextView.class);
        target.patientIdcard = Utils.findRequiredViewAsType(source, R.id.patient_idcard, "field 'patientIdcard'", TextView.class);
        target.treatmentType1 = Utils.findRequiredViewAsType(source, R.id.treatment_type1, "field 'treatmentType1'", TextView.class);
        target.treatmentType2 = Utils.findRequiredViewAsType(source, R.id.treatment_type2, "field 'treatmentType2'", TextView.class);
        target.treatmentZhusu = Utils.findRequiredViewAsType(source, R.id.treatment_zhusu, "field 'treatmentZhusu'", TextView.class);
        target.treatmentDetail = Utils.findRequiredViewAsType(source, R.id.treatment_detail, "field 'treatmentDetail'", TextView.class);
        target.treatmentHospital = Utils.findRequiredViewAsType(source, R.id.treatment_hospital, "field 'treatmentHospital'", TextView.class);
        target.treatmentDoctor = Utils.findRequiredViewAsType(source, R.id.treatment_doctor, "field 'treatmentDoctor'", TextView.class);
        target.treatmentTime = Utils.findRequiredViewAsType(source, R.id.treatment_time, "field 'treatmentTime'", TextView.class);
    }

    @Override
    public void unbind() {
        PatientTreatmentDetailActivity target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.patientName = null;
        target.patientSex = null;
        target.patientIdcard = null;
        target.treatmentType1 = null;
        target.treatmentType2 = null;
        target.treatmentZhusu = null;
        target.treatmentDetail = null;
        target.treatmentHospital = null;
        target.treatmentDoctor = null;
        target.treatmentTime = null;

        // Base class bindings are released last, the reverse of the constructor, which bound them
        // first.
        super.unbind();
    }
}
