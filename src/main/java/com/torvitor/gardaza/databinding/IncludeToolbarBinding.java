package com.torvitor.gardaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvitor.gardaza.R;

/**
 * Holds the views of R.layout.include_toolbar, the title bar the buy-medicine screens include.
 */
public abstract class IncludeToolbarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView leftBtn;

  @NonNull
  public final TextView titleRight2;

  @NonNull
  public final TextView titleView;

  protected IncludeToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView leftBtn, TextView titleRight2, TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftBtn = leftBtn;
    this.titleRight2 = titleRight2;
    this.titleView = titleView;
  }

  @NonNull
  public static IncludeToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IncludeToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<IncludeToolbarBinding>inflateInternal(inflater, R.layout.include_toolbar, root, attachToRoot, component);
  }

  @NonNull
  public static IncludeToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IncludeToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<IncludeToolbarBinding>inflateInternal(inflater, R.layout.include_toolbar, null, false, component);
  }

  /**
   * Expects a view inflated from include_toolbar.
   */
  public static IncludeToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IncludeToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    return (IncludeToolbarBinding)bind(component, view, R.layout.include_toolbar);
  }
}
