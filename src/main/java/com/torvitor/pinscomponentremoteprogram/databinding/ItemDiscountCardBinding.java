/*
 * Binds the item_discount_card layout: fifteen child views under a ConstraintLayout root, among
 * them a GapConstrainLayoutVertical, image views, text views, a RelativeLayout and a plain View.
 * Both inflate overloads create the tree and hand it to bind. bind resolves each id in a fixed
 * sequence and constructs the binding only when every lookup succeeds. The first null ends the
 * sequence, and its resource name goes into a NullPointerException. After construction the fields
 * never change, so one binding corresponds to exactly one inflated tree.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.view.GapConstrainLayoutVertical;

public final class ItemDiscountCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as GapConstrainLayoutVertical, so the view under this id must be that class or a
   * subclass.
   */
  @NonNull
  public final GapConstrainLayoutVertical GraConstrain;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final ImageView couponNoUse;

  @NonNull
  public final TextView detail;

  @NonNull
  public final TextView doctorSelect;

  @NonNull
  public final TextView inquiry;

  @NonNull
  public final TextView mContentTv;

  @NonNull
  public final RelativeLayout mDetailRv;

  @NonNull
  public final TextView number;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceUnit;

  @NonNull
  public final TextView selectCard;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView time;

  /**
   * Declared as plain View, so any view type with this id satisfies the lookup.
   */
  @NonNull
  public final View view;

  /**
   * Private. Instances come only through bind, after all fifteen children have been confirmed
   * present.
   */
  private ItemDiscountCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull GapConstrainLayoutVertical GraConstrain, @NonNull ImageView arrow,
      @NonNull ImageView couponNoUse, @NonNull TextView detail, @NonNull TextView doctorSelect,
      @NonNull TextView inquiry, @NonNull TextView mContentTv,
      @NonNull RelativeLayout mDetailRv, @NonNull TextView number, @NonNull TextView price,
      @NonNull TextView priceUnit, @NonNull TextView selectCard, @NonNull TextView textView,
      @NonNull TextView time, @NonNull View view) {
    this.rootView = rootView;
    this.GraConstrain = GraConstrain;
    this.arrow = arrow;
    this.couponNoUse = couponNoUse;
    this.detail = detail;
    this.doctorSelect = doctorSelect;
    this.inquiry = inquiry;
    this.mContentTv = mContentTv;
    this.mDetailRv = mDetailRv;
    this.number = number;
    this.price = price;
    this.priceUnit = priceUnit;
    this.selectCard = selectCard;
    this.textView = textView;
    this.time = time;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiscountCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach. The caller must add getRoot() to a container, and root layout
    // params are not applied until then.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiscountCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives this layout's root even when a parent is supplied.
    // Attaching directly through inflate would return the parent instead.
    View root = inflater.inflate(R.layout.item_discount_card, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiscountCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // findChildViewById searches only the root's descendants. A view of another type under this
      // id throws ClassCastException at the assignment rather than returning null.
      id = R.id.GraConstrain;
      GapConstrainLayoutVertical GraConstrain = ViewBindings.findChildViewById(rootView, id);
      if (GraConstrain == null) {
        break missingId;
      }

      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.coupon_no_use;
      ImageView couponNoUse = ViewBindings.findChildViewById(rootView, id);
      if (couponNoUse == null) {
        break missingId;
      }

      id = R.id.detail;
      TextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.doctor_select;
      TextView doctorSelect = ViewBindings.findChildViewById(rootView, id);
      if (doctorSelect == null) {
        break missingId;
      }

      id = R.id.inquiry;
      TextView inquiry = ViewBindings.findChildViewById(rootView, id);
      if (inquiry == null) {
        break missingId;
      }

      id = R.id.mContentTv;
      TextView mContentTv = ViewBindings.findChildViewById(rootView, id);
      if (mContentTv == null) {
        break missingId;
      }

      id = R.id.mDetailRv;
      RelativeLayout mDetailRv = ViewBindings.findChildViewById(rootView, id);
      if (mDetailRv == null) {
        break missingId;
      }

      id = R.id.number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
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

      id = R.id.select_card;
      TextView selectCard = ViewBindings.findChildViewById(rootView, id);
      if (selectCard == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.view;
      // Unlike the typed lookups above, this one can fail only by being absent, never by a type
      // mismatch.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root element is not a
      // ConstraintLayout.
      return new ItemDiscountCardBinding((ConstraintLayout) rootView, GraConstrain, arrow,
          couponNoUse, detail, doctorSelect, inquiry, mContentTv, mDetailRv, number, price,
          priceUnit, selectCard, textView, time, view);
    }
    // Reached only after a break. For example, if price and time are both missing, price is
    // checked first, so its name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
