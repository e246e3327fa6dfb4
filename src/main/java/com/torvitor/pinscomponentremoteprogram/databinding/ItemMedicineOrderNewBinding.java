/*
 * Binds the item_medicine_order_new layout, whose LinearLayout root holds eight TextViews and one
 * RecyclerView. Each child is exposed as a public final field that stays fixed for the binding's
 * life. Both inflate overloads end in bind, which looks up the nine children by id in a fixed
 * order. It either builds the binding from all of them or throws NullPointerException carrying the
 * resource name of the first one missing.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemMedicineOrderNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView expressPriceTv;

  @NonNull
  public final TextView moneyBack;

  @NonNull
  public final TextView pharmacyNameTv;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView statusNameTv;

  @NonNull
  public final TextView timeTv;

  @NonNull
  public final TextView total;

  @NonNull
  public final TextView totalPriceTv;

  @NonNull
  public final TextView tvActive;

  private ItemMedicineOrderNewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView expressPriceTv, @NonNull TextView moneyBack,
      @NonNull TextView pharmacyNameTv, @NonNull RecyclerView recyclerView,
      @NonNull TextView statusNameTv, @NonNull TextView timeTv, @NonNull TextView total,
      @NonNull TextView totalPriceTv, @NonNull TextView tvActive) {
    this.rootView = rootView;
    this.expressPriceTv = expressPriceTv;
    this.moneyBack = moneyBack;
    this.pharmacyNameTv = pharmacyNameTv;
    this.recyclerView = recyclerView;
    this.statusNameTv = statusNameTv;
    this.timeTv = timeTv;
    this.total = total;
    this.totalPriceTv = totalPriceTv;
    this.tvActive = tvActive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMedicineOrderNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater gives the root no layout parameters from a container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMedicineOrderNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below rather than to the inflater, so bind always receives
    // the inflated layout's own root.
    View root = inflater.inflate(R.layout.item_medicine_order_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMedicineOrderNewBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a failed lookup leaves the missing view's id behind.
    int id;
    // Lookups run in field order and stop at the first miss. If both recycler_view and time_tv
    // were absent, the exception would name recycler_view, the earlier of the two.
    missingId: {
      id = R.id.express_price_tv;
      TextView expressPriceTv = ViewBindings.findChildViewById(rootView, id);
      if (expressPriceTv == null) {
        break missingId;
      }

      id = R.id.money_back;
      TextView moneyBack = ViewBindings.findChildViewById(rootView, id);
      if (moneyBack == null) {
        break missingId;
      }

      id = R.id.pharmacy_name_tv;
      TextView pharmacyNameTv = ViewBindings.findChildViewById(rootView, id);
      if (pharmacyNameTv == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // findChildViewById returns its result typed to the variable it is assigned to. A child with
      // this id that is not a RecyclerView therefore fails with ClassCastException here, not with
      // the null check below.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.status_name_tv;
      TextView statusNameTv = ViewBindings.findChildViewById(rootView, id);
      if (statusNameTv == null) {
        break missingId;
      }

      id = R.id.time_tv;
      TextView timeTv = ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.total_price_tv;
      TextView totalPriceTv = ViewBindings.findChildViewById(rootView, id);
      if (totalPriceTv == null) {
        break missingId;
      }

      id = R.id.tv_active;
      TextView tvActive = ViewBindings.findChildViewById(rootView, id);
      if (tvActive == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, so a root of another type passes all nine
      // lookups and then throws ClassCastException.
      return new ItemMedicineOrderNewBinding((LinearLayout) rootView, expressPriceTv, moneyBack,
          pharmacyNameTv, recyclerView, statusNameTv, timeTv, total, totalPriceTv, tvActive);
    }
    // getResourceName turns the numeric id left by the failed lookup into its resource name, which
    // makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
