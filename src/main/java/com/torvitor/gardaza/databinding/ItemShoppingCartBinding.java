/*
 * Holds direct references to the views of the shopping cart item layout plus the CartMedicineBean
 * bound to it, and offers static factories that create a binding either by inflating
 * R.layout.item_shopping_cart or by wrapping a view that already has that layout. Callers inflate
 * or bind first, then hand a cart entry to setItem so the concrete subclass can push its fields
 * into these views; getItem reads it back. The view fields are final and set once by the
 * constructor, so they name the same view objects for the binding's whole life.
 */
package com.torvitor.gardaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.buymedicine.data.model.CartMedicineBean;
import com.torvitor.gardaza.view.PlusMinusView;

public abstract class ItemShoppingCartBinding extends ViewDataBinding {
  @NonNull
  public final TextView companyTv;

  @NonNull
  public final View gapView;

  @NonNull
  public final ImageView medicineImg;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final PlusMinusView plusMinusView;

  @NonNull
  public final TextView priceTv;

  @NonNull
  public final ImageView selectImg;

  @NonNull
  public final TextView specificationTv;

  @NonNull
  public final TextView stockTv;

  @NonNull
  public final TextView storeTv;

  @NonNull
  public final TextView takeDrugInfoTv;

  @Bindable
  protected CartMedicineBean mItem;

  /**
   * _localFieldCount is passed up to ViewDataBinding to size its table of observed fields; the
   * view arguments must arrive already resolved from the layout, in this parameter order.
   */
  protected ItemShoppingCartBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView companyTv, View gapView, ImageView medicineImg, TextView nameTv,
      PlusMinusView plusMinusView, TextView priceTv, ImageView selectImg,
      TextView specificationTv, TextView stockTv, TextView storeTv, TextView takeDrugInfoTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.companyTv = companyTv;
    this.gapView = gapView;
    this.medicineImg = medicineImg;
    this.nameTv = nameTv;
    this.plusMinusView = plusMinusView;
    this.priceTv = priceTv;
    this.selectImg = selectImg;
    this.specificationTv = specificationTv;
    this.stockTv = stockTv;
    this.storeTv = storeTv;
    this.takeDrugInfoTv = takeDrugInfoTv;
  }

  public abstract void setItem(@Nullable CartMedicineBean item);

  @Nullable
  public CartMedicineBean getItem() {
    // Returns null when no entry has been stored.
    return mItem;
  }

  @NonNull
  public static ItemShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component registered with DataBindingUtil, so callers need not pass
    // one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters for the inflated view; the view is added to root only when
    // attachToRoot is true.
    return ViewDataBinding.<ItemShoppingCartBinding>inflateInternal(inflater, R.layout.item_shopping_cart, root, attachToRoot, component);
  }

  @NonNull
  public static ItemShoppingCartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the result is detached and has no parent-derived layout
    // parameters until the caller adds it somewhere.
    return ViewDataBinding.<ItemShoppingCartBinding>inflateInternal(inflater, R.layout.item_shopping_cart, null, false, component);
  }

  public static ItemShoppingCartBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemShoppingCartBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the binding mapper which class to build for an already inflated
    // item_shopping_cart view, which is why the cast targets this type.
    return (ItemShoppingCartBinding)bind(component, view, R.layout.item_shopping_cart);
  }
}
