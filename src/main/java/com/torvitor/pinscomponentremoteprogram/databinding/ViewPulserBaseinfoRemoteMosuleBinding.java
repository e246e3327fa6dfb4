/*
 * Binds the view_pulser_baseinfo_remote_mosule layout, whose root is a LinearLayout, to typed
 * fields for its fourteen required child views. The inflate overloads create the tree and delegate
 * to bind. bind looks each child up by ID and fails on the first one that is absent; otherwise it
 * builds the object through the private constructor. The root is reachable only through getRoot,
 * not through a named public field.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ViewPulserBaseinfoRemoteMosuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView batteryTitle;

  @NonNull
  public final LinearLayout mTherapyLl;

  @NonNull
  public final TextView mTherapyTv;

  @NonNull
  public final TextView modeTitle;

  @NonNull
  public final TextView pulserBattery;

  @NonNull
  public final RelativeLayout pulserBatteryLayout;

  @NonNull
  public final TextView pulserModel;

  @NonNull
  public final TextView pulserOn;

  @NonNull
  public final TextView pulserSerial;

  @NonNull
  public final TextView snTitle;

  @NonNull
  public final RelativeLayout stimLl;

  @NonNull
  public final TextView stimTitle;

  /**
   * Typed as plain View, so any view class carrying the stim_view ID is accepted. Callers must
   * cast it to use anything beyond View.
   */
  @NonNull
  public final View stimView;

  @NonNull
  public final TextView threshold;

  /**
   * The argument order must follow bind's return statement. Most parameters are TextView, so a
   * swap compiles and silently misassigns views.
   */
  private ViewPulserBaseinfoRemoteMosuleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView batteryTitle, @NonNull LinearLayout mTherapyLl,
      @NonNull TextView mTherapyTv, @NonNull TextView modeTitle, @NonNull TextView pulserBattery,
      @NonNull RelativeLayout pulserBatteryLayout, @NonNull TextView pulserModel,
      @NonNull TextView pulserOn, @NonNull TextView pulserSerial, @NonNull TextView snTitle,
      @NonNull RelativeLayout stimLl, @NonNull TextView stimTitle, @NonNull View stimView,
      @NonNull TextView threshold) {
    this.rootView = rootView;
    this.batteryTitle = batteryTitle;
    this.mTherapyLl = mTherapyLl;
    this.mTherapyTv = mTherapyTv;
    this.modeTitle = modeTitle;
    this.pulserBattery = pulserBattery;
    this.pulserBatteryLayout = pulserBatteryLayout;
    this.pulserModel = pulserModel;
    this.pulserOn = pulserOn;
    this.pulserSerial = pulserSerial;
    this.snTitle = snTitle;
    this.stimLl = stimLl;
    this.stimTitle = stimTitle;
    this.stimView = stimView;
    this.threshold = threshold;
  }

  /**
   * Returns the LinearLayout root that callers add to a container or display.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPulserBaseinfoRemoteMosuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPulserBaseinfoRemoteMosuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout's own root, not parent; parent only
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.view_pulser_baseinfo_remote_mosule, parent, false);
    // attachToParent set to true with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPulserBaseinfoRemoteMosuleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every field here comes from a child lookup. The root is cast only when the object is built,
    // so a root of another class passes all fourteen lookups and then fails with
    // ClassCastException.
    missingId: {
      // Resource IDs use underscores while fields use camel case; for example, battery_title maps
      // to batteryTitle. Renaming an ID in the layout needs the matching change here.
      id = R.id.battery_title;
      TextView batteryTitle = ViewBindings.findChildViewById(rootView, id);
      if (batteryTitle == null) {
        break missingId;
      }

      id = R.id.mTherapyLl;
      LinearLayout mTherapyLl = ViewBindings.findChildViewById(rootView, id);
      if (mTherapyLl == null) {
        break missingId;
      }

      id = R.id.mTherapyTv;
      TextView mTherapyTv = ViewBindings.findChildViewById(rootView, id);
      if (mTherapyTv == null) {
        break missingId;
      }

      id = R.id.mode_title;
      TextView modeTitle = ViewBindings.findChildViewById(rootView, id);
      if (modeTitle == null) {
        break missingId;
      }

      id = R.id.pulser_battery;
      TextView pulserBattery = ViewBindings.findChildViewById(rootView, id);
      if (pulserBattery == null) {
        break missingId;
      }

      id = R.id.pulser_battery_layout;
      RelativeLayout pulserBatteryLayout = ViewBindings.findChildViewById(rootView, id);
      if (pulserBatteryLayout == null) {
        break missingId;
      }

      id = R.id.pulser_model;
      TextView pulserModel = ViewBindings.findChildViewById(rootView, id);
      if (pulserModel == null) {
        break missingId;
      }

      id = R.id.pulser_on;
      TextView pulserOn = ViewBindings.findChildViewById(rootView, id);
      if (pulserOn == null) {
        break missingId;
      }

      id = R.id.pulser_serial;
      TextView pulserSerial = ViewBindings.findChildViewById(rootView, id);
      if (pulserSerial == null) {
        break missingId;
      }

      id = R.id.sn_title;
      TextView snTitle = ViewBindings.findChildViewById(rootView, id);
      if (snTitle == null) {
        break missingId;
      }

      id = R.id.stim_ll;
      RelativeLayout stimLl = ViewBindings.findChildViewById(rootView, id);
      if (stimLl == null) {
        break missingId;
      }

      id = R.id.stim_title;
      TextView stimTitle = ViewBindings.findChildViewById(rootView, id);
      if (stimTitle == null) {
        break missingId;
      }

      id = R.id.stim_view;
      View stimView = ViewBindings.findChildViewById(rootView, id);
      if (stimView == null) {
        break missingId;
      }

      id = R.id.threshold;
      TextView threshold = ViewBindings.findChildViewById(rootView, id);
      if (threshold == null) {
        break missingId;
      }

      return new ViewPulserBaseinfoRemoteMosuleBinding((LinearLayout) rootView, batteryTitle,
          mTherapyLl, mTherapyTv, modeTitle, pulserBattery, pulserBatteryLayout, pulserModel,
          pulserOn, pulserSerial, snTitle, stimLl, stimTitle, stimView, threshold);
    }
    // id holds the last ID tried. If only stim_view is absent, the thirteen lookups before it
    // succeed and the message ends in :id/stim_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
