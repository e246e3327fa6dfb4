/*
 * Exposes the eighteen child views of popup_window_discount_card, whose root is a
 * ConstraintLayout. The children include a RecyclerView, a NestedScrollView, a ShadowLayout,
 * several ConstraintLayout sections, text labels, an ImageView, a Button and a plain View. bind
 * walks the ids in a fixed order and stops at the first one it cannot find, so only a complete set
 * of matches reaches the private constructor. inflate is a thin front to bind that first builds
 * the tree from the layout resource. Because the constructor keeps every reference final, an
 * instance stays bound to one inflated tree for its whole lifetime.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lihang.ShadowLayout;
import com.torvitor.PinsComponentRemoteProgram.R;

public final class PopupWindowDiscountCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Field names are the layout ids in camel case, so cancel_btn becomes cancelBtn. Renaming an id
   * in the layout changes the R.id constant that bind refers to.
   */
  @NonNull
  public final TextView cancelBtn;

  /**
   * This field is typed as ShadowLayout from the com.lihang library, so that library must be
   * present for this class to load.
   */
  @NonNull
  public final ShadowLayout cardView;

  @NonNull
  public final TextView doctorPrivateSelect;

  @NonNull
  public final ConstraintLayout emptyCl;

  @NonNull
  public final TextView freeCount;

  @NonNull
  public final ImageView imageNothing;

  @NonNull
  public final TextView inquiryVideo;

  @NonNull
  public final TextView mFreeTitle;

  @NonNull
  public final TextView mTitle;

  @NonNull
  public final ConstraintLayout privateDoctor;

  @NonNull
  public final RecyclerView recyclerViewCard;

  @NonNull
  public final NestedScrollView scorll;

  @NonNull
  public final TextView selectPrivate;

  @NonNull
  public final ConstraintLayout showCoupon;

  @NonNull
  public final TextView showText;

  @NonNull
  public final TextView textView;

  /**
   * This field is declared as a plain View, so only View methods are available on it without a
   * cast.
   */
  @NonNull
  public final View view;

  /**
   * The constructor is private, so bind is the only way to create an instance, and bind has
   * already checked all eighteen arguments for null.
   */
  private PopupWindowDiscountCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button button, @NonNull TextView cancelBtn, @NonNull ShadowLayout cardView,
      @NonNull TextView doctorPrivateSelect, @NonNull ConstraintLayout emptyCl,
      @NonNull TextView freeCount, @NonNull ImageView imageNothing, @NonNull TextView inquiryVideo,
      @NonNull TextView mFreeTitle, @NonNull TextView mTitle,
      @NonNull ConstraintLayout privateDoctor, @NonNull RecyclerView recyclerViewCard,
      @NonNull NestedScrollView scorll, @NonNull TextView selectPrivate,
      @NonNull ConstraintLayout showCoupon, @NonNull TextView showText, @NonNull TextView textView,
      @NonNull View view) {
    this.rootView = rootView;
    this.button = button;
    this.cancelBtn = cancelBtn;
    this.cardView = cardView;
    this.doctorPrivateSelect = doctorPrivateSelect;
    this.emptyCl = emptyCl;
    this.freeCount = freeCount;
    this.imageNothing = imageNothing;
    this.inquiryVideo = inquiryVideo;
    this.mFreeTitle = mFreeTitle;
    this.mTitle = mTitle;
    this.privateDoctor = privateDoctor;
    this.recyclerViewCard = recyclerViewCard;
    this.scorll = scorll;
    this.selectPrivate = selectPrivate;
    this.showCoupon = showCoupon;
    this.showText = showText;
    this.textView = textView;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowDiscountCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowDiscountCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_window_discount_card, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowDiscountCardBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each search, so after a break it names the failing view. If
    // recycler_view_card is absent, eleven lookups succeed, id equals R.id.recycler_view_card, and
    // scorll through view are never searched.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      TextView cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.card_view;
      // findChildViewById infers its return type from the assignment. A view with this id that is
      // not a ShadowLayout therefore fails with ClassCastException here, instead of producing the
      // missing-view error.
      ShadowLayout cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.doctor_private_select;
      TextView doctorPrivateSelect = ViewBindings.findChildViewById(rootView, id);
      if (doctorPrivateSelect == null) {
        break missingId;
      }

      id = R.id.emptyCl;
      ConstraintLayout emptyCl = ViewBindings.findChildViewById(rootView, id);
      if (emptyCl == null) {
        break missingId;
      }

      id = R.id.free_count;
      TextView freeCount = ViewBindings.findChildViewById(rootView, id);
      if (freeCount == null) {
        break missingId;
      }

      id = R.id.image_nothing;
      ImageView imageNothing = ViewBindings.findChildViewById(rootView, id);
      if (imageNothing == null) {
        break missingId;
      }

      id = R.id.inquiry_video;
      TextView inquiryVideo = ViewBindings.findChildViewById(rootView, id);
      if (inquiryVideo == null) {
        break missingId;
      }

      id = R.id.mFreeTitle;
      TextView mFreeTitle = ViewBindings.findChildViewById(rootView, id);
      if (mFreeTitle == null) {
        break missingId;
      }

      id = R.id.mTitle;
      TextView mTitle = ViewBindings.findChildViewById(rootView, id);
      if (mTitle == null) {
        break missingId;
      }

      id = R.id.private_doctor;
      ConstraintLayout privateDoctor = ViewBindings.findChildViewById(rootView, id);
      if (privateDoctor == null) {
        break missingId;
      }

      id = R.id.recycler_view_card;
      RecyclerView recyclerViewCard = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewCard == null) {
        break missingId;
      }

      id = R.id.scorll;
      NestedScrollView scorll = ViewBindings.findChildViewById(rootView, id);
      if (scorll == null) {
        break missingId;
      }

      id = R.id.select_private;
      TextView selectPrivate = ViewBindings.findChildViewById(rootView, id);
      if (selectPrivate == null) {
        break missingId;
      }

      id = R.id.show_coupon;
      ConstraintLayout showCoupon = ViewBindings.findChildViewById(rootView, id);
      if (showCoupon == null) {
        break missingId;
      }

      id = R.id.show_text;
      TextView showText = ViewBindings.findChildViewById(rootView, id);
      if (showText == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // rootView is cast rather than looked up, so the layout's root must itself be a
      // ConstraintLayout, or this line throws ClassCastException.
      return new PopupWindowDiscountCardBinding((ConstraintLayout) rootView, button, cancelBtn,
          cardView, doctorPrivateSelect, emptyCl, freeCount, imageNothing, inquiryVideo, mFreeTitle,
          mTitle, privateDoctor, recyclerViewCard, scorll, selectPrivate, showCoupon, showText,
          textView, view);
    }
    // getResourceName returns the id in package:type/entry form, so the message shows the layout
    // id name rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
