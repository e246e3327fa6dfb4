/*
 * Binds the item_param_recover_remote layout: a ConstraintLayout root with six TextViews, an
 * ImageView and a plain View, each kept in a public final field. inflate creates the tree and
 * defers to bind. bind collects the eight children by id in declaration order. It either builds
 * the binding or throws NullPointerException with the resource name of the first child it could
 * not find.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemParamRecoverRemoteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView createDate;

  @NonNull
  public final TextView deviceSn;

  @NonNull
  public final TextView deviceTitle;

  @NonNull
  public final ImageView mSelectImg;

  /**
   * Held as a plain View, so any view type carrying the mView id satisfies bind.
   */
  @NonNull
  public final View mView;

  @NonNull
  public final TextView module;

  @NonNull
  public final TextView moduleTitle;

  @NonNull
  public final TextView recordTime;

  private ItemParamRecoverRemoteBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView createDate, @NonNull TextView deviceSn, @NonNull TextView deviceTitle,
      @NonNull ImageView mSelectImg, @NonNull View mView, @NonNull TextView module,
      @NonNull TextView moduleTitle, @NonNull TextView recordTime) {
    this.rootView = rootView;
    this.createDate = createDate;
    this.deviceSn = deviceSn;
    this.deviceTitle = deviceTitle;
    this.mSelectImg = mSelectImg;
    this.mView = mView;
    this.module = module;
    this.moduleTitle = moduleTitle;
    this.recordTime = recordTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemParamRecoverRemoteBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is not attached and gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParamRecoverRemoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed on to the inflater, so the view is added at most once, by the
    // check that follows.
    View root = inflater.inflate(R.layout.item_param_recover_remote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemParamRecoverRemoteBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a failed lookup leaves the missing view's id behind.
    int id;
    // Each miss breaks to the throw after this block, so the constructor only ever sees eight
    // found children. If createDate and record_time were both absent, createDate would be
    // reported, because it is looked up first.
    missingId: {
      id = R.id.createDate;
      TextView createDate = ViewBindings.findChildViewById(rootView, id);
      if (createDate == null) {
        break missingId;
      }

      id = R.id.device_sn;
      TextView deviceSn = ViewBindings.findChildViewById(rootView, id);
      if (deviceSn == null) {
        break missingId;
      }

      id = R.id.device_title;
      TextView deviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceTitle == null) {
        break missingId;
      }

      id = R.id.mSelectImg;
      ImageView mSelectImg = ViewBindings.findChildViewById(rootView, id);
      if (mSelectImg == null) {
        break missingId;
      }

      id = R.id.mView;
      // No ClassCastException can arise from this lookup, because the target type is View.
      View mView = ViewBindings.findChildViewById(rootView, id);
      if (mView == null) {
        break missingId;
      }

      id = R.id.module;
      TextView module = ViewBindings.findChildViewById(rootView, id);
      if (module == null) {
        break missingId;
      }

      id = R.id.module_title;
      TextView moduleTitle = ViewBindings.findChildViewById(rootView, id);
      if (moduleTitle == null) {
        break missingId;
      }

      id = R.id.record_time;
      TextView recordTime = ViewBindings.findChildViewById(rootView, id);
      if (recordTime == null) {
        break missingId;
      }

      // The root is cast only at this point, so a root that is not a ConstraintLayout throws
      // ClassCastException after all lookups succeed.
      return new ItemParamRecoverRemoteBinding((ConstraintLayout) rootView, createDate, deviceSn,
          deviceTitle, mSelectImg, mView, module, moduleTitle, recordTime);
    }
    // Turns the id kept from the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
