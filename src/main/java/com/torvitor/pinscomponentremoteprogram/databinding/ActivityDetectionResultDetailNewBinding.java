/*
 * Binds the activity_detection_result_detail_new layout: a NestedScrollView root wrapping five
 * text views and a PulserDetailView2. Both inflate overloads pass the inflated root to bind. bind
 * resolves the six ids in a fixed order and either builds the binding from every found view or
 * throws a NullPointerException naming the first missing id. No field changes after construction.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.PulserDetailView2;

public final class ActivityDetectionResultDetailNewBinding implements ViewBinding {
  /**
   * Scrolling root returned by getRoot. bind casts it to NestedScrollView, so the layout's top
   * element must be one.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView groupActInfo;

  /**
   * Custom view class. The view under pulser_detail must be a PulserDetailView2 or a subclass, or
   * the generic lookup in bind throws a ClassCastException.
   */
  @NonNull
  public final PulserDetailView2 pulserDetail;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvScore;

  @NonNull
  public final TextView tvTipScore;

  @NonNull
  public final TextView tvTopic;

  private ActivityDetectionResultDetailNewBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView groupActInfo, @NonNull PulserDetailView2 pulserDetail,
      @NonNull TextView tvDate, @NonNull TextView tvScore, @NonNull TextView tvTipScore,
      @NonNull TextView tvTopic) {
    this.rootView = rootView;
    this.groupActInfo = groupActInfo;
    this.pulserDetail = pulserDetail;
    this.tvDate = tvDate;
    this.tvScore = tvScore;
    this.tvTipScore = tvTipScore;
    this.tvTopic = tvTopic;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetectionResultDetailNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so parent only supplies layout params and attaching
   * is left to addView. With attachToParent true, a null parent makes addView throw a
   * NullPointerException.
   */
  @NonNull
  public static ActivityDetectionResultDetailNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_detection_result_detail_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetectionResultDetailNewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is set before each lookup, so after a break it names the absent view. For example, with
    // tv_date missing, id stays at R.id.tv_date and tv_score, tv_tip_score and tv_topic are never
    // looked up.
    missingId: {
      id = R.id.group_act_info;
      TextView groupActInfo = ViewBindings.findChildViewById(rootView, id);
      if (groupActInfo == null) {
        break missingId;
      }

      id = R.id.pulser_detail;
      PulserDetailView2 pulserDetail = ViewBindings.findChildViewById(rootView, id);
      if (pulserDetail == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_score;
      TextView tvScore = ViewBindings.findChildViewById(rootView, id);
      if (tvScore == null) {
        break missingId;
      }

      id = R.id.tv_tip_score;
      TextView tvTipScore = ViewBindings.findChildViewById(rootView, id);
      if (tvTipScore == null) {
        break missingId;
      }

      id = R.id.tv_topic;
      TextView tvTopic = ViewBindings.findChildViewById(rootView, id);
      if (tvTopic == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed, so a wrong root type shows up as a
      // ClassCastException, not as a missing-id message.
      return new ActivityDetectionResultDetailNewBinding((NestedScrollView) rootView, groupActInfo,
          pulserDetail, tvDate, tvScore, tvTipScore, tvTopic);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
