package com.torvitor.gardaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean;
import com.torvitor.gardaza.view.PlusMinusView;

/**
 * Holds the views of R.layout.item_buy_medicine, one row of the medicine list and search,
 * and the MedicineBean it shows.
 */
public abstract class ItemBuyMedicineBinding extends ViewDataBinding {
  @NonNull
  public final TextView addCartImg;

  @NonNull
  public final PlusMinusView plusMinusView;

  @NonNull
  public final TextView prescriptionTv;

  @NonNull
  public final TextView priceTv;

  @NonNull
  public final TextView stockTv;

  @Bindable
  protected MedicineBean mItem;

  protected ItemBuyMedicineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView addCartImg, PlusMinusView plusMinusView, TextView prescriptionTv, TextView priceTv, TextView stockTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addCartImg = addCartImg;
    this.plusMinusView = plusMinusView;
    this.prescriptionTv = prescriptionTv;
    this.priceTv = priceTv;
    this.stockTv = stockTv;
  }

  public abstract void setItem(@Nullable MedicineBean item);

  @Nullable
  public MedicineBean getItem() {
    return mItem;
  }

  @NonNull
  public static ItemBuyMedicineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBuyMedicineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemBuyMedicineBinding>inflateInternal(inflater, R.layout.item_buy_medicine, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBuyMedicineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBuyMedicineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemBuyMedicineBinding>inflateInternal(inflater, R.layout.item_buy_medicine, null, false, component);
  }

  /**
   * Expects a view inflated from item_buy_medicine.
   */
  public static ItemBuyMedicineBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemBuyMedicineBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemBuyMedicineBinding)bind(component, view, R.layout.item_buy_medicine);
  }
}
