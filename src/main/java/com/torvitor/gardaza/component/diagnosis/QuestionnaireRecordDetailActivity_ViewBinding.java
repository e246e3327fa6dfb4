/*
 * Binds each view field of QuestionnaireRecordDetailActivity through ButterKnife and clears it
 * again. The two-argument constructor first lets the base binding handle the superclass fields. It
 * then finds each required view by id under the source view and assigns it to the activity field;
 * findRequiredViewAsType fails when a view is missing or has the wrong type. unbind() nulls the
 * same fields, then calls the base unbind, and throws if called a second time.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.torvitor.lifecommon.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class QuestionnaireRecordDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Held only between construction and unbind(); unbind() treats null as already cleared.
   */
  private QuestionnaireRecordDetailActivity target;

  public QuestionnaireRecordDetailActivity_ViewBinding(QuestionnaireRecordDetailActivity target) {
    // Uses the window's decor view as the source, so ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public QuestionnaireRecordDetailActivity_ViewBinding(
      QuestionnaireRecordDetailActivity target, View source) {
    // Base-class bindings are set up before this class's fields.
    super(target, source);

    this.target = target;

    // This id is resolved through the R class imported at the top; the other ids use fully
    // qualified R classes from their own packages.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.diagnoseTime = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.diagnose_time, "field 'diagnoseTime'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, com.lihang.R.id.image, "field 'image'", ImageView.class);
    target.imageBack = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.imageBack, "field 'imageBack'", ImageView.class);
    target.llText = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.ll_text, "field 'llText'", ConstraintLayout.class);
    target.allScore = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.allScore, "field 'allScore'", TextView.class);
    target.diagnoseText = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.diagnoseText, "field 'diagnoseText'", TextView.class);
    target.tvScoreText = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.tv_score_text, "field 'tvScoreText'", TextView.class);
    target.writer = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.writer, "field 'writer'", TextView.class);
    target.noSore = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.noSore, "field 'noSore'", TextView.class);
    target.consultDoctor = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.consultDoctor, "field 'consultDoctor'", TextView.class);
    target.scoreUnit = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.scoreUnit, "field 'scoreUnit'", TextView.class);
    target.degree = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.degree, "field 'degree'", TextView.class);
    target.textExplain = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.text_explain, "field 'textExplain'", TextView.class);
    target.degreeColor = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.degreeColor, "field 'degreeColor'", LinearLayout.class);
    // view1 is a plain View, so it is looked up without a type check.
    target.view1 = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.view1, "field 'view1'");
    target.mLeftImg = Utils.findRequiredViewAsType(source, com.torvitor.pinsble.R.id.mLeftImg, "field 'mLeftImg'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.mTitle, "field 'mTitle'", TextView.class);
    target.mIntroduceFromRv = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.mIntroduceFromRv, "field 'mIntroduceFromRv'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    QuestionnaireRecordDetailActivity target = this.target;
    // A second unbind() call fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so the guard above trips on
    // any later call.
    this.target = null;

    target.recyclerView = null;
    target.diagnoseTime = null;
    target.image = null;
    target.imageBack = null;
    target.llText = null;
    target.allScore = null;
    target.diagnoseText = null;
    target.tvScoreText = null;
    target.writer = null;
    target.noSore = null;
    target.consultDoctor = null;
    target.scoreUnit = null;
    target.degree = null;
    target.textExplain = null;
    target.degreeColor = null;
    target.view1 = null;
    target.mLeftImg = null;
    target.mTitle = null;
    target.mIntroduceFromRv = null;

    // The base class clears its own bindings after this class's fields.
    super.unbind();
  }
}
