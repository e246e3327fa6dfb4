/*
 * Exposes the four views of the plus-minus counter layout: a ConstraintLayout container with a
 * minus image, a size text and a plus image. It builds the binding either by inflating
 * R.layout.view_plus_minus or by attaching to an existing view. It declares no bindable variables,
 * so it only spares callers repeated view lookups.
 */
package com.torvitor.gardaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvitor.gardaza.R;

public abstract class ViewPlusMinusBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout chooseSizeCl;

  @NonNull
  public final ImageView minusImg;

  @NonNull
  public final ImageView plusImg;

  @NonNull
  public final TextView sizeTv;

  /**
   * Each view reference is assigned exactly once here. The argument order differs from the slot
   * order the concrete subclass reads them in, so the two must stay aligned.
   */
  protected ViewPlusMinusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout chooseSizeCl, ImageView minusImg, ImageView plusImg, TextView sizeTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chooseSizeCl = chooseSizeCl;
    this.minusImg = minusImg;
    this.plusImg = plusImg;
    this.sizeTv = sizeTv;
  }

  @NonNull
  public static ViewPlusMinusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewPlusMinusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root still provides layout parameters but the view is returned
    // unattached.
    return ViewDataBinding.<ViewPlusMinusBinding>inflateInternal(inflater, R.layout.view_plus_minus, root, attachToRoot, component);
  }

  @NonNull
  public static ViewPlusMinusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewPlusMinusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null root and false means the counter view gets no parent and no parent-derived
    // layout parameters.
    return ViewDataBinding.<ViewPlusMinusBinding>inflateInternal(inflater, R.layout.view_plus_minus, null, false, component);
  }

  public static ViewPlusMinusBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewPlusMinusBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id view_plus_minus selects the binding class the mapper builds, which is why the
    // cast targets this type.
    return (ViewPlusMinusBinding)bind(component, view, R.layout.view_plus_minus);
  }
}
