/*
 * Gives typed access to the views of the remote-control record detail layout, whose root is a
 * WaterMarkView. An instance comes from inflate, which inflates
 * R.layout.activity_remotectrl_record_detail_new and passes the root to bind, or from calling bind
 * on an existing root. bind finds each required child by id in a fixed order, skipping the root
 * itself, which it takes by casting. It either returns the immutable binding or throws a
 * NullPointerException naming the first id it could not find.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.view.WaterMarkView;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.PulserDetailView;

/**
 * Only bind can create instances, and only after every looked-up view was found, so all fields are
 * non-null for a caller.
 */
public final class ActivityRemotectrlRecordDetailNewBinding implements ViewBinding {
  /**
   * Root view of the layout, returned by getRoot; it is the same object as messageActivityLayout.
   */
  @NonNull
  private final WaterMarkView rootView;

  @NonNull
  public final RecyclerView adjustMedicineRecyclerView;

  @NonNull
  public final TextView adjustMedicineTitle;

  @NonNull
  public final TextView diseaseHistory;

  @NonNull
  public final TextView doctorName;

  @NonNull
  public final TextView hospitalName;

  @NonNull
  public final TextView mContent;

  @NonNull
  public final TextView mDiseaseHistory;

  @NonNull
  public final TextView mDoctorAdvice;

  @NonNull
  public final ImageView mDoctorSign;

  @NonNull
  public final ConstraintLayout mSignCl;

  @NonNull
  public final TextView mSignTitle;

  @NonNull
  public final View mView;

  @NonNull
  public final View mView1;

  @NonNull
  public final TextView medicineTitle;

  /**
   * Not looked up by id, because the searched tree starts below the root; bind fills it by casting
   * the root view.
   */
  @NonNull
  public final WaterMarkView messageActivityLayout;

  @NonNull
  public final LinearLayout paramInfo;

  @NonNull
  public final TextView patientBaseInfo;

  @NonNull
  public final PulserDetailView pulserDetail;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView remotectrlDate;

  @NonNull
  public final TextView yizhu;

  @NonNull
  public final TextView zhusu;

  /**
   * Receives the root twice, once as rootView and once as messageActivityLayout, both from bind.
   */
  private ActivityRemotectrlRecordDetailNewBinding(@NonNull WaterMarkView rootView,
      @NonNull RecyclerView adjustMedicineRecyclerView, @NonNull TextView adjustMedicineTitle,
      @NonNull TextView diseaseHistory, @NonNull TextView doctorName,
      @NonNull TextView hospitalName, @NonNull TextView mContent, @NonNull TextView mDiseaseHistory,
      @NonNull TextView mDoctorAdvice, @NonNull ImageView mDoctorSign,
      @NonNull ConstraintLayout mSignCl, @NonNull TextView mSignTitle, @NonNull View mView,
      @NonNull View mView1, @NonNull TextView medicineTitle,
      @NonNull WaterMarkView messageActivityLayout, @NonNull LinearLayout paramInfo,
      @NonNull TextView patientBaseInfo, @NonNull PulserDetailView pulserDetail,
      @NonNull RecyclerView recyclerView, @NonNull TextView remotectrlDate, @NonNull TextView yizhu,
      @NonNull TextView zhusu) {
    this.rootView = rootView;
    this.adjustMedicineRecyclerView = adjustMedicineRecyclerView;
    this.adjustMedicineTitle = adjustMedicineTitle;
    this.diseaseHistory = diseaseHistory;
    this.doctorName = doctorName;
    this.hospitalName = hospitalName;
    this.mContent = mContent;
    this.mDiseaseHistory = mDiseaseHistory;
    this.mDoctorAdvice = mDoctorAdvice;
    this.mDoctorSign = mDoctorSign;
    this.mSignCl = mSignCl;
    this.mSignTitle = mSignTitle;
    this.mView = mView;
    this.mView1 = mView1;
    this.medicineTitle = medicineTitle;
    this.messageActivityLayout = messageActivityLayout;
    this.paramInfo = paramInfo;
    this.patientBaseInfo = patientBaseInfo;
    this.pulserDetail = pulserDetail;
    this.recyclerView = recyclerView;
    this.remotectrlDate = remotectrlDate;
    this.yizhu = yizhu;
    this.zhusu = zhusu;
  }

