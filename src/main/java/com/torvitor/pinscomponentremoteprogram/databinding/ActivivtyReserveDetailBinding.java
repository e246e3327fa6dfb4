/*
 * Binds the views of the reserve detail layout to typed fields, so callers reach each child
 * without their own lookups. A caller either passes an already-built view to bind or uses one of
 * the inflate overloads, which build the layout and then hand its root to bind. bind looks up
 * every required child id beneath that root in a fixed order. It constructs the object only when
 * all of them are found, and otherwise throws naming the first absent id. After construction the
 * fields are final, so an instance stays tied to one inflated hierarchy.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

/**
 * Instances come only from bind because the constructor is private, and both inflate overloads
 * route through bind as well.
 */
public final class ActivivtyReserveDetailBinding implements ViewBinding {
  /**
   * Root of the bound hierarchy, kept private and handed out through getRoot; bind casts the
   * incoming root to ConstraintLayout before it is stored here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is non-null once the object exists, because bind returns only after
   * every lookup has succeeded, so callers need no null checks.
   */
  @NonNull
  public final ConstraintLayout clDoctorInfo;

  @NonNull
  public final LinearLayout clReserveInfo;

  @NonNull
  public final TextView doctorDepartment;

  @NonNull
  public final ImageView doctorImage;

  @NonNull
  public final TextView doctorPosition;

  @NonNull
  public final ImageView ivOrderStatus;

  @NonNull
  public final LinearLayout llReserveTime;

  @NonNull
  public final TextView mButtonTv;

  @NonNull
  public final TextView note1;

  @NonNull
  public final LinearLayout tvCancelCause;

  @NonNull
  public final TextView tvChiefComplaint;

  @NonNull
  public final TextView tvContentTitle;

  @NonNull
  public final TextView tvCreateDateContent;

  @NonNull
  public final TextView tvCreateDateTitle;

  @NonNull
  public final TextView tvDoctorHospital;

  @NonNull
  public final TextView tvDoctorName;

  @NonNull
  public final TextView tvDoctorTitle;

  @NonNull
  public final TextView tvDrug;

  @NonNull
  public final TextView tvDrugTitle;

  @NonNull
  public final TextView tvOrderNumber;

  @NonNull
  public final TextView tvReserveContent;

  @NonNull
  public final TextView tvReserveInfoTitle;

  @NonNull
  public final TextView tvStatus;

