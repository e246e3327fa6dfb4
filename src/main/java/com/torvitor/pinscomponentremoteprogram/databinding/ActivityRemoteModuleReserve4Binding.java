/*
 * Binds the views of the activity_remote_module_reserve4 layout to typed final fields, so callers
 * can use them without repeated lookups. Either inflate overload creates the view tree and passes
 * its root to bind. bind looks up every required child by ID, in the same order the fields are
 * declared. If all lookups succeed, bind hands the views to the private constructor. The first
 * lookup that returns null stops the search and leads to a NullPointerException naming that ID.
 * The object only holds references and never modifies the views it holds.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ActivityRemoteModuleReserve4Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and set once by the constructor. If a view is later swapped out of
   * the layout at runtime, the field still points at the old one.
   */
  @NonNull
  public final LinearLayout background;

  @NonNull
  public final ImageView doctorIcon;

  @NonNull
  public final TextView doctorName;

  @NonNull
  public final TextView hospitalName;

  @NonNull
  public final TextView mAssistantAuxTv;

  @NonNull
  public final ImageView mAssistantImg;

  @NonNull
  public final TextView mAssistantNameTv;

  @NonNull
  public final TextView mAssistantPositionTv;

  /**
   * Bound as a ConstraintLayout. A view with this ID but a different class would fail the cast in
   * bind rather than being reported as missing.
   */
  @NonNull
  public final ConstraintLayout mAssistantSl;

  @NonNull
  public final TextView mAuxTv2;

  @NonNull
  public final TextView mAuxiliaryTv1;

  @NonNull
  public final ConstraintLayout mBottomCl;

  @NonNull
  public final TextView mDoctorAuxTv;

  @NonNull
  public final TextView mInquiryPriceTv;

  @NonNull
  public final ConstraintLayout mInquirySl;

  @NonNull
  public final TextView mInquiryhospitalNameShowTv;

  /**
   * The only EditText in this binding; every other text field is a plain TextView.
   */
  @NonNull
  public final EditText mPatientTelTv;

  @NonNull
  public final TextView mSeeInquiryTv;

  @NonNull
  public final ImageView mShowTicketImg;

  @NonNull
  public final TextView mTicketShowTv;

  /**
   * mTimeImg1 to mTimeImg4 and mTimeTv1 to mTimeTv4 are separate fields with matching numbers.
   * Nothing here links them, so code that pairs image n with text n must keep the numbers in step.
   */
  @NonNull
  public final ImageView mTimeImg1;

  @NonNull
  public final ImageView mTimeImg2;

  @NonNull
  public final ImageView mTimeImg3;

  @NonNull
  public final ImageView mTimeImg4;

  @NonNull
  public final TextView mTimeTv1;

  @NonNull
  public final TextView mTimeTv2;

  @NonNull
  public final TextView mTimeTv3;

  @NonNull
  public final TextView mTimeTv4;

  @NonNull
  public final TextView mTypeAuxTv;

  @NonNull
  public final TextView position;

  @NonNull
  public final TextView price;

  /**
   * radioButton1 to radioButton4 are typed as ConstraintLayout, not a compound button. These
   * fields therefore offer only the ViewGroup API and no checked state of their own.
   */
  @NonNull
  public final ConstraintLayout radioButton1;

  @NonNull
  public final ConstraintLayout radioButton2;

  @NonNull
  public final ConstraintLayout radioButton3;

  @NonNull
  public final ConstraintLayout radioButton4;

  @NonNull
  public final TextView remote;

  @NonNull
  public final TextView remoteTime;

  @NonNull
  public final TextView submit;

  @NonNull
  public final TextView textView40;

  @NonNull
  public final TextView textWord;

  @NonNull
  public final TextView tvPayinfo;

  /**
   * Declared as plain View, so the lookup accepts a view of any class with this ID, and callers
   * get only the View API.
   */
  @NonNull
  public final View useCard;

  /**
   * Called only from bind, after each argument has passed its null check. The parameter order
   * follows the field order. Many parameters share the TextView or ImageView type, so swapping two
   * of the same type in the call would still compile but bind the wrong views.
   */
  private ActivityRemoteModuleReserve4Binding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout background, @NonNull ImageView doctorIcon,
      @NonNull TextView doctorName, @NonNull TextView hospitalName,
      @NonNull TextView mAssistantAuxTv, @NonNull ImageView mAssistantImg,
      @NonNull TextView mAssistantNameTv, @NonNull TextView mAssistantPositionTv,
      @NonNull ConstraintLayout mAssistantSl, @NonNull TextView mAuxTv2,
      @NonNull TextView mAuxiliaryTv1, @NonNull ConstraintLayout mBottomCl,
      @NonNull TextView mDoctorAuxTv, @NonNull TextView mInquiryPriceTv,
      @NonNull ConstraintLayout mInquirySl, @NonNull TextView mInquiryhospitalNameShowTv,
      @NonNull EditText mPatientTelTv, @NonNull TextView mSeeInquiryTv,
      @NonNull ImageView mShowTicketImg, @NonNull TextView mTicketShowTv,
      @NonNull ImageView mTimeImg1, @NonNull ImageView mTimeImg2, @NonNull ImageView mTimeImg3,
      @NonNull ImageView mTimeImg4, @NonNull TextView mTimeTv1, @NonNull TextView mTimeTv2,
      @NonNull TextView mTimeTv3, @NonNull TextView mTimeTv4, @NonNull TextView mTypeAuxTv,
      @NonNull TextView position, @NonNull TextView price, @NonNull ConstraintLayout radioButton1,
      @NonNull ConstraintLayout radioButton2, @NonNull ConstraintLayout radioButton3,
      @NonNull ConstraintLayout radioButton4, @NonNull TextView remote,
      @NonNull TextView remoteTime, @NonNull TextView submit, @NonNull TextView textView40,
      @NonNull TextView textWord, @NonNull TextView tvPayinfo, @NonNull View useCard) {
    this.rootView = rootView;
    this.background = background;
    this.doctorIcon = doctorIcon;
    this.doctorName = doctorName;
    this.hospitalName = hospitalName;
    this.mAssistantAuxTv = mAssistantAuxTv;
    this.mAssistantImg = mAssistantImg;
    this.mAssistantNameTv = mAssistantNameTv;
    this.mAssistantPositionTv = mAssistantPositionTv;
    this.mAssistantSl = mAssistantSl;
    this.mAuxTv2 = mAuxTv2;
    this.mAuxiliaryTv1 = mAuxiliaryTv1;
    this.mBottomCl = mBottomCl;
    this.mDoctorAuxTv = mDoctorAuxTv;
    this.mInquiryPriceTv = mInquiryPriceTv;
    this.mInquirySl = mInquirySl;
    this.mInquiryhospitalNameShowTv = mInquiryhospitalNameShowTv;
    this.mPatientTelTv = mPatientTelTv;
    this.mSeeInquiryTv = mSeeInquiryTv;
    this.mShowTicketImg = mShowTicketImg;
    this.mTicketShowTv = mTicketShowTv;
    this.mTimeImg1 = mTimeImg1;
    this.mTimeImg2 = mTimeImg2;
    this.mTimeImg3 = mTimeImg3;
    this.mTimeImg4 = mTimeImg4;
    this.mTimeTv1 = mTimeTv1;
    this.mTimeTv2 = mTimeTv2;
    this.mTimeTv3 = mTimeTv3;
    this.mTimeTv4 = mTimeTv4;
    this.mTypeAuxTv = mTypeAuxTv;
    this.position = position;
    this.price = price;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioButton3 = radioButton3;
    this.radioButton4 = radioButton4;
    this.remote = remote;
    this.remoteTime = remoteTime;
    this.submit = submit;
    this.textView40 = textView40;
    this.textWord = textWord;
    this.tvPayinfo = tvPayinfo;
    this.useCard = useCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that bind received, cast to ConstraintLayout; the whole inflated tree
    // hangs from it.
    return rootView;
  }

  @NonNull
  public static ActivityRemoteModuleReserve4Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater builds the root without layout params from its layout
    // attributes. The caller must supply them when adding the root somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteModuleReserve4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so inflate returns the new root rather than parent. A
    // non-null parent only supplies the root's layout params here.
    View root = inflater.inflate(R.layout.activity_remote_module_reserve4, parent, false);
    if (attachToParent) {
      // Attaching is done by hand after inflation. With attachToParent true, the caller must pass
      // a non-null parent, or addView throws NullPointerException.
      parent.addView(root);
    }
    // bind runs after the attach. If a child is missing, the exception comes after the root has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteModuleReserve4Binding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error message.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the return at its end. When every
    // lookup succeeds, the method returns inside the block and the lines after it never run.
    missingId: {
      id = R.id.background;
      // findChildViewById searches the descendants of rootView. When several IDs are absent, only
      // the first one in this order is reported.
      LinearLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.doctor_icon;
      ImageView doctorIcon = ViewBindings.findChildViewById(rootView, id);
      if (doctorIcon == null) {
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

      id = R.id.mAssistantAuxTv;
      TextView mAssistantAuxTv = ViewBindings.findChildViewById(rootView, id);
      if (mAssistantAuxTv == null) {
        break missingId;
      }

      id = R.id.mAssistantImg;
      ImageView mAssistantImg = ViewBindings.findChildViewById(rootView, id);
      if (mAssistantImg == null) {
        break missingId;
      }

      id = R.id.mAssistantNameTv;
      TextView mAssistantNameTv = ViewBindings.findChildViewById(rootView, id);
      if (mAssistantNameTv == null) {
        break missingId;
      }

      id = R.id.mAssistantPositionTv;
      TextView mAssistantPositionTv = ViewBindings.findChildViewById(rootView, id);
      if (mAssistantPositionTv == null) {
        break missingId;
      }

      id = R.id.mAssistantSl;
      ConstraintLayout mAssistantSl = ViewBindings.findChildViewById(rootView, id);
      if (mAssistantSl == null) {
        break missingId;
      }

      id = R.id.mAuxTv2;
      TextView mAuxTv2 = ViewBindings.findChildViewById(rootView, id);
      if (mAuxTv2 == null) {
        break missingId;
      }

      id = R.id.mAuxiliaryTv1;
      TextView mAuxiliaryTv1 = ViewBindings.findChildViewById(rootView, id);
      if (mAuxiliaryTv1 == null) {
        break missingId;
      }

      id = R.id.mBottomCl;
      ConstraintLayout mBottomCl = ViewBindings.findChildViewById(rootView, id);
      if (mBottomCl == null) {
        break missingId;
      }

      id = R.id.mDoctorAuxTv;
      TextView mDoctorAuxTv = ViewBindings.findChildViewById(rootView, id);
      if (mDoctorAuxTv == null) {
        break missingId;
      }

      id = R.id.mInquiryPriceTv;
      TextView mInquiryPriceTv = ViewBindings.findChildViewById(rootView, id);
      if (mInquiryPriceTv == null) {
        break missingId;
      }

      id = R.id.mInquirySl;
      ConstraintLayout mInquirySl = ViewBindings.findChildViewById(rootView, id);
      if (mInquirySl == null) {
        break missingId;
      }

      // Field names are the IDs turned into camel case. For example, mInquiryhospital_nameShowTv
      // becomes mInquiryhospitalNameShowTv, and et-style IDs such as text_word become textWord.
      id = R.id.mInquiryhospital_nameShowTv;
      TextView mInquiryhospitalNameShowTv = ViewBindings.findChildViewById(rootView, id);
      if (mInquiryhospitalNameShowTv == null) {
        break missingId;
      }

      id = R.id.mPatientTelTv;
      // Assigning the result to EditText casts it. A plain TextView with this ID would throw
      // ClassCastException rather than take the missing-view path.
      EditText mPatientTelTv = ViewBindings.findChildViewById(rootView, id);
      if (mPatientTelTv == null) {
        break missingId;
      }

      id = R.id.mSeeInquiryTv;
      TextView mSeeInquiryTv = ViewBindings.findChildViewById(rootView, id);
      if (mSeeInquiryTv == null) {
        break missingId;
      }

      id = R.id.mShowTicketImg;
      ImageView mShowTicketImg = ViewBindings.findChildViewById(rootView, id);
      if (mShowTicketImg == null) {
        break missingId;
      }

      id = R.id.mTicketShowTv;
      TextView mTicketShowTv = ViewBindings.findChildViewById(rootView, id);
      if (mTicketShowTv == null) {
        break missingId;
      }

      id = R.id.mTimeImg1;
      ImageView mTimeImg1 = ViewBindings.findChildViewById(rootView, id);
      if (mTimeImg1 == null) {
        break missingId;
      }

      id = R.id.mTimeImg2;
      ImageView mTimeImg2 = ViewBindings.findChildViewById(rootView, id);
      if (mTimeImg2 == null) {
        break missingId;
      }

      id = R.id.mTimeImg3;
      ImageView mTimeImg3 = ViewBindings.findChildViewById(rootView, id);
      if (mTimeImg3 == null) {
        break missingId;
      }

      id = R.id.mTimeImg4;
      ImageView mTimeImg4 = ViewBindings.findChildViewById(rootView, id);
      if (mTimeImg4 == null) {
        break missingId;
      }

      id = R.id.mTimeTv1;
      TextView mTimeTv1 = ViewBindings.findChildViewById(rootView, id);
      if (mTimeTv1 == null) {
        break missingId;
      }

      id = R.id.mTimeTv2;
      TextView mTimeTv2 = ViewBindings.findChildViewById(rootView, id);
      if (mTimeTv2 == null) {
        break missingId;
      }

      id = R.id.mTimeTv3;
      TextView mTimeTv3 = ViewBindings.findChildViewById(rootView, id);
      if (mTimeTv3 == null) {
        break missingId;
      }

      id = R.id.mTimeTv4;
      TextView mTimeTv4 = ViewBindings.findChildViewById(rootView, id);
      if (mTimeTv4 == null) {
        break missingId;
      }

      id = R.id.mTypeAuxTv;
      TextView mTypeAuxTv = ViewBindings.findChildViewById(rootView, id);
      if (mTypeAuxTv == null) {
        break missingId;
      }

      id = R.id.position;
      TextView position = ViewBindings.findChildViewById(rootView, id);
      if (position == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      // Each of the four radioButton IDs is required. If one is removed from the layout, binding
      // fails for the whole screen even though the other three exist.
      id = R.id.radioButton1;
      ConstraintLayout radioButton1 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton1 == null) {
        break missingId;
      }

      id = R.id.radioButton2;
      ConstraintLayout radioButton2 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton2 == null) {
        break missingId;
      }

      id = R.id.radioButton3;
      ConstraintLayout radioButton3 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton3 == null) {
        break missingId;
      }

      id = R.id.radioButton4;
      ConstraintLayout radioButton4 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton4 == null) {
        break missingId;
      }

      id = R.id.remote;
      TextView remote = ViewBindings.findChildViewById(rootView, id);
      if (remote == null) {
        break missingId;
      }

      id = R.id.remote_time;
      TextView remoteTime = ViewBindings.findChildViewById(rootView, id);
      if (remoteTime == null) {
        break missingId;
      }

      id = R.id.submit;
      TextView submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.textView40;
      TextView textView40 = ViewBindings.findChildViewById(rootView, id);
      if (textView40 == null) {
        break missingId;
      }

      id = R.id.text_word;
      TextView textWord = ViewBindings.findChildViewById(rootView, id);
      if (textWord == null) {
        break missingId;
      }

      id = R.id.tv_payinfo;
      TextView tvPayinfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPayinfo == null) {
        break missingId;
      }

      id = R.id.use_card;
      // Because the type is plain View, this lookup can only fail when the ID is absent, never
      // because of the view's class.
      View useCard = ViewBindings.findChildViewById(rootView, id);
      if (useCard == null) {
        break missingId;
      }

      // The root's cast is not checked by any of the lookups above. A root of another class can
      // pass every child check and still fail only here.
      return new ActivityRemoteModuleReserve4Binding((ConstraintLayout) rootView, background,
          doctorIcon, doctorName, hospitalName, mAssistantAuxTv, mAssistantImg, mAssistantNameTv,
          mAssistantPositionTv, mAssistantSl, mAuxTv2, mAuxiliaryTv1, mBottomCl, mDoctorAuxTv,
          mInquiryPriceTv, mInquirySl, mInquiryhospitalNameShowTv, mPatientTelTv, mSeeInquiryTv,
          mShowTicketImg, mTicketShowTv, mTimeImg1, mTimeImg2, mTimeImg3, mTimeImg4, mTimeTv1,
          mTimeTv2, mTimeTv3, mTimeTv4, mTypeAuxTv, position, price, radioButton1, radioButton2,
          radioButton3, radioButton4, remote, remoteTime, submit, textView40, textWord, tvPayinfo,
          useCard);
    }
    // id still holds the last ID tried, which is the one whose lookup returned null.
    // getResourceName turns it into its full package:id/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so neither inflate nor bind declares it, and callers are not
    // forced to catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