  /**
   * Returns the WaterMarkView root that bind was given.
   */
  @Override
  @NonNull
  public WaterMarkView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root is neither attached nor given container layout params.
   */
  @NonNull
  public static ActivityRemotectrlRecordDetailNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Use this form when a container should supply the root's layout params.
   */
  @NonNull
  public static ActivityRemotectrlRecordDetailNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root rather than parent, which bind needs
    // as its argument.
    View root = inflater.inflate(R.layout.activity_remotectrl_record_detail_new, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view passed in must be a WaterMarkView, since it is cast to that type twice; any other
   * root class causes a ClassCastException.
   */
  @NonNull
  public static ActivityRemotectrlRecordDetailNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    // Each check sets id before its lookup, so after a break id names the first missing view and
    // no later lookup runs.
    missingId: {
      // findChildViewById yields null when no descendant has this id, which triggers the break.
      id = R.id.adjust_medicine_recycler_view;
      RecyclerView adjustMedicineRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (adjustMedicineRecyclerView == null) {
        break missingId;
      }

      id = R.id.adjust_medicine_title;
      TextView adjustMedicineTitle = ViewBindings.findChildViewById(rootView, id);
      if (adjustMedicineTitle == null) {
        break missingId;
      }

      id = R.id.disease_history;
      TextView diseaseHistory = ViewBindings.findChildViewById(rootView, id);
      if (diseaseHistory == null) {
        break missingId;
      }

      id = R.id.doctor_name;
      TextView doctorName = ViewBindings.findChildViewById(rootView, id);
      if (doctorName == null) {
        break missingId;
      }

      id = R.id.hospital_name;
      TextView hospitalName = ViewBindings.findChildViewById(rootView, id);
      if (hospitalName == null) {
        break missingId;
      }

      id = R.id.mContent;
      TextView mContent = ViewBindings.findChildViewById(rootView, id);
      if (mContent == null) {
        break missingId;
      }

      id = R.id.mDiseaseHistory;
      TextView mDiseaseHistory = ViewBindings.findChildViewById(rootView, id);
      if (mDiseaseHistory == null) {
        break missingId;
      }

      id = R.id.mDoctorAdvice;
      TextView mDoctorAdvice = ViewBindings.findChildViewById(rootView, id);
      if (mDoctorAdvice == null) {
        break missingId;
      }

      id = R.id.mDoctorSign;
      ImageView mDoctorSign = ViewBindings.findChildViewById(rootView, id);
      if (mDoctorSign == null) {
        break missingId;
      }

      id = R.id.mSignCl;
      ConstraintLayout mSignCl = ViewBindings.findChildViewById(rootView, id);
      if (mSignCl == null) {
        break missingId;
      }

      id = R.id.mSignTitle;
      TextView mSignTitle = ViewBindings.findChildViewById(rootView, id);
      if (mSignTitle == null) {
        break missingId;
      }

      id = R.id.mView;
      View mView = ViewBindings.findChildViewById(rootView, id);
      if (mView == null) {
        break missingId;
      }

      id = R.id.mView1;
      View mView1 = ViewBindings.findChildViewById(rootView, id);
      if (mView1 == null) {
        break missingId;
      }

      id = R.id.medicine_title;
      TextView medicineTitle = ViewBindings.findChildViewById(rootView, id);
      if (medicineTitle == null) {
        break missingId;
      }

      // The root is taken by cast rather than by id lookup, so this step never leaves the block.
      WaterMarkView messageActivityLayout = (WaterMarkView) rootView;

      id = R.id.param_info;
      LinearLayout paramInfo = ViewBindings.findChildViewById(rootView, id);
      if (paramInfo == null) {
        break missingId;
      }

      id = R.id.patient_base_info;
      TextView patientBaseInfo = ViewBindings.findChildViewById(rootView, id);
      if (patientBaseInfo == null) {
        break missingId;
      }

      id = R.id.pulser_detail;
      PulserDetailView pulserDetail = ViewBindings.findChildViewById(rootView, id);
      if (pulserDetail == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.remotectrl_date;
      TextView remotectrlDate = ViewBindings.findChildViewById(rootView, id);
      if (remotectrlDate == null) {
        break missingId;
      }

      id = R.id.yizhu;
      TextView yizhu = ViewBindings.findChildViewById(rootView, id);
      if (yizhu == null) {
        break missingId;
      }

      id = R.id.zhusu;
      TextView zhusu = ViewBindings.findChildViewById(rootView, id);
      if (zhusu == null) {
        break missingId;
      }

      // Reached only when all required lookups succeeded; the root is cast again for the rootView
      // argument.
      return new ActivityRemotectrlRecordDetailNewBinding((WaterMarkView) rootView,
          adjustMedicineRecyclerView, adjustMedicineTitle, diseaseHistory, doctorName, hospitalName,
          mContent, mDiseaseHistory, mDoctorAdvice, mDoctorSign, mSignCl, mSignTitle, mView, mView1,
          medicineTitle, messageActivityLayout, paramInfo, patientBaseInfo, pulserDetail,
          recyclerView, remotectrlDate, yizhu, zhusu);
    }
    // getResourceName converts the id to its package:type/entry name so the message names the
    // missing view, for example an absent recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails at bind time, so a layout that lost a required view is reported at once rather than
    // through a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
