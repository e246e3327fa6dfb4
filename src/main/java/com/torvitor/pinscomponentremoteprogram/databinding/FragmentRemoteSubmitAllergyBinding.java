/*
 * Binds the views of the fragment_remote_submit_allergy layout to final fields under a
 * LinearLayout root. The inflate overloads create the tree and delegate to bind. bind resolves
 * each id in a fixed order and returns a complete binding only if all nine children exist. The
 * first absent id ends the search and becomes the text of a NullPointerException. Nothing is
 * mutable after construction, so a binding stays tied to the one view tree it was built from.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.torvitor.PinsComponentRemoteProgram.R;

public final class FragmentRemoteSubmitAllergyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final EditText mContent;

  @NonNull
  public final TextInputLayout mContentField;

  @NonNull
  public final RadioButton radio1;

  @NonNull
  public final RadioButton radio2;

  @NonNull
  public final RadioButton radio3;

  @NonNull
  public final RadioButton radio4;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioGroup radioGroup1;

  /**
   * Private; bind is the only caller, and it passes only views it has confirmed are non-null.
   */
  private FragmentRemoteSubmitAllergyBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull EditText mContent, @NonNull TextInputLayout mContentField,
      @NonNull RadioButton radio1, @NonNull RadioButton radio2, @NonNull RadioButton radio3,
      @NonNull RadioButton radio4, @NonNull RadioGroup radioGroup,
      @NonNull RadioGroup radioGroup1) {
    this.rootView = rootView;
    this.button = button;
    this.mContent = mContent;
    this.mContentField = mContentField;
    this.radio1 = radio1;
    this.radio2 = radio2;
    this.radio3 = radio3;
    this.radio4 = radio4;
    this.radioGroup = radioGroup;
    this.radioGroup1 = radioGroup1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemoteSubmitAllergyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so layout params declared on the root element are not applied
    // until the caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRemoteSubmitAllergyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. Attaching happens separately so
    // that bind receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_remote_submit_allergy, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemoteSubmitAllergyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in a fixed order, which decides which id is reported when several are missing.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.mContent;
      EditText mContent = ViewBindings.findChildViewById(rootView, id);
      if (mContent == null) {
        break missingId;
      }

      id = R.id.mContentField;
      // A view with this id but of a different type does not return null. The assignment's
      // implicit cast throws ClassCastException instead.
      TextInputLayout mContentField = ViewBindings.findChildViewById(rootView, id);
      if (mContentField == null) {
        break missingId;
      }

      // Each radio button is found from the root on its own. The binding does not record which of
      // the two radio groups holds it.
      id = R.id.radio_1;
      RadioButton radio1 = ViewBindings.findChildViewById(rootView, id);
      if (radio1 == null) {
        break missingId;
      }

      id = R.id.radio_2;
      RadioButton radio2 = ViewBindings.findChildViewById(rootView, id);
      if (radio2 == null) {
        break missingId;
      }

      id = R.id.radio_3;
      RadioButton radio3 = ViewBindings.findChildViewById(rootView, id);
      if (radio3 == null) {
        break missingId;
      }

      id = R.id.radio_4;
      RadioButton radio4 = ViewBindings.findChildViewById(rootView, id);
      if (radio4 == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radioGroup1;
      RadioGroup radioGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup1 == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new FragmentRemoteSubmitAllergyBinding((LinearLayout) rootView, button, mContent,
          mContentField, radio1, radio2, radio3, radio4, radioGroup, radioGroup1);
    }
    // getResourceName yields the full package:type/entry name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
