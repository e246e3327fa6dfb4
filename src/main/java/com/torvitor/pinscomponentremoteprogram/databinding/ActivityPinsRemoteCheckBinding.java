/*
 * Wraps the views of the activity_pins_remote_check layout in typed final fields so callers reach
 * them without repeated id lookups. Either inflate overload builds the root view and hands it to
 * bind. bind finds each required child by id in a fixed order and turns the six included sections
 * into their own binding objects. Only after all of that does it call the private constructor. A
 * missing child stops bind with a NullPointerException naming the resource id, so a returned
 * instance always has every field filled. The object holds no state beyond these references to the
 * one inflated tree.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ActivityPinsRemoteCheckBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the supplied root to ConstraintLayout, so the layout's root
   * element must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier2;

  /**
   * Six fields share the ItemRemoteCheckVideoNewBinding type: bluetoothCl, bluetoothPermissionCl,
   * locationCl, locationPermissionCl, networkCl and whetherBindCl. Each is bound from a different
   * child id, so the same item layout appears six times under distinct ids.
   */
  @NonNull
  public final ItemRemoteCheckVideoNewBinding bluetoothCl;

  @NonNull
  public final ItemRemoteCheckVideoNewBinding bluetoothPermissionCl;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final ItemRemoteCheckVideoNewBinding locationCl;

  @NonNull
  public final ItemRemoteCheckVideoNewBinding locationPermissionCl;

  /**
   * mCheckTop and mTitleLayout hold bindings of two other layouts, built in bind from the children
   * with those ids.
   */
  @NonNull
  public final LayoutRemoteCheckNewBinding mCheckTop;

  @NonNull
  public final LayoutTitleBindBinding mTitleLayout;

  @NonNull
  public final ItemRemoteCheckVideoNewBinding networkCl;

  @NonNull
  public final ItemRemoteCheckVideoNewBinding whetherBindCl;

  /**
   * Private so instances come only from bind, after every lookup has passed.
   */
  private ActivityPinsRemoteCheckBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier2, @NonNull ItemRemoteCheckVideoNewBinding bluetoothCl,
      @NonNull ItemRemoteCheckVideoNewBinding bluetoothPermissionCl,
      @NonNull Guideline guideline2, @NonNull ItemRemoteCheckVideoNewBinding locationCl,
      @NonNull ItemRemoteCheckVideoNewBinding locationPermissionCl,
      @NonNull LayoutRemoteCheckNewBinding mCheckTop, @NonNull LayoutTitleBindBinding mTitleLayout,
      @NonNull ItemRemoteCheckVideoNewBinding networkCl,
      @NonNull ItemRemoteCheckVideoNewBinding whetherBindCl) {
    this.rootView = rootView;
    this.barrier2 = barrier2;
    this.bluetoothCl = bluetoothCl;
    this.bluetoothPermissionCl = bluetoothPermissionCl;
    this.guideline2 = guideline2;
    this.locationCl = locationCl;
    this.locationPermissionCl = locationPermissionCl;
    this.mCheckTop = mCheckTop;
    this.mTitleLayout = mTitleLayout;
    this.networkCl = networkCl;
    this.whetherBindCl = whetherBindCl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPinsRemoteCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root receives no LayoutParams from a parent and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPinsRemoteCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even with a parent, so the inflater returns the layout root itself; parent
    // only supplies LayoutParams, and attaching is done explicitly in the next step.
    View root = inflater.inflate(R.layout.activity_pins_remote_check, parent, false);
    // Passing true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPinsRemoteCheckBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The labeled block lets every failed lookup jump straight to the shared throw below, with id
    // still holding the id that failed; reaching the return means all ten lookups succeeded.
    missingId: {
      id = R.id.barrier2;
      // findChildViewById searches the descendants of rootView for the id and yields null when
      // none matches; the Barrier and Guideline helpers are required here just like visible views.
      Barrier barrier2 = ViewBindings.findChildViewById(rootView, id);
      if (barrier2 == null) {
        break missingId;
      }

      id = R.id.bluetoothCl;
      View bluetoothCl = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothCl == null) {
        break missingId;
      }
      // The nested binding is created right after its own null check, so an absent child never
      // reaches ItemRemoteCheckVideoNewBinding.bind; only the resulting binding object is kept.
      ItemRemoteCheckVideoNewBinding binding_bluetoothCl = ItemRemoteCheckVideoNewBinding.bind(bluetoothCl);

      id = R.id.bluetoothPermissionCl;
      View bluetoothPermissionCl = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothPermissionCl == null) {
        break missingId;
      }
      ItemRemoteCheckVideoNewBinding binding_bluetoothPermissionCl = ItemRemoteCheckVideoNewBinding.bind(bluetoothPermissionCl);

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.locationCl;
      View locationCl = ViewBindings.findChildViewById(rootView, id);
      if (locationCl == null) {
        break missingId;
      }
      ItemRemoteCheckVideoNewBinding binding_locationCl = ItemRemoteCheckVideoNewBinding.bind(locationCl);

      id = R.id.locationPermissionCl;
      View locationPermissionCl = ViewBindings.findChildViewById(rootView, id);
      if (locationPermissionCl == null) {
        break missingId;
      }
      ItemRemoteCheckVideoNewBinding binding_locationPermissionCl = ItemRemoteCheckVideoNewBinding.bind(locationPermissionCl);

      id = R.id.mCheckTop;
      View mCheckTop = ViewBindings.findChildViewById(rootView, id);
      if (mCheckTop == null) {
        break missingId;
      }
      LayoutRemoteCheckNewBinding binding_mCheckTop = LayoutRemoteCheckNewBinding.bind(mCheckTop);

      id = R.id.mTitleLayout;
      View mTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (mTitleLayout == null) {
        break missingId;
      }
      LayoutTitleBindBinding binding_mTitleLayout = LayoutTitleBindBinding.bind(mTitleLayout);

      id = R.id.networkCl;
      View networkCl = ViewBindings.findChildViewById(rootView, id);
      if (networkCl == null) {
        break missingId;
      }
      ItemRemoteCheckVideoNewBinding binding_networkCl = ItemRemoteCheckVideoNewBinding.bind(networkCl);

      id = R.id.whetherBindCl;
      View whetherBindCl = ViewBindings.findChildViewById(rootView, id);
      if (whetherBindCl == null) {
        break missingId;
      }
      ItemRemoteCheckVideoNewBinding binding_whetherBindCl = ItemRemoteCheckVideoNewBinding.bind(whetherBindCl);

      return new ActivityPinsRemoteCheckBinding((ConstraintLayout) rootView, barrier2,
          binding_bluetoothCl, binding_bluetoothPermissionCl, guideline2, binding_locationCl,
          binding_locationPermissionCl, binding_mCheckTop, binding_mTitleLayout, binding_networkCl,
          binding_whetherBindCl);
    }
    // Example: if locationCl is absent, the first five lookups have passed and id still equals
    // R.id.locationCl. getResourceName turns it into the package:id/locationCl form, and the
    // message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
