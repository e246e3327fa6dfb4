/*
 * Binds the views of the remote program protocol layout (a Button, a CardView, a CheckBox and
 * several image and text views) to typed final fields. The inflate overloads build the layout and
 * pass its root to bind. bind resolves nine child ids in a fixed order and constructs the object
 * only when all are present; otherwise it throws with the resource name of the first missing id.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

/**
 * Only bind creates instances; the private constructor just stores what bind found.
 */
public final class ActivvityRemoteProgramProtocolBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public view here, non-null after construction, since bind checks it before calling
   * the constructor.
   */
  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final CardView cardview;

  @NonNull
  public final CheckBox cbAgree;

  @NonNull
  public final TextView doctorHospital;

  @NonNull
  public final ImageView doctorImage;

  @NonNull
  public final TextView doctorName;

  @NonNull
  public final TextView doctorPosition;

  @NonNull
  public final ImageView iconOfficialCertification;

  @NonNull
  public final TextView privacy;

  private ActivvityRemoteProgramProtocolBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnSubmit, @NonNull CardView cardview, @NonNull CheckBox cbAgree,
      @NonNull TextView doctorHospital, @NonNull ImageView doctorImage,
      @NonNull TextView doctorName, @NonNull TextView doctorPosition,
      @NonNull ImageView iconOfficialCertification, @NonNull TextView privacy) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.cardview = cardview;
    this.cbAgree = cbAgree;
    this.doctorHospital = doctorHospital;
    this.doctorImage = doctorImage;
    this.doctorName = doctorName;
    this.doctorPosition = doctorPosition;
    this.iconOfficialCertification = iconOfficialCertification;
    this.privacy = privacy;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivvityRemoteProgramProtocolBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivvityRemoteProgramProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is false on purpose: giving parent lets the inflater derive layout params,
    // while the return value stays the layout root that bind expects.
    View root = inflater.inflate(R.layout.activvity_remote_program_protocol, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivvityRemoteProgramProtocolBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If any lookup returns null, break jumps past the return with id still set to that lookup's
    // id, so the message names the first missing view in the order btn_submit, cardview, cb_agree
    // and onward; views after it are not checked.
    missingId: {
      id = R.id.btn_submit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.cardview;
      CardView cardview = ViewBindings.findChildViewById(rootView, id);
      if (cardview == null) {
        break missingId;
      }

      id = R.id.cb_agree;
      CheckBox cbAgree = ViewBindings.findChildViewById(rootView, id);
      if (cbAgree == null) {
        break missingId;
      }

      id = R.id.doctor_hospital;
      TextView doctorHospital = ViewBindings.findChildViewById(rootView, id);
      if (doctorHospital == null) {
        break missingId;
      }

      id = R.id.doctor_image;
      ImageView doctorImage = ViewBindings.findChildViewById(rootView, id);
      if (doctorImage == null) {
        break missingId;
      }

      id = R.id.doctor_name;
      TextView doctorName = ViewBindings.findChildViewById(rootView, id);
      if (doctorName == null) {
        break missingId;
      }

      id = R.id.doctor_position;
      TextView doctorPosition = ViewBindings.findChildViewById(rootView, id);
      if (doctorPosition == null) {
        break missingId;
      }

      id = R.id.icon_official_certification;
      ImageView iconOfficialCertification = ViewBindings.findChildViewById(rootView, id);
      if (iconOfficialCertification == null) {
        break missingId;
      }

      id = R.id.privacy;
      TextView privacy = ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, so a root of another type throws
      // ClassCastException even though all nine lookups passed.
      return new ActivvityRemoteProgramProtocolBinding((ConstraintLayout) rootView, btnSubmit,
          cardview, cbAgree, doctorHospital, doctorImage, doctorName, doctorPosition,
          iconOfficialCertification, privacy);
    }
    // For example, a layout lacking only privacy gets here with id = R.id.privacy, giving a
    // message that ends in a name of the form package:id/privacy.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
