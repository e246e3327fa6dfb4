/*
 * Looks up the fragment's four diary cards and assigns them to its fields, each with a tap handler
 * that calls the matching click method. unbind nulls those fields, removes the listeners, then
 * lets the base fragment binding release its own views, and it may run only once.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class DiagnosisDiarySupportFragment_ViewBinding extends BaseSupportFragment_ViewBinding {
  private DiagnosisDiarySupportFragment target;

  /**
   * Held separately so the listeners can still be removed after the fragment's fields are nulled.
   */
  private View clDiaryView;

  private View clDiaryVnsView;

  private View clDiarySnmView;

  private View clAiEvaluationView;

  public DiagnosisDiarySupportFragment_ViewBinding(final DiagnosisDiarySupportFragment target,
      View source) {
    // The base fragment binding runs first, before the card fields are set.
    super(target, source);

    this.target = target;

    View view;
    // A layout without this id makes findRequiredView throw, with the quoted field and method in
    // the error message.
    view = Utils.findRequiredView(source, R.id.cl_diary, "field 'clDiary' and method 'clickDiary'");
    target.clDiary = Utils.castView(view, R.id.cl_diary, "field 'clDiary'", ConstraintLayout.class);
    clDiaryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDiary();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_diary_vns, "field 'clDiaryVns' and method 'clickDiaryVns'");
    target.clDiaryVns = Utils.castView(view, R.id.cl_diary_vns, "field 'clDiaryVns'", ConstraintLayout.class);
    clDiaryVnsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDiaryVns();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_diary_snm, "field 'clDiarySnm' and method 'clickDiarySnm'");
    target.clDiarySnm = Utils.castView(view, R.id.cl_diary_snm, "field 'clDiarySnm'", ConstraintLayout.class);
    clDiarySnmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDiarySnm();
      }
    });
    // The fragment field keeps its underscore name cl_Ai_evaluation, while the holder here is
    // named clAiEvaluationView.
    view = Utils.findRequiredView(source, R.id.cl_Ai_evaluation, "field 'cl_Ai_evaluation' and method 'clickEvaluate'");
    target.cl_Ai_evaluation = Utils.castView(view, R.id.cl_Ai_evaluation, "field 'cl_Ai_evaluation'", ConstraintLayout.class);
    clAiEvaluationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvaluate();
      }
    });
  }

  @Override
  public void unbind() {
    DiagnosisDiarySupportFragment target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clDiary = null;
    target.clDiaryVns = null;
    target.clDiarySnm = null;
    target.cl_Ai_evaluation = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // anonymous click classes.
    clDiaryView.setOnClickListener(null);
    clDiaryView = null;
    clDiaryVnsView.setOnClickListener(null);
    clDiaryVnsView = null;
    clDiarySnmView.setOnClickListener(null);
    clDiarySnmView = null;
    clAiEvaluationView.setOnClickListener(null);
    clAiEvaluationView = null;

    super.unbind();
  }
}
