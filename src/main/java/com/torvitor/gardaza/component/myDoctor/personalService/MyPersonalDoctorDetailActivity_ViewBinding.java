/*
 * Injects and clears the view fields of MyPersonalDoctorDetailActivity in the butterknife pattern.
 * The constructors let the base class bind its own views, then look up each required view by id
 * under a source view and assign it to the matching field. unbind() nulls every field, then lets
 * the base class clean up. The one-argument form uses the window's decor view as the source, and
 * each instance can unbind only once.
 */
package com.torvitor.gardaza.component.myDoctor.personalService;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class MyPersonalDoctorDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Held until unbind(); null afterwards marks the bindings as cleared.
   */
  private MyPersonalDoctorDetailActivity target;

  @UiThread
  public MyPersonalDoctorDetailActivity_ViewBinding(MyPersonalDoctorDetailActivity target) {
    // The decor view is the window's root, so ids anywhere in the activity's content are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyPersonalDoctorDetailActivity_ViewBinding(MyPersonalDoctorDetailActivity target,
      View source) {
    // The base binding runs first, so its views are set before this class's views.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name goes into that error message.
    target.doctorImage = Utils.findRequiredViewAsType(source, R.id.doctor_image, "field 'doctorImage'", ImageView.class);
    target.position = Utils.findRequiredViewAsType(source, R.id.position, "field 'position'", TextView.class);
    target.hospitalName = Utils.findRequiredViewAsType(source, R.id.hospital_name, "field 'hospitalName'", TextView.class);
    target.skill = Utils.findRequiredViewAsType(source, R.id.skill, "field 'skill'", TextView.class);
    target.doctorName = Utils.findRequiredViewAsType(source, R.id.doctor_name, "field 'doctorName'", TextView.class);
    target.serviceTime = Utils.findRequiredViewAsType(source, R.id.service_time, "field 'serviceTime'", TextView.class);
    target.inquiryRemainCount = Utils.findRequiredViewAsType(source, R.id.inquiry_remain_count, "field 'inquiryRemainCount'", TextView.class);
    target.videoRemainCount = Utils.findRequiredViewAsType(source, R.id.video_remain_count, "field 'videoRemainCount'", TextView.class);
    // Must use the same lifecommon id as the field's BindView annotation, or the lookup fails.
    target.recyclerView = Utils.findRequiredViewAsType(source, com.torvitor.lifecommon.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.inquiry = Utils.findRequiredViewAsType(source, R.id.inquiry, "field 'inquiry'", LinearLayout.class);
    target.video = Utils.findRequiredViewAsType(source, R.id.video, "field 'video'", LinearLayout.class);
    target.inquiryImage = Utils.findRequiredViewAsType(source, R.id.inquiry_image, "field 'inquiryImage'", ImageView.class);
    target.videoRemoteImage = Utils.findRequiredViewAsType(source, R.id.video_remote_image, "field 'videoRemoteImage'", ImageView.class);
    target.inquiryFreeCount = Utils.findRequiredViewAsType(source, R.id.inquiry_free_count, "field 'inquiryFreeCount'", TextView.class);
    target.videoFreeCount = Utils.findRequiredViewAsType(source, R.id.video_free_count, "field 'videoFreeCount'", TextView.class);
    target.tvScsTitle = Utils.findRequiredViewAsType(source, R.id.tv_scs_title, "field 'tvScsTitle'", TextView.class);
    target.tvAssistantName = Utils.findRequiredViewAsType(source, R.id.tv_assistant_name, "field 'tvAssistantName'", TextView.class);
    target.tvAssistantPhone = Utils.findRequiredViewAsType(source, R.id.tv_assistant_phone, "field 'tvAssistantPhone'", TextView.class);
    target.clScsDetail = Utils.findRequiredViewAsType(source, R.id.cl_scs_detail, "field 'clScsDetail'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    MyPersonalDoctorDetailActivity target = this.target;
    // A second unbind() throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call hits the check above.
    this.target = null;

    // Dropping each reference keeps the activity from holding its views after unbinding.
    target.doctorImage = null;
    target.position = null;
    target.hospitalName = null;
    target.skill = null;
    target.doctorName = null;
    target.serviceTime = null;
    target.inquiryRemainCount = null;
    target.videoRemainCount = null;
    target.recyclerView = null;
    target.inquiry = null;
    target.video = null;
    target.inquiryImage = null;
    target.videoRemoteImage = null;
    target.inquiryFreeCount = null;
    target.videoFreeCount = null;
    target.tvScsTitle = null;
    target.tvAssistantName = null;
    target.tvAssistantPhone = null;
    target.clScsDetail = null;

    // The base class unbinds last, the reverse of the constructor's order.
    super.unbind();
  }
}
