/*
 * Binds the item_order_new layout, whose ConstraintLayout root is exposed twice: as the private
 * rootView returned by getRoot and as the public constraintLayout field. Alongside it sit an
 * ImageView, nine TextViews and a nested statusLayout ConstraintLayout. inflate builds the view
 * tree and passes its root to bind. bind takes the root itself by cast, finds the other eleven
 * children by id in a fixed order, and throws NullPointerException naming the first missing id if
 * any lookup fails.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemOrderNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView doctorIcon;

  @NonNull
  public final TextView orderId;

  @NonNull
  public final TextView orderStatus;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceUnit;

  @NonNull
  public final ConstraintLayout statusLayout;

  @NonNull
  public final TextView statusName;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvToRate;

  @NonNull
  public final TextView tvType;

  private ItemOrderNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull ImageView doctorIcon,
      @NonNull TextView orderId, @NonNull TextView orderStatus, @NonNull TextView price,
      @NonNull TextView priceUnit, @NonNull ConstraintLayout statusLayout,
      @NonNull TextView statusName, @NonNull TextView tvDate, @NonNull TextView tvName,
      @NonNull TextView tvToRate, @NonNull TextView tvType) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.doctorIcon = doctorIcon;
    this.orderId = orderId;
    this.orderStatus = orderStatus;
    this.price = price;
    this.priceUnit = priceUnit;
    this.statusLayout = statusLayout;
    this.statusName = statusName;
    this.tvDate = tvDate;
    this.tvName = tvName;
    this.tvToRate = tvToRate;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given a container's layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching happens in the next step when
    // requested.
    View root = inflater.inflate(R.layout.item_order_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderNewBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a failed lookup leaves the missing view's id behind.
    int id;
    missingId: {
      // The root stands for constraintLayout, so it is taken by cast and not by a child lookup,
      // which searches below the root. This cast runs before any lookup, so a root that is not a
      // ConstraintLayout throws ClassCastException before any id is checked.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.doctor_icon;
      ImageView doctorIcon = ViewBindings.findChildViewById(rootView, id);
      if (doctorIcon == null) {
        break missingId;
      }

      id = R.id.order_id;
      TextView orderId = ViewBindings.findChildViewById(rootView, id);
      if (orderId == null) {
        break missingId;
      }

      id = R.id.order_status;
      TextView orderStatus = ViewBindings.findChildViewById(rootView, id);
      if (orderStatus == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.price_unit;
      TextView priceUnit = ViewBindings.findChildViewById(rootView, id);
      if (priceUnit == null) {
        break missingId;
      }

      id = R.id.status_layout;
      // statusLayout is a nested ConstraintLayout found by id. It is a different object from
      // constraintLayout, which is the root.
      ConstraintLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.status_name;
      TextView statusName = ViewBindings.findChildViewById(rootView, id);
      if (statusName == null) {
        break missingId;
      }

      // Ids here mix forms such as tvDate and tv_name. Each R.id name must match the layout's id
      // exactly, or the lookup returns null and bind throws.
      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_to_rate;
      TextView tvToRate = ViewBindings.findChildViewById(rootView, id);
      if (tvToRate == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // rootView is cast again for the private field, so getRoot() and constraintLayout return the
      // same object.
      return new ItemOrderNewBinding((ConstraintLayout) rootView, constraintLayout, doctorIcon,
          orderId, orderStatus, price, priceUnit, statusLayout, statusName, tvDate, tvName,
          tvToRate, tvType);
    }
    // For example, if every lookup up to tv_to_rate succeeds and tv_type fails, id holds
    // R.id.tv_type and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
