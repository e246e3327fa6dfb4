/*
 * Binds PersonalDoctorApplyActivity's annotated fields to the views in its layout and wires the
 * apply and back clicks to applyClick and backClick; unbind reverses this. The base class binding
 * runs first in the constructor and is released last in unbind, so the base class's own views are
 * bound before these and outlive them.
 */
package com.torvitor.gardaza.component.myDoctor.personalService;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class PersonalDoctorApplyActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PersonalDoctorApplyActivity target;

  private View applyView;

  private View backView;

  @UiThread
  public PersonalDoctorApplyActivity_ViewBinding(PersonalDoctorApplyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalDoctorApplyActivity_ViewBinding(final PersonalDoctorApplyActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field description when the id is missing or the
    // view has another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.doctorName = Utils.findRequiredViewAsType(source, R.id.doctor_name, "field 'doctorName'", TextView.class);
    target.inquiryCount = Utils.findRequiredViewAsType(source, R.id.inquiry_count, "field 'inquiryCount'", TextView.class);
    target.remoteCount = Utils.findRequiredViewAsType(source, R.id.remote_count, "field 'remoteCount'", TextView.class);
    target.recycleIntroduce = Utils.findRequiredViewAsType(source, R.id.recycle_introduce, "field 'recycleIntroduce'", RecyclerView.class);
    // The apply view is both a field and a click target, so it is found once, cast for the field,
    // and kept in applyView so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.apply, "field 'apply' and method 'applyClick'");
    target.apply = Utils.castView(view, R.id.apply, "field 'apply'", Button.class);
    applyView = view;
    // DebouncingOnClickListener drops rapid repeated clicks before they reach applyClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.applyClick();
      }
    });
    target.imageFreeInquiry = Utils.findRequiredViewAsType(source, R.id.image_free_inquiry, "field 'imageFreeInquiry'", ImageView.class);
    target.iconFreeOnline = Utils.findRequiredViewAsType(source, R.id.icon_free_online, "field 'iconFreeOnline'", ImageView.class);
    target.imageTime = Utils.findRequiredViewAsType(source, R.id.image_time, "field 'imageTime'", ImageView.class);
    target.inquiryVideo = Utils.findRequiredViewAsType(source, R.id.inquiry_video, "field 'inquiryVideo'", LinearLayout.class);
    target.textService = Utils.findRequiredViewAsType(source, R.id.text_service, "field 'textService'", TextView.class);
    // back is bound only for its click, so no activity field is set and the view is kept just for
    // unbind.
    view = Utils.findRequiredView(source, R.id.back, "method 'backClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw IllegalStateException instead of running
    // twice.
    PersonalDoctorApplyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.doctorName = null;
    target.inquiryCount = null;
    target.remoteCount = null;
    target.recycleIntroduce = null;
    target.apply = null;
    target.imageFreeInquiry = null;
    target.iconFreeOnline = null;
    target.imageTime = null;
    target.inquiryVideo = null;
    target.textService = null;

    // Removing the listeners stops the views from holding the activity through the anonymous click
    // handlers.
    applyView.setOnClickListener(null);
    applyView = null;
    backView.setOnClickListener(null);
    backView = null;

    super.unbind();
  }
}
