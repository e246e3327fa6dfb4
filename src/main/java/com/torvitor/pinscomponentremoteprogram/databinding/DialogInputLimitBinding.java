/*
 * Gives callers typed fields for the views in the dialog_input_limit layout, so they don't repeat
 * id lookups. Both inflate overloads build the view tree and hand it to bind. bind looks up each
 * required child by id and constructs the binding only when every one is present; otherwise it
 * throws a NullPointerException naming the first missing id. The root ConstraintLayout is also
 * stored as contentView, so getRoot() and contentView return the same object.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class DialogInputLimitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentMain;

  /**
   * Same object as the root returned by getRoot(). bind assigns it from the root view itself, not
   * from a child lookup.
   */
  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final ConstraintLayout llInputBg;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvEnsure;

  @NonNull
  public final TextView tvLimitCount;

  /**
   * Private, so instances come only from bind, which has already checked that every child view it
   * passes in is non-null.
   */
  private DialogInputLimitBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentMain, @NonNull ConstraintLayout contentView,
      @NonNull EditText etInput, @NonNull ConstraintLayout llInputBg, @NonNull TextView titleTv,
      @NonNull TextView tvCancel, @NonNull TextView tvEnsure, @NonNull TextView tvLimitCount) {
    this.rootView = rootView;
    this.contentMain = contentMain;
    this.contentView = contentView;
    this.etInput = etInput;
    this.llInputBg = llInputBg;
    this.titleTv = titleTv;
    this.tvCancel = tvCancel;
    this.tvEnsure = tvEnsure;
    this.tvLimitCount = tvLimitCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputLimitBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach means the inflated root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. With true, inflate would return the parent, and
    // bind would then cast and search the parent instead of the layout's own root.
    View root = inflater.inflate(R.layout.dialog_input_limit, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputLimitBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.content_main;
      ConstraintLayout contentMain = ViewBindings.findChildViewById(rootView, id);
      if (contentMain == null) {
        break missingId;
      }

      // findChildViewById only searches descendants, so the root's own id can't be found that way
      // and the root is taken directly. The cast throws ClassCastException if the layout root is
      // not a ConstraintLayout.
      ConstraintLayout contentView = (ConstraintLayout) rootView;

      id = R.id.et_input;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.ll_input_bg;
      ConstraintLayout llInputBg = ViewBindings.findChildViewById(rootView, id);
      if (llInputBg == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_ensure;
      TextView tvEnsure = ViewBindings.findChildViewById(rootView, id);
      if (tvEnsure == null) {
        break missingId;
      }

      id = R.id.tv_limit_count;
      TextView tvLimitCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLimitCount == null) {
        break missingId;
      }

      return new DialogInputLimitBinding((ConstraintLayout) rootView, contentMain, contentView,
          etInput, llInputBg, titleTv, tvCancel, tvEnsure, tvLimitCount);
    }
    // Reached only through a break, with id still holding the lookup that failed. For example, if
    // both tv_cancel and tv_ensure are absent, the checks stop at tv_cancel, so that resource name
    // is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
