/*
 * Assigns QuestionnaireMainActivity's question, navigation and result views from a source view. It
 * also sets click handling for three navigation texts: tvPrevious calls clickPrevious, while
 * tvNext and tvNext2 both call clickNext. The activity's fields are usable only between this
 * constructor and unbind. unbind nulls every field, detaches the three listeners and then
 * delegates to the base binding.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.QuestionSingleView;

public class QuestionnaireMainActivity_ViewBinding extends BaseActivity_ViewBinding {
  private QuestionnaireMainActivity target;

  /**
   * These three fields each keep one clickable view, tvPrevious, tvNext2 and tvNext in that order,
   * so unbind can remove its listener after the matching target field is nulled.
   */
  private View view2131299453;

  private View view2131299419;

  private View view2131299418;

  @UiThread
  public QuestionnaireMainActivity_ViewBinding(QuestionnaireMainActivity target) {
    // Without an explicit source, the activity's decor view is the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuestionnaireMainActivity_ViewBinding(final QuestionnaireMainActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // Views for answering: the question container, the progress bar with its text, and the
    // single-question view.
    target.llQuestionnaire = Utils.findRequiredViewAsType(source, R.id.ll_questionnaire, "field 'llQuestionnaire'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.viewQuestion = Utils.findRequiredViewAsType(source, R.id.view_question, "field 'viewQuestion'", QuestionSingleView.class);
    // findRequiredView is used before castView here because the same view is also stored for
    // listener cleanup.
    view = Utils.findRequiredView(source, R.id.tv_previous, "field 'tvPrevious' and method 'clickPrevious'");
    target.tvPrevious = Utils.castView(view, R.id.tv_previous, "field 'tvPrevious'", TextView.class);
    view2131299453 = view;
    // Each navigation listener is a debouncing one that filters rapid repeat taps before calling
    // into the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPrevious();
      }
    });
    // tvNext2 and tvNext are separate views with the same handler, so either one advances through
    // clickNext.
    view = Utils.findRequiredView(source, R.id.tv_next_2, "field 'tvNext2' and method 'clickNext'");
    target.tvNext2 = Utils.castView(view, R.id.tv_next_2, "field 'tvNext2'", TextView.class);
    view2131299419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'clickNext'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    view2131299418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNext();
      }
    });
    // The remaining fields form the result area: a scroll view, time, images, score and degree
    // texts, a recycler view and explanation texts.
    target.scrollviewResult = Utils.findRequiredViewAsType(source, R.id.scrollview_result, "field 'scrollviewResult'", NestedScrollView.class);
    target.diagnoseTime = Utils.findRequiredViewAsType(source, R.id.diagnose_time, "field 'diagnoseTime'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.imageBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imageBack'", ImageView.class);
    target.llText = Utils.findRequiredViewAsType(source, R.id.ll_text, "field 'llText'", ConstraintLayout.class);
    target.allScore = Utils.findRequiredViewAsType(source, R.id.all_score, "field 'allScore'", TextView.class);
    target.diagnoseText = Utils.findRequiredViewAsType(source, R.id.diagnose_text, "field 'diagnoseText'", TextView.class);
    target.tvScoreText = Utils.findRequiredViewAsType(source, R.id.tv_score_text, "field 'tvScoreText'", TextView.class);
    target.writer = Utils.findRequiredViewAsType(source, R.id.writer, "field 'writer'", TextView.class);
    // view1 is bound as a plain View, so no type check is made for it.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.noSore = Utils.findRequiredViewAsType(source, R.id.no_sore, "field 'noSore'", TextView.class);
    target.consultDoctor = Utils.findRequiredViewAsType(source, R.id.consult_doctor, "field 'consultDoctor'", TextView.class);
    target.scoreUnit = Utils.findRequiredViewAsType(source, R.id.score_unit, "field 'scoreUnit'", TextView.class);
    target.degree = Utils.findRequiredViewAsType(source, R.id.degree, "field 'degree'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.textExplain = Utils.findRequiredViewAsType(source, R.id.text_explain, "field 'textExplain'", TextView.class);
    target.degreeColor = Utils.findRequiredViewAsType(source, R.id.degree_color, "field 'degreeColor'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    QuestionnaireMainActivity target = this.target;
    // Guards against a second unbind, which would otherwise reach the already nulled view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views once unbinding starts.
    target.llQuestionnaire = null;
    target.progressBar = null;
    target.tvProgress = null;
    target.viewQuestion = null;
    target.tvPrevious = null;
    target.tvNext2 = null;
    target.tvNext = null;
    target.scrollviewResult = null;
    target.diagnoseTime = null;
    target.image = null;
    target.imageBack = null;
    target.llText = null;
    target.allScore = null;
    target.diagnoseText = null;
    target.tvScoreText = null;
    target.writer = null;
    target.view1 = null;
    target.noSore = null;
    target.consultDoctor = null;
    target.scoreUnit = null;
    target.degree = null;
    target.recyclerView = null;
    target.textExplain = null;
    target.degreeColor = null;

    // Listeners are removed from the kept views, since the target fields are already null at this
    // point.
    view2131299453.setOnClickListener(null);
    view2131299453 = null;
    view2131299419.setOnClickListener(null);
    view2131299419 = null;
    view2131299418.setOnClickListener(null);
    view2131299418 = null;

    // The base binding is released last, after this class's own fields.
    super.unbind();
  }
}
