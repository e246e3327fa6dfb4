/*
 * Binds the activity_detection_module_result layout, whose ConstraintLayout root holds a button, a
 * LinearLayout and two text views. bind looks up four ids in order and throws on the first that is
 * absent. The container field is never looked up; it is the root itself, so it and getRoot return
 * the same object.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ActivityDetectionModuleResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Filled in bind by casting the root rather than by searching for an id, so it is the same
   * object as rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout llProblem;

  @NonNull
  public final TextView scoreTv;

  @NonNull
  public final TextView text;

  private ActivityDetectionModuleResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button button, @NonNull ConstraintLayout container, @NonNull LinearLayout llProblem,
      @NonNull TextView scoreTv, @NonNull TextView text) {
    this.rootView = rootView;
    this.button = button;
    this.container = container;
    this.llProblem = llProblem;
    this.scoreTv = scoreTv;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetectionModuleResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so parent only supplies layout params. With
   * attachToParent true, a null parent makes addView throw a NullPointerException.
   */
  @NonNull
  public static ActivityDetectionModuleResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_detection_module_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetectionModuleResultBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is set before each lookup, so after a break it holds the absent id. For example, with
    // ll_problem absent the break leaves id at R.id.ll_problem, and scoreTv and text are not
    // looked up.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // There is no lookup or null check here: the root is used directly, so container can never
      // be the cause of the missing-id exception. A root that is not a ConstraintLayout fails at
      // this cast with a ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.ll_problem;
      LinearLayout llProblem = ViewBindings.findChildViewById(rootView, id);
      if (llProblem == null) {
        break missingId;
      }

      id = R.id.scoreTv;
      TextView scoreTv = ViewBindings.findChildViewById(rootView, id);
      if (scoreTv == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // rootView and container are passed the same reference.
      return new ActivityDetectionModuleResultBinding((ConstraintLayout) rootView, button,
          container, llProblem, scoreTv, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
