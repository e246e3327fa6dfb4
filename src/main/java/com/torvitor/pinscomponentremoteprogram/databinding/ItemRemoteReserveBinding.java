/*
 * Gives typed access to the item_remote_reserve layout, whose root is a ConstraintLayout holding
 * four TextViews. inflate builds the tree and calls bind. bind looks up each TextView by ID and
 * creates the binding only when all four exist. Otherwise it throws with the name of the first ID
 * it could not find.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemRemoteReserveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView mDoctorNameTv;

  @NonNull
  public final TextView mRemoteTimeTitle;

  @NonNull
  public final TextView mRemoteTimeTv;

  @NonNull
  public final TextView mStatusTv;

  private ItemRemoteReserveBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView mDoctorNameTv, @NonNull TextView mRemoteTimeTitle,
      @NonNull TextView mRemoteTimeTv, @NonNull TextView mStatusTv) {
    this.rootView = rootView;
    this.mDoctorNameTv = mDoctorNameTv;
    this.mRemoteTimeTitle = mRemoteTimeTitle;
    this.mRemoteTimeTv = mRemoteTimeTv;
    this.mStatusTv = mStatusTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRemoteReserveBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must add the returned root to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRemoteReserveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent here while passing false lets the root receive layout parameters suited to
    // that parent without being added twice when attachToParent is true.
    View root = inflater.inflate(R.layout.item_remote_reserve, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRemoteReserveBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out to report its ID.
    int id;
    // Checks run in the order mDoctorNameTv, mRemoteTimeTitle, mRemoteTimeTv, mStatusTv. If both
    // the second and the fourth are absent, only the second is reported, because the break happens
    // there.
    missingId: {
      id = R.id.mDoctorNameTv;
      TextView mDoctorNameTv = ViewBindings.findChildViewById(rootView, id);
      if (mDoctorNameTv == null) {
        break missingId;
      }

      id = R.id.mRemoteTimeTitle;
      TextView mRemoteTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (mRemoteTimeTitle == null) {
        break missingId;
      }

      id = R.id.mRemoteTimeTv;
      TextView mRemoteTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (mRemoteTimeTv == null) {
        break missingId;
      }

      id = R.id.mStatusTv;
      TextView mStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (mStatusTv == null) {
        break missingId;
      }

      // This line is reached only when all four lookups returned views; the cast needs a
      // ConstraintLayout root.
      return new ItemRemoteReserveBinding((ConstraintLayout) rootView, mDoctorNameTv,
          mRemoteTimeTitle, mRemoteTimeTv, mStatusTv);
    }
    // id still holds the value set just before the failed lookup, so the name shown matches the
    // view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
