/*
 * Binds the activity0_bind_controller layout into typed fields. inflate builds the view tree and
 * hands it to bind, which looks up each required child by id, wraps the three permission cards and
 * the title area in their own binding objects, and returns one holder. If a child is missing, bind
 * stops at the first absent id in its lookup order and throws a NullPointerException naming that
 * resource, so callers get either a fully populated object or none.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

/**
 * Every field is final and set once by the private constructor, so the only way to get an instance
 * is through inflate or bind.
 */
public final class Activity0BindControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding built from the view under R.id.mBluetoothCard rather than the raw view; the
   * other two card fields follow the same pattern with their own ids.
   */
  @NonNull
  public final ItemBindControllerPermissionBinding mBluetoothCard;

  @NonNull
  public final ItemBindControllerPermissionBinding mLocationCard;

  @NonNull
  public final ItemBindControllerPermissionBinding mLocationPermissionCard;

  @NonNull
  public final TextView mNextTv;

  @NonNull
  public final TextView mStatusContentTv;

  @NonNull
  public final LayoutTitleBindBinding mTitleLayout;

  private Activity0BindControllerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemBindControllerPermissionBinding mBluetoothCard,
      @NonNull ItemBindControllerPermissionBinding mLocationCard,
      @NonNull ItemBindControllerPermissionBinding mLocationPermissionCard,
      @NonNull TextView mNextTv, @NonNull TextView mStatusContentTv,
      @NonNull LayoutTitleBindBinding mTitleLayout) {
    this.rootView = rootView;
    this.mBluetoothCard = mBluetoothCard;
    this.mLocationCard = mLocationCard;
    this.mLocationPermissionCard = mLocationPermissionCard;
    this.mNextTv = mNextTv;
    this.mStatusContentTv = mStatusContentTv;
    this.mTitleLayout = mTitleLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Activity0BindControllerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container layout parameters are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Activity0BindControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only for layout parameters; attaching is always false
    // here and is done separately below.
    View root = inflater.inflate(R.layout.activity0_bind_controller, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Activity0BindControllerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.mBluetoothCard;
      View mBluetoothCard = ViewBindings.findChildViewById(rootView, id);
      if (mBluetoothCard == null) {
        break missingId;
      }
      // The card's own bind runs at once, so a view missing inside the card fails there before the
      // remaining ids here are checked.
      ItemBindControllerPermissionBinding binding_mBluetoothCard = ItemBindControllerPermissionBinding.bind(mBluetoothCard);

      id = R.id.mLocationCard;
      View mLocationCard = ViewBindings.findChildViewById(rootView, id);
      if (mLocationCard == null) {
        break missingId;
      }
      ItemBindControllerPermissionBinding binding_mLocationCard = ItemBindControllerPermissionBinding.bind(mLocationCard);

      id = R.id.mLocationPermissionCard;
      View mLocationPermissionCard = ViewBindings.findChildViewById(rootView, id);
      if (mLocationPermissionCard == null) {
        break missingId;
      }
      ItemBindControllerPermissionBinding binding_mLocationPermissionCard = ItemBindControllerPermissionBinding.bind(mLocationPermissionCard);

      id = R.id.mNextTv;
      TextView mNextTv = ViewBindings.findChildViewById(rootView, id);
      if (mNextTv == null) {
        break missingId;
      }

      id = R.id.mStatusContentTv;
      TextView mStatusContentTv = ViewBindings.findChildViewById(rootView, id);
      if (mStatusContentTv == null) {
        break missingId;
      }

      id = R.id.mTitleLayout;
      View mTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (mTitleLayout == null) {
        break missingId;
      }
      LayoutTitleBindBinding binding_mTitleLayout = LayoutTitleBindBinding.bind(mTitleLayout);

      // The root must itself be a ConstraintLayout; any other root type fails this cast with a
      // ClassCastException.
      return new Activity0BindControllerBinding((ConstraintLayout) rootView,
          binding_mBluetoothCard, binding_mLocationCard, binding_mLocationPermissionCard, mNextTv,
          mStatusContentTv, binding_mTitleLayout);
    }
    // Reached only after a break, with id still holding the lookup that failed. For example, if
    // mNextTv is absent after all three cards were bound, the message names the mNextTv entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
