/*
 * Binds the mCancelTv and mMainTv text views and the mProgressBar of the
 * dialog_custom_progress_remote layout, whose root is a ConstraintLayout. inflate builds the tree
 * and calls bind. bind checks the three ids in that order, throws on the first absent one with its
 * resource name, and only then builds the binding through the private constructor. The views are
 * exposed as final fields, and the root is reachable only through getRoot.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class DialogCustomProgressRemoteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView mCancelTv;

  @NonNull
  public final TextView mMainTv;

  /**
   * The view under the mProgressBar id must be a ProgressBar, because bind assigns the lookup
   * result to a ProgressBar variable.
   */
  @NonNull
  public final ProgressBar mProgressBar;

  private DialogCustomProgressRemoteBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView mCancelTv, @NonNull TextView mMainTv, @NonNull ProgressBar mProgressBar) {
    this.rootView = rootView;
    this.mCancelTv = mCancelTv;
    this.mMainTv = mMainTv;
    this.mProgressBar = mProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomProgressRemoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomProgressRemoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached, and addView attaches it only when asked, so bind always gets
    // the layout root. parent must be non-null in that case.
    View root = inflater.inflate(R.layout.dialog_custom_progress_remote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomProgressRemoteBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // For example, if mCancelTv is found but mMainTv is missing, id is R.id.mMainTv at the break.
    // The message then names that resource, and mProgressBar is never looked up.
    missingId: {
      id = R.id.mCancelTv;
      TextView mCancelTv = ViewBindings.findChildViewById(rootView, id);
      if (mCancelTv == null) {
        break missingId;
      }

      id = R.id.mMainTv;
      TextView mMainTv = ViewBindings.findChildViewById(rootView, id);
      if (mMainTv == null) {
        break missingId;
      }

      id = R.id.mProgressBar;
      ProgressBar mProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (mProgressBar == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. It runs only after all three lookups succeed.
      return new DialogCustomProgressRemoteBinding((ConstraintLayout) rootView, mCancelTv, mMainTv,
          mProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
