/*
 * Declares the views of the fragment_medicine_list layout as public final references and the
 * shared cart view model as a bindable property, and leaves the setter to a subclass. Static
 * inflate and bind methods produce the binding either by inflating that layout or by binding a
 * root that has already been inflated.
 */
package com.torvitor.gardaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.buymedicine.vm.ShoppingCartViewModel;
import com.torvitor.gardaza.view.searchbar.SearchBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public abstract class FragmentMedicineListBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final RelativeLayout addedMedicineRl;

  @NonNull
  public final RelativeLayout bottomRl;

  @NonNull
  public final ConstraintLayout clCsUnusedDes;

  @NonNull
  public final TextView emptyTv;

  @NonNull
  public final TextView explainTv;

  @NonNull
  public final TextView goShoppingCartTv;

  @NonNull
  public final View mView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final SearchBar searchBar;

  /**
   * A nested binding for the included toolbar layout rather than a view; the toolbar's views are
   * reached through its own fields.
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
  public final TextView tvPrescription;

  @NonNull
  public final TextView typeNumTv;

  @Bindable
  protected ShoppingCartViewModel mSharedViewModel;

  /**
   * _localFieldCount tells the base class how many observable slots to reserve for the subclass.
   * Each view argument is stored as given, and its order must match the casts in the subclass.
   */
  protected FragmentMedicineListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout addedMedicineRl, RelativeLayout bottomRl, ConstraintLayout clCsUnusedDes,
      TextView emptyTv, TextView explainTv, TextView goShoppingCartTv, View mView,
      RecyclerView recyclerView, SmartRefreshLayout refreshLayout, SearchBar searchBar,
      IncludeToolbarBinding toolbar, TextView totalNumTv, TextView tv1, TextView tv2, TextView tv3,
      TextView tv4, TextView tvPrescription, TextView typeNumTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addedMedicineRl = addedMedicineRl;
    this.bottomRl = bottomRl;
    this.clCsUnusedDes = clCsUnusedDes;
    this.emptyTv = emptyTv;
    this.explainTv = explainTv;
    this.goShoppingCartTv = goShoppingCartTv;
    this.mView = mView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.searchBar = searchBar;
    this.toolbar = toolbar;
    this.totalNumTv = totalNumTv;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
    this.tvPrescription = tvPrescription;
    this.typeNumTv = typeNumTv;
  }

  /**
   * The subclass implements this; besides storing the model, it marks the counters dirty and
   * schedules a rebind.
   */
  public abstract void setSharedViewModel(@Nullable ShoppingCartViewModel sharedViewModel);

  @Nullable
  public ShoppingCartViewModel getSharedViewModel() {
    return mSharedViewModel;
  }

  /**
   * Uses the default binding component; with attachToRoot true the inflated layout is added to
   * root.
   */
  @NonNull
  public static FragmentMedicineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMedicineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_medicine_list and returns the binding created for
    // that layout.
    return ViewDataBinding.<FragmentMedicineListBinding>inflateInternal(inflater, R.layout.fragment_medicine_list, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so no parent layout params are applied and nothing is attached.
   */
  @NonNull
  public static FragmentMedicineListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMedicineListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMedicineListBinding>inflateInternal(inflater, R.layout.fragment_medicine_list, null, false, component);
  }

  /**
   * Binds to a view already inflated from fragment_medicine_list, using the default component.
   */
  @NonNull
  public static FragmentMedicineListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMedicineListBinding bind(@NonNull View view, @Nullable Object component) {
    // The general binding lookup is keyed by the layout id, and its result is cast to this type.
    return (FragmentMedicineListBinding)bind(component, view, R.layout.fragment_medicine_list);
  }
}
