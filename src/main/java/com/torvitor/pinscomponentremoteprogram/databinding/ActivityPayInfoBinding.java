/*
 * Binds the activity_pay_info layout to eleven typed child views: two CheckBoxes, three
 * LinearLayouts and six TextViews under a ConstraintLayout root. inflate creates the view tree and
 * passes its root to bind, which resolves every required ID in a fixed order and builds the
 * binding through the private constructor, or throws with the name of the first ID it cannot find.
 * The binding does no wiring between views, so any link between the two CheckBoxes or their rows
 * is left to the caller. Every public field of a returned binding is non-null.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ActivityPayInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbWeixin;

  @NonNull
  public final CheckBox cbZhifubao;

  @NonNull
  public final LinearLayout llMoney;

  @NonNull
  public final LinearLayout llWeixin;

  @NonNull
  public final LinearLayout llZhifubao;

  @NonNull
  public final TextView moduleName;

  @NonNull
  public final TextView tvDoctorName;

  @NonNull
  public final TextView tvMoney;

  @NonNull
  public final TextView tvPay;

  @NonNull
  public final TextView tvPayMoney;

  @NonNull
  public final TextView tvPromptTimeLimit;

  private ActivityPayInfoBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cbWeixin,
      @NonNull CheckBox cbZhifubao, @NonNull LinearLayout llMoney, @NonNull LinearLayout llWeixin,
      @NonNull LinearLayout llZhifubao, @NonNull TextView moduleName,
      @NonNull TextView tvDoctorName, @NonNull TextView tvMoney, @NonNull TextView tvPay,
      @NonNull TextView tvPayMoney, @NonNull TextView tvPromptTimeLimit) {
    this.rootView = rootView;
    this.cbWeixin = cbWeixin;
    this.cbZhifubao = cbZhifubao;
    this.llMoney = llMoney;
    this.llWeixin = llWeixin;
    this.llZhifubao = llZhifubao;
    this.moduleName = moduleName;
    this.tvDoctorName = tvDoctorName;
    this.tvMoney = tvMoney;
    this.tvPay = tvPay;
    this.tvPayMoney = tvPayMoney;
    this.tvPromptTimeLimit = tvPromptTimeLimit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPayInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is unattached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPayInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params but does not attach; attaching happens below, so
    // attachToParent true requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_pay_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPayInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first records its ID in id, so the break path reports the first missing view
    // rather than the last one in the list.
    missingId: {
      id = R.id.cb_weixin;
      CheckBox cbWeixin = ViewBindings.findChildViewById(rootView, id);
      if (cbWeixin == null) {
        break missingId;
      }

      id = R.id.cb_zhifubao;
      CheckBox cbZhifubao = ViewBindings.findChildViewById(rootView, id);
      if (cbZhifubao == null) {
        break missingId;
      }

      id = R.id.ll_money;
      LinearLayout llMoney = ViewBindings.findChildViewById(rootView, id);
      if (llMoney == null) {
        break missingId;
      }

      id = R.id.ll_weixin;
      LinearLayout llWeixin = ViewBindings.findChildViewById(rootView, id);
      if (llWeixin == null) {
        break missingId;
      }

      id = R.id.ll_zhifubao;
      LinearLayout llZhifubao = ViewBindings.findChildViewById(rootView, id);
      if (llZhifubao == null) {
        break missingId;
      }

      id = R.id.module_name;
      TextView moduleName = ViewBindings.findChildViewById(rootView, id);
      if (moduleName == null) {
        break missingId;
      }

      id = R.id.tv_doctor_name;
      TextView tvDoctorName = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorName == null) {
        break missingId;
      }

      id = R.id.tv_money;
      TextView tvMoney = ViewBindings.findChildViewById(rootView, id);
      if (tvMoney == null) {
        break missingId;
      }

      id = R.id.tv_pay;
      TextView tvPay = ViewBindings.findChildViewById(rootView, id);
      if (tvPay == null) {
        break missingId;
      }

      id = R.id.tv_pay_money;
      TextView tvPayMoney = ViewBindings.findChildViewById(rootView, id);
      if (tvPayMoney == null) {
        break missingId;
      }

      id = R.id.tv_prompt_time_limit;
      TextView tvPromptTimeLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvPromptTimeLimit == null) {
        break missingId;
      }

      // All eleven views were found by this point, so the constructor never receives null.
      return new ActivityPayInfoBinding((ConstraintLayout) rootView, cbWeixin, cbZhifubao, llMoney,
          llWeixin, llZhifubao, moduleName, tvDoctorName, tvMoney, tvPay, tvPayMoney,
          tvPromptTimeLimit);
    }
    // If cb_zhifubao alone is missing, cbWeixin is found and discarded, no later ID is checked,
    // and the message ends in id/cb_zhifubao.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
