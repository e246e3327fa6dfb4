/*
 * Holds the three child views of the search bar layout: a text field, a clear icon and a cancel
 * label. It creates the binding either by inflating R.layout.view_searchbar or by attaching to a
 * view already built from it. Having no bindable variables, it serves only as typed access to
 * these views.
 */
package com.torvitor.gardaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvitor.gardaza.R;

public abstract class ViewSearchbarBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancelTv;

  @NonNull
  public final ImageView clearImg;

  @NonNull
  public final EditText searchEt;

  /**
   * The views arrive already resolved by the concrete subclass and stay fixed for the binding's
   * lifetime.
   */
  protected ViewSearchbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancelTv, ImageView clearImg, EditText searchEt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelTv = cancelTv;
    this.clearImg = clearImg;
    this.searchEt = searchEt;
  }

  @NonNull
  public static ViewSearchbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component registered with DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSearchbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root only contributes layout parameters unless attachToRoot is true, in which case the
    // inflated bar is also added to it.
    return ViewDataBinding.<ViewSearchbarBinding>inflateInternal(inflater, R.layout.view_searchbar, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSearchbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSearchbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Produces a detached search bar with no parent-derived layout parameters.
    return ViewDataBinding.<ViewSearchbarBinding>inflateInternal(inflater, R.layout.view_searchbar, null, false, component);
  }

  public static ViewSearchbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewSearchbarBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects which binding class the mapper builds, which is why the cast is to
    // this type.
    return (ViewSearchbarBinding)bind(component, view, R.layout.view_searchbar);
  }
}
