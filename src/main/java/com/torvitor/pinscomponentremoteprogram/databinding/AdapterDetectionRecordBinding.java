/*
 * Gives typed access to the four child views of the detection record item layout, one LinearLayout
 * and three TextViews, under a ConstraintLayout root. The inflate overloads create the layout and
 * pass its root to bind. bind resolves the ids in order and either builds the object or throws for
 * the first missing id.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class AdapterDetectionRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llProblem;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvScore;

  @NonNull
  public final TextView tvTipScore;

  private AdapterDetectionRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llProblem, @NonNull TextView tvDate, @NonNull TextView tvScore,
      @NonNull TextView tvTipScore) {
    this.rootView = rootView;
    this.llProblem = llProblem;
    this.tvDate = tvDate;
    this.tvScore = tvScore;
    this.tvTipScore = tvTipScore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterDetectionRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterDetectionRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the item root; when attachToParent is
    // true the view is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.adapter_detection_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDetectionRecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookup order is ll_problem, tv_date, tv_score, tv_tip_score: if tv_date and tv_score are
    // both missing, the break happens at tv_date and only that id is reported.
    missingId: {
      id = R.id.ll_problem;
      LinearLayout llProblem = ViewBindings.findChildViewById(rootView, id);
      if (llProblem == null) {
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

      // The cast needs the bound root to be a ConstraintLayout, or it throws ClassCastException.
      return new AdapterDetectionRecordBinding((ConstraintLayout) rootView, llProblem, tvDate,
          tvScore, tvTipScore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