  /**
   * Stores each argument as given and checks nothing itself; the non-null guarantee rests entirely
   * on bind having checked every view first.
   */
  private ActivivtyReserveDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDoctorInfo, @NonNull LinearLayout clReserveInfo,
      @NonNull TextView doctorDepartment, @NonNull ImageView doctorImage,
      @NonNull TextView doctorPosition, @NonNull ImageView ivOrderStatus,
      @NonNull LinearLayout llReserveTime, @NonNull TextView mButtonTv, @NonNull TextView note1,
      @NonNull LinearLayout tvCancelCause, @NonNull TextView tvChiefComplaint,
      @NonNull TextView tvContentTitle, @NonNull TextView tvCreateDateContent,
      @NonNull TextView tvCreateDateTitle, @NonNull TextView tvDoctorHospital,
      @NonNull TextView tvDoctorName, @NonNull TextView tvDoctorTitle, @NonNull TextView tvDrug,
      @NonNull TextView tvDrugTitle, @NonNull TextView tvOrderNumber,
      @NonNull TextView tvReserveContent, @NonNull TextView tvReserveInfoTitle,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.clDoctorInfo = clDoctorInfo;
    this.clReserveInfo = clReserveInfo;
    this.doctorDepartment = doctorDepartment;
    this.doctorImage = doctorImage;
    this.doctorPosition = doctorPosition;
    this.ivOrderStatus = ivOrderStatus;
    this.llReserveTime = llReserveTime;
    this.mButtonTv = mButtonTv;
    this.note1 = note1;
    this.tvCancelCause = tvCancelCause;
    this.tvChiefComplaint = tvChiefComplaint;
    this.tvContentTitle = tvContentTitle;
    this.tvCreateDateContent = tvCreateDateContent;
    this.tvCreateDateTitle = tvCreateDateTitle;
    this.tvDoctorHospital = tvDoctorHospital;
    this.tvDoctorName = tvDoctorName;
    this.tvDoctorTitle = tvDoctorTitle;
    this.tvDrug = tvDrug;
    this.tvDrugTitle = tvDrugTitle;
    this.tvOrderNumber = tvOrderNumber;
    this.tvReserveContent = tvReserveContent;
    this.tvReserveInfoTitle = tvReserveInfoTitle;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind, narrowed to ConstraintLayout through a
    // covariant return of the ViewBinding method.
    return rootView;
  }

  @NonNull
  public static ActivivtyReserveDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment, so the root gets no layout params from a
    // parent until something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivivtyReserveDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching is requested: passing parent still
    // lets the inflater build layout params for it, and the call returns the layout's own root
    // rather than parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.activivty_reserve_detail, parent, false);
    // Attaching is done by hand afterwards, so with attachToParent true the parent must be
    // non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also binds a view inflated elsewhere, as long as it is the root of this layout; lookups search
   * beneath rootView, so passing a parent or an unrelated view makes the first id come back null.
   */
  @NonNull
  public static ActivivtyReserveDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so when any lookup returns null the break leaves id
    // holding exactly that view's id for the error below; lookups after the first miss are never
    // run.
    missingId: {
      id = R.id.cl_doctor_info;
      // The view's type comes from the assignment target, so a view with this id but a different
      // class fails with ClassCastException instead of returning null.
      ConstraintLayout clDoctorInfo = ViewBindings.findChildViewById(rootView, id);
      if (clDoctorInfo == null) {
        break missingId;
      }

      id = R.id.cl_reserve_info;
      LinearLayout clReserveInfo = ViewBindings.findChildViewById(rootView, id);
      if (clReserveInfo == null) {
        break missingId;
      }

      id = R.id.doctor_department;
      TextView doctorDepartment = ViewBindings.findChildViewById(rootView, id);
      if (doctorDepartment == null) {
        break missingId;
      }

      id = R.id.doctor_image;
      ImageView doctorImage = ViewBindings.findChildViewById(rootView, id);
      if (doctorImage == null) {
        break missingId;
      }

      id = R.id.doctor_position;
      TextView doctorPosition = ViewBindings.findChildViewById(rootView, id);
      if (doctorPosition == null) {
        break missingId;
      }

      id = R.id.iv_order_status;
      ImageView ivOrderStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOrderStatus == null) {
        break missingId;
      }

      id = R.id.ll_reserve_time;
      LinearLayout llReserveTime = ViewBindings.findChildViewById(rootView, id);
      if (llReserveTime == null) {
        break missingId;
      }

      id = R.id.mButtonTv;
      TextView mButtonTv = ViewBindings.findChildViewById(rootView, id);
      if (mButtonTv == null) {
        break missingId;
      }

      id = R.id.note_1;
      TextView note1 = ViewBindings.findChildViewById(rootView, id);
      if (note1 == null) {
        break missingId;
      }

      id = R.id.tv_cancel_cause;
      LinearLayout tvCancelCause = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelCause == null) {
        break missingId;
      }

      id = R.id.tv_chief_complaint;
      TextView tvChiefComplaint = ViewBindings.findChildViewById(rootView, id);
      if (tvChiefComplaint == null) {
        break missingId;
      }

      id = R.id.tv_content_title;
      TextView tvContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvContentTitle == null) {
        break missingId;
      }

      id = R.id.tv_createDate_content;
      TextView tvCreateDateContent = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateDateContent == null) {
        break missingId;
      }

      id = R.id.tv_createDate_title;
      TextView tvCreateDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateDateTitle == null) {
        break missingId;
      }

      id = R.id.tv_doctor_hospital;
      TextView tvDoctorHospital = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorHospital == null) {
        break missingId;
      }

      id = R.id.tv_doctor_name;
      TextView tvDoctorName = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorName == null) {
        break missingId;
      }

      id = R.id.tv_doctor_title;
      TextView tvDoctorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorTitle == null) {
        break missingId;
      }

      id = R.id.tv_drug;
      TextView tvDrug = ViewBindings.findChildViewById(rootView, id);
      if (tvDrug == null) {
        break missingId;
      }

      id = R.id.tv_drug_title;
      TextView tvDrugTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDrugTitle == null) {
        break missingId;
      }

      id = R.id.tv_order_number;
      TextView tvOrderNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderNumber == null) {
        break missingId;
      }

      id = R.id.tv_reserve_content;
      TextView tvReserveContent = ViewBindings.findChildViewById(rootView, id);
      if (tvReserveContent == null) {
        break missingId;
      }

      id = R.id.tv_reserve_info_title;
      TextView tvReserveInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReserveInfoTitle == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeeded; a root that is not a
      // ConstraintLayout throws ClassCastException at this cast, after every lookup has passed.
      return new ActivivtyReserveDetailBinding((ConstraintLayout) rootView, clDoctorInfo,
          clReserveInfo, doctorDepartment, doctorImage, doctorPosition, ivOrderStatus,
          llReserveTime, mButtonTv, note1, tvCancelCause, tvChiefComplaint, tvContentTitle,
          tvCreateDateContent, tvCreateDateTitle, tvDoctorHospital, tvDoctorName, tvDoctorTitle,
          tvDrug, tvDrugTitle, tvOrderNumber, tvReserveContent, tvReserveInfoTitle, tvStatus);
    }
    // For example, if cl_doctor_info is found but cl_reserve_info is not, the break leaves id =
    // R.id.cl_reserve_info, and getResourceName yields a name of the form
    // package:id/cl_reserve_info for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull promise of bind, so callers that
    // may bind an incomplete layout have to catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
