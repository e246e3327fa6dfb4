/*
 * Declares the typed view references and two bindable variables, a ShoppingCartViewModel and a
 * MedicineBean, for the fragment_add_to_shopping_cart layout. Two fields, toolbar and medicineCl,
 * hold nested bindings of included layouts rather than views, so their views are reached through
 * those bindings. The variable setters are abstract and left to the concrete binding, while the
 * getters just return the protected fields. The static factories inflate or bind with this layout
 * id, using DataBindingUtil's default component unless one is given.
 */
package com.torvitor.gardaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean;
import com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel;

public abstract class FragmentAddToShoppingCartBinding extends ViewDataBinding {
  @NonNull
  public final Button addBt;

  @NonNull
  public final ImageView arrowImg1;

  @NonNull
  public final ImageView arrowImg2;

  @NonNull
  public final TextView descriptionTv1;

  @NonNull
  public final TextView descriptionTv2;

  @NonNull
  public final RelativeLayout frequencyRl;

  @NonNull
  public final TextView frequencyTv;

  @NonNull
  public final View gapView;

  /**
   * Nested binding for the included medicine row; its own item variable is fed from mItem by the
   * concrete binding.
   */
  @NonNull
  public final ItemBuyMedicineBinding medicineCl;

  @NonNull
  public final RelativeLayout onceDoseRl;

  @NonNull
  public final TextView onceDoseTv;

  /**
   * Nested binding for the included toolbar layout; its root view is toolbar.getRoot().
   */
  @NonNull
  public final IncludeToolbarBinding toolbar;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tvMedInfo;

  @Bindable
  protected ShoppingCartViewModel mSharedViewModel;

  @Bindable
  protected MedicineBean mItem;

  protected FragmentAddToShoppingCartBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button addBt, ImageView arrowImg1, ImageView arrowImg2,
      TextView descriptionTv1, TextView descriptionTv2, RelativeLayout frequencyRl,
      TextView frequencyTv, View gapView, ItemBuyMedicineBinding medicineCl,
      RelativeLayout onceDoseRl, TextView onceDoseTv, IncludeToolbarBinding toolbar, TextView tv1,
      TextView tv2, TextView tvMedInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addBt = addBt;
    this.arrowImg1 = arrowImg1;
    this.arrowImg2 = arrowImg2;
    this.descriptionTv1 = descriptionTv1;
    this.descriptionTv2 = descriptionTv2;
    this.frequencyRl = frequencyRl;
    this.frequencyTv = frequencyTv;
    this.gapView = gapView;
    this.medicineCl = medicineCl;
    this.onceDoseRl = onceDoseRl;
    this.onceDoseTv = onceDoseTv;
    this.toolbar = toolbar;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tvMedInfo = tvMedInfo;
  }

  /**
   * Abstract because the subclass decides whether a change triggers a rebind; the getter returns
   * whatever was last stored, null before any set.
   */
  public abstract void setSharedViewModel(@Nullable ShoppingCartViewModel sharedViewModel);

  @Nullable
  public ShoppingCartViewModel getSharedViewModel() {
    return mSharedViewModel;
  }

  /**
   * Null is accepted and is passed on to the included medicine row on the next binding pass.
   */
  public abstract void setItem(@Nullable MedicineBean item);

  @Nullable
  public MedicineBean getItem() {
    return mItem;
  }

  @NonNull
  public static FragmentAddToShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAddToShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAddToShoppingCartBinding>inflateInternal(inflater, R.layout.fragment_add_to_shopping_cart, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAddToShoppingCartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAddToShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent with attachToRoot false: the returned root is detached and has no parent layout
    // params yet.
    return ViewDataBinding.<FragmentAddToShoppingCartBinding>inflateInternal(inflater, R.layout.fragment_add_to_shopping_cart, null, false, component);
  }

  public static FragmentAddToShoppingCartBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAddToShoppingCartBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the base bind which binding to build for view; the cast narrows the
    // result.
    return (FragmentAddToShoppingCartBinding)bind(component, view, R.layout.fragment_add_to_shopping_cart);
  }
}
