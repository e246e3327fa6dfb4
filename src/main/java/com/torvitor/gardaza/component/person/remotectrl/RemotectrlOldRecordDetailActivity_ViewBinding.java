/*
 * Assigns each view field of RemotectrlOldRecordDetailActivity by looking up its id under a root
 * view, after the base class has bound its own fields. Each lookup is required, so a missing view
 * or a mismatched type stops binding. unbind() nulls every field, releases the target and then
 * lets the base class release its part. A second call throws.
 */
package com.torvitor.gardaza.component.person.remotectrl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.netease.nim.uikit.business.session.viewholder.WaterMarkView;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.PulserParam.PulserDetailView;

public class RemotectrlOldRecordDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RemotectrlOldRecordDetailActivity target;

  public RemotectrlOldRecordDetailActivity_ViewBinding(RemotectrlOldRecordDetailActivity target) {
    // Uses the window's decor view as the root, so the activity's content must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public RemotectrlOldRecordDetailActivity_ViewBinding(RemotectrlOldRecordDetailActivity target,
      View source) {
    // The base class binds its own fields first, against the same root.
    super(target, source);

    this.target = target;

    // Throws IllegalStateException naming the field when a view is missing or has another type.
    // The description string supplies that name.
    target.patientBaseInfo = Utils.findRequiredViewAsType(source, R.id.patient_base_info, "field 'patientBaseInfo'", TextView.class);
    target.zhusu = Utils.findRequiredViewAsType(source, R.id.zhusu, "field 'zhusu'", TextView.class);
    target.diseaseHistory = Utils.findRequiredViewAsType(source, R.id.disease_history, "field 'diseaseHistory'", TextView.class);
    target.yizhu = Utils.findRequiredViewAsType(source, R.id.yizhu, "field 'yizhu'", TextView.class);
    target.adjustMedicineTitle = Utils.findRequiredViewAsType(source, R.id.adjust_medicine_title, "field 'adjustMedicineTitle'", TextView.class);
    target.adjustMedicineRecyclerView = Utils.findRequiredViewAsType(source, R.id.adjust_medicine_recycler_view, "field 'adjustMedicineRecyclerView'", RecyclerView.class);
    target.medicineTitle = Utils.findRequiredViewAsType(source, R.id.medicine_title, "field 'medicineTitle'", TextView.class);
    // This id comes from the lifecommon module's resources, unlike the others.
    target.recyclerView = Utils.findRequiredViewAsType(source, com.torvitor.lifecommon.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.hospitalName = Utils.findRequiredViewAsType(source, R.id.hospital_name, "field 'hospitalName'", TextView.class);
    target.doctorName = Utils.findRequiredViewAsType(source, R.id.doctor_name, "field 'doctorName'", TextView.class);
    target.remotectrlDate = Utils.findRequiredViewAsType(source, R.id.remotectrl_date, "field 'remotectrlDate'", TextView.class);
    target.paramInfo = Utils.findRequiredViewAsType(source, R.id.param_info, "field 'paramInfo'", ViewGroup.class);
    target.pulserDetail = Utils.findRequiredViewAsType(source, R.id.pulser_detail, "field 'pulserDetail'", PulserDetailView.class);
    target.mDoctorSign = Utils.findRequiredViewAsType(source, R.id.mDoctorSign, "field 'mDoctorSign'", ImageView.class);
    target.mSignCl = Utils.findRequiredViewAsType(source, R.id.mSignCl, "field 'mSignCl'", ConstraintLayout.class);
    target.activityLayout = Utils.findRequiredViewAsType(source, R.id.messageActivityLayout, "field 'activityLayout'", WaterMarkView.class);
  }

  @Override
  public void unbind() {
    RemotectrlOldRecordDetailActivity target = this.target;
    // The target is cleared on the first call, so any repeat call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first is what lets a second unbind be detected.
    this.target = null;

    target.patientBaseInfo = null;
    target.zhusu = null;
    target.diseaseHistory = null;
    target.yizhu = null;
    target.adjustMedicineTitle = null;
    target.adjustMedicineRecyclerView = null;
    target.medicineTitle = null;
    target.recyclerView = null;
    target.hospitalName = null;
    target.doctorName = null;
    target.remotectrlDate = null;
    target.paramInfo = null;
    target.pulserDetail = null;
    target.mDoctorSign = null;
    target.mSignCl = null;
    target.activityLayout = null;

    // The base class releases its fields last, after this class's fields are cleared.
    super.unbind();
  }
}
