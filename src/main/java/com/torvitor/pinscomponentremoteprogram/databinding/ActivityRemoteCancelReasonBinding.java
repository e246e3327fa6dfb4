/*
 * Gives typed access to the note field and four reason text views of the
 * activity_remote_cancel_reason layout, whose root must be a LinearLayout. Both inflate overloads
 * create the tree and pass it to bind. bind looks up the five children in order and builds the
 * object only when all are found; otherwise it throws a NullPointerException that names the first
 * missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ActivityRemoteCancelReasonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * note is the only editable view; the four reason fields are TextViews bound from ids reason_1
   * through reason_4, with the underscores dropped in the field names.
   */
  @NonNull
  public final EditText note;

  @NonNull
  public final TextView reason1;

  @NonNull
  public final TextView reason2;

  @NonNull
  public final TextView reason3;

  @NonNull
  public final TextView reason4;

  /**
   * Private so every instance has passed all five null checks in bind.
   */
  private ActivityRemoteCancelReasonBinding(@NonNull LinearLayout rootView, @NonNull EditText note,
      @NonNull TextView reason1, @NonNull TextView reason2, @NonNull TextView reason3,
      @NonNull TextView reason4) {
    this.rootView = rootView;
    this.note = note;
    this.reason1 = reason1;
    this.reason2 = reason2;
    this.reason3 = reason3;
    this.reason4 = reason4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoteCancelReasonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteCancelReasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; parent only shapes LayoutParams, and addView below attaches on
    // request, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_remote_cancel_reason, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteCancelReasonBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each id is assigned before its lookup, so a break leaves id pointing at exactly the view
    // that was not found.
    missingId: {
      id = R.id.note;
      EditText note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.reason_1;
      TextView reason1 = ViewBindings.findChildViewById(rootView, id);
      if (reason1 == null) {
        break missingId;
      }

      id = R.id.reason_2;
      TextView reason2 = ViewBindings.findChildViewById(rootView, id);
      if (reason2 == null) {
        break missingId;
      }

      id = R.id.reason_3;
      TextView reason3 = ViewBindings.findChildViewById(rootView, id);
      if (reason3 == null) {
        break missingId;
      }

      id = R.id.reason_4;
      TextView reason4 = ViewBindings.findChildViewById(rootView, id);
      if (reason4 == null) {
        break missingId;
      }

      return new ActivityRemoteCancelReasonBinding((LinearLayout) rootView, note, reason1, reason2,
          reason3, reason4);
    }
    // Example: if reason_3 is missing, the first three lookups have passed and id holds
    // R.id.reason_3. Its resource name is then appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
