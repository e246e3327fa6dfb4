/*
 * Declares typed references to the fragment_medicine_detail views, from name, price, stock and
 * store text to a PlusMinusView, plus two bindable variables, a ShoppingCartViewModel and a
 * MedicineBean. The included toolbar is held as a nested binding while every other field is a
 * plain view, so medicineCl here is a ConstraintLayout, unlike the nested binding of the same name
 * in the add-to-cart layout. The variable setters are abstract and belong to the concrete binding.
 * The static factories inflate or bind this layout through ViewDataBinding, passing
 * DataBindingUtil's default component when none is given.
 */
package com.torvitor.gardaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean;
import com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel;
import com.torvitor.gardaza.view.PlusMinusView;

public abstract class FragmentMedicineDetailBinding extends ViewDataBinding {
  /**
   * Typed as a TextView; any cast of it to ImageView would throw ClassCastException.
   */
  @NonNull
  public final TextView addCartImg;

  @NonNull
  public final RelativeLayout addedMedicineRl;

  @NonNull
  public final RelativeLayout bottomRl;

  @NonNull
  public final TextView companyTv;

  @NonNull
  public final TextView descriptionTv;

  @NonNull
  public final TextView emptyTv;

  @NonNull
  public final View gapView1;

  @NonNull
  public final TextView goShoppingCartTv;

  @NonNull
  public final LinearLayout instructionLl;

  @NonNull
  public final LinearLayout llPrescription;

  @NonNull
  public final ConstraintLayout medicineCl;

  @NonNull
  public final ImageView medicineImg;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final PlusMinusView plusMinusView;

  @NonNull
  public final TextView prescriptionTv;

  @NonNull
  public final TextView priceTv;

  @NonNull
  public final TextView specificationTv;

  @NonNull
  public final TextView stockTv;

  @NonNull
  public final LinearLayout storeLl;

  @NonNull
  public final TextView storeTv;

  /**
   * Nested binding of the included toolbar, not a view; its views hang off toolbar and its root is
   * toolbar.getRoot().
   */
  @NonNull
  public final IncludeToolbarBinding toolbar;

  @NonNull
  public final TextView totalNumTv;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tv4;

  @NonNull
  public final TextView typeNumTv;

  /**
   * Bindable so that the concrete binding can report changes through notifyPropertyChanged; null
   * until setSharedViewModel runs.
   */
  @Bindable
  protected ShoppingCartViewModel mSharedViewModel;

  @Bindable
  protected MedicineBean mItem;

  /**
   * Parameters follow the alphabetical order of the field names; because many share the TextView
   * type, a caller that swaps two still compiles, so the order must match exactly.
   */
  protected FragmentMedicineDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView addCartImg, RelativeLayout addedMedicineRl,
      RelativeLayout bottomRl, TextView companyTv, TextView descriptionTv, TextView emptyTv,
      View gapView1, TextView goShoppingCartTv, LinearLayout instructionLl,
      LinearLayout llPrescription, ConstraintLayout medicineCl, ImageView medicineImg,
      TextView nameTv, PlusMinusView plusMinusView, TextView prescriptionTv, TextView priceTv,
      TextView specificationTv, TextView stockTv, LinearLayout storeLl, TextView storeTv,
      IncludeToolbarBinding toolbar, TextView totalNumTv, TextView tv1, TextView tv2, TextView tv3,
      TextView tv4, TextView typeNumTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addCartImg = addCartImg;
    this.addedMedicineRl = addedMedicineRl;
    this.bottomRl = bottomRl;
    this.companyTv = companyTv;
    this.descriptionTv = descriptionTv;
    this.emptyTv = emptyTv;
    this.gapView1 = gapView1;
    this.goShoppingCartTv = goShoppingCartTv;
    this.instructionLl = instructionLl;
    this.llPrescription = llPrescription;
    this.medicineCl = medicineCl;
    this.medicineImg = medicineImg;
    this.nameTv = nameTv;
    this.plusMinusView = plusMinusView;
    this.prescriptionTv = prescriptionTv;
    this.priceTv = priceTv;
    this.specificationTv = specificationTv;
    this.stockTv = stockTv;
    this.storeLl = storeLl;
    this.storeTv = storeTv;
    this.toolbar = toolbar;
    this.totalNumTv = totalNumTv;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
    this.typeNumTv = typeNumTv;
  }

  /**
   * Abstract: the subclass decides whether setting it marks anything dirty; the getter only
   * returns the last stored value.
   */
  public abstract void setSharedViewModel(@Nullable ShoppingCartViewModel sharedViewModel);

  @Nullable
  public ShoppingCartViewModel getSharedViewModel() {
    return mSharedViewModel;
  }

  /**
   * Same contract as setSharedViewModel; the annotation allows null.
   */
  public abstract void setItem(@Nullable MedicineBean item);

  @Nullable
  public MedicineBean getItem() {
    return mItem;
  }

  @NonNull
  public static FragmentMedicineDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, which is null unless one was installed.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMedicineDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the root view to root at once; false only borrows root's layout
    // params.
    return ViewDataBinding.<FragmentMedicineDetailBinding>inflateInternal(inflater, R.layout.fragment_medicine_detail, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMedicineDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMedicineDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given: the returned root has no parent layout params until the caller adds it.
    return ViewDataBinding.<FragmentMedicineDetailBinding>inflateInternal(inflater, R.layout.fragment_medicine_detail, null, false, component);
  }

  public static FragmentMedicineDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMedicineDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding built for view; the cast narrows the base result.
    return (FragmentMedicineDetailBinding)bind(component, view, R.layout.fragment_medicine_detail);
  }
}
