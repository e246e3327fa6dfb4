/*
 * Binds the activity_detection_module_record layout: a RelativeLayout root holding a refresh
 * container, a list, and a group with its image. Both inflate overloads lead to bind, which checks
 * the four ids in a fixed order. It builds the binding only when all four are present; otherwise
 * it throws a NullPointerException naming the first one absent.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public final class ActivityDetectionModuleRecordBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot. bind casts it to RelativeLayout, so the layout's top
   * element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout mNothingCl;

  @NonNull
  public final ImageView mNothingImg;

  @NonNull
  public final RecyclerView recyclerview;

  /**
   * Container from the SmartRefreshLayout library. The view under this id must be of that class or
   * a subclass, or the generic lookup in bind throws a ClassCastException.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  private ActivityDetectionModuleRecordBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout mNothingCl, @NonNull ImageView mNothingImg,
      @NonNull RecyclerView recyclerview, @NonNull SmartRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.mNothingCl = mNothingCl;
    this.mNothingImg = mNothingImg;
    this.recyclerview = recyclerview;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetectionModuleRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so parent only supplies layout params. With
   * attachToParent true, a null parent makes addView throw a NullPointerException.
   */
  @NonNull
  public static ActivityDetectionModuleRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_detection_module_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetectionModuleRecordBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is set before each lookup, so after a break it names the view that was absent. For
    // example, if recyclerview is missing, id equals R.id.recyclerview and refreshLayout is never
    // looked up.
    missingId: {
      id = R.id.mNothingCl;
      ConstraintLayout mNothingCl = ViewBindings.findChildViewById(rootView, id);
      if (mNothingCl == null) {
        break missingId;
      }

      id = R.id.mNothingImg;
      ImageView mNothingImg = ViewBindings.findChildViewById(rootView, id);
      if (mNothingImg == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      return new ActivityDetectionModuleRecordBinding((RelativeLayout) rootView, mNothingCl,
          mNothingImg, recyclerview, refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
