/*
 * Binds the views of the activity_remote_module_reserve_3 layout to typed final fields, so callers
 * can reach them without repeated lookups. Either inflate method builds the view tree and passes
 * its root to bind. bind looks up each required child by ID in a fixed order. It then either hands
 * all of them to the private constructor or throws, naming the first ID it could not find. The
 * resulting object only holds references and does not change the views.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.view.SetSymptomRemoteView;

public final class ActivityRemoteModuleReserve3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView button;

  @NonNull
  public final LinearLayout duringLl;

  @NonNull
  public final EditText etNote;

  @NonNull
  public final EditText etNote2;

  @NonNull
  public final TextView etNumber;

  @NonNull
  public final LinearLayout llOtherInfo;

  /**
   * mDuringSymptom, ssvSite and ssvSymptom all share the SetSymptomRemoteView type. Each lookup in
   * bind is typed by its field, so a view with one of these IDs but a different class fails the
   * cast instead of returning null.
   */
  @NonNull
  public final SetSymptomRemoteView mDuringSymptom;

  @NonNull
  public final NestedScrollView mScrollView;

  @NonNull
  public final LinearLayout siteLl;

  @NonNull
  public final LinearLayout snmLl;

  @NonNull
  public final SetSymptomRemoteView ssvSite;

  @NonNull
  public final SetSymptomRemoteView ssvSymptom;

  @NonNull
  public final LinearLayout symptomLl;

  private ActivityRemoteModuleReserve3Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView button, @NonNull LinearLayout duringLl, @NonNull EditText etNote,
      @NonNull EditText etNote2, @NonNull TextView etNumber, @NonNull LinearLayout llOtherInfo,
      @NonNull SetSymptomRemoteView mDuringSymptom, @NonNull NestedScrollView mScrollView,
      @NonNull LinearLayout siteLl, @NonNull LinearLayout snmLl,
      @NonNull SetSymptomRemoteView ssvSite, @NonNull SetSymptomRemoteView ssvSymptom,
      @NonNull LinearLayout symptomLl) {
    this.rootView = rootView;
    this.button = button;
    this.duringLl = duringLl;
    this.etNote = etNote;
    this.etNote2 = etNote2;
    this.etNumber = etNumber;
    this.llOtherInfo = llOtherInfo;
    this.mDuringSymptom = mDuringSymptom;
    this.mScrollView = mScrollView;
    this.siteLl = siteLl;
    this.snmLl = snmLl;
    this.ssvSite = ssvSite;
    this.ssvSymptom = ssvSymptom;
    this.symptomLl = symptomLl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoteModuleReserve3Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater builds the root without layout params from its layout
    // attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteModuleReserve3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so inflate returns the new root rather than parent. A
    // non-null parent only supplies the layout params for the root here.
    View root = inflater.inflate(R.layout.activity_remote_module_reserve_3, parent, false);
    if (attachToParent) {
      // Attaching is done by hand. If attachToParent is true, parent must be non-null or this call
      // throws NullPointerException.
      parent.addView(root);
    }
    // bind runs after the attach. A missing child therefore throws while the root is already
    // inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteModuleReserve3Binding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error message.
    int id;
    // A failed lookup breaks out of this labeled block and skips the return at its end. When every
    // lookup succeeds, the method returns inside the block and the code after it never runs.
    missingId: {
      id = R.id.button;
      // findChildViewById searches the descendants of rootView. The assignment casts the result to
      // the declared type.
      TextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.during_Ll;
      LinearLayout duringLl = ViewBindings.findChildViewById(rootView, id);
      if (duringLl == null) {
        break missingId;
      }

      id = R.id.et_note;
      EditText etNote = ViewBindings.findChildViewById(rootView, id);
      if (etNote == null) {
        break missingId;
      }

      id = R.id.et_note_2;
      EditText etNote2 = ViewBindings.findChildViewById(rootView, id);
      if (etNote2 == null) {
        break missingId;
      }

      id = R.id.et_number;
      TextView etNumber = ViewBindings.findChildViewById(rootView, id);
      if (etNumber == null) {
        break missingId;
      }

      id = R.id.ll_other_info;
      LinearLayout llOtherInfo = ViewBindings.findChildViewById(rootView, id);
      if (llOtherInfo == null) {
        break missingId;
      }

      id = R.id.mDuring_symptom;
      SetSymptomRemoteView mDuringSymptom = ViewBindings.findChildViewById(rootView, id);
      if (mDuringSymptom == null) {
        break missingId;
      }

      id = R.id.mScrollView;
      NestedScrollView mScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mScrollView == null) {
        break missingId;
      }

      id = R.id.site_Ll;
      LinearLayout siteLl = ViewBindings.findChildViewById(rootView, id);
      if (siteLl == null) {
        break missingId;
      }

      id = R.id.snm_ll;
      LinearLayout snmLl = ViewBindings.findChildViewById(rootView, id);
      if (snmLl == null) {
        break missingId;
      }

      id = R.id.ssv_site;
      SetSymptomRemoteView ssvSite = ViewBindings.findChildViewById(rootView, id);
      if (ssvSite == null) {
        break missingId;
      }

      id = R.id.ssv_symptom;
      SetSymptomRemoteView ssvSymptom = ViewBindings.findChildViewById(rootView, id);
      if (ssvSymptom == null) {
        break missingId;
      }

      id = R.id.symptom_Ll;
      LinearLayout symptomLl = ViewBindings.findChildViewById(rootView, id);
      if (symptomLl == null) {
        break missingId;
      }

      // The root's cast is not checked by any lookup above. A root of another class can pass every
      // child check and still fail only here.
      return new ActivityRemoteModuleReserve3Binding((ConstraintLayout) rootView, button, duringLl,
          etNote, etNote2, etNumber, llOtherInfo, mDuringSymptom, mScrollView, siteLl, snmLl,
          ssvSite, ssvSymptom, symptomLl);
    }
    // id still holds the last ID tried, which is the one whose lookup returned null.
    // getResourceName turns it into its full package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
