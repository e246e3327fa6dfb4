package com.torvitor.gardaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.view.searchbar.SearchBar;

/**
 * Holds the views of R.layout.fragment_medicine_list_search; toolbar is the binding of its
 * included include_toolbar.
 */
public abstract class FragmentMedicineListSearchBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final SearchBar searchBar;

  @NonNull
  public final IncludeToolbarBinding toolbar;

  protected FragmentMedicineListSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, SmartRefreshLayout refreshLayout, SearchBar searchBar, IncludeToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.searchBar = searchBar;
    this.toolbar = toolbar;
  }

  @NonNull
  public static FragmentMedicineListSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMedicineListSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMedicineListSearchBinding>inflateInternal(inflater, R.layout.fragment_medicine_list_search, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMedicineListSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMedicineListSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMedicineListSearchBinding>inflateInternal(inflater, R.layout.fragment_medicine_list_search, null, false, component);
  }

  /**
   * Expects a view inflated from fragment_medicine_list_search.
   */
  public static FragmentMedicineListSearchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMedicineListSearchBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentMedicineListSearchBinding)bind(component, view, R.layout.fragment_medicine_list_search);
  }
}
