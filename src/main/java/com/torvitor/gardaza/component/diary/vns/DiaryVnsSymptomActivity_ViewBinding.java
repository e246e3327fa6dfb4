/*
 * Connects the symptom-diary activity to its layout. The constructor looks up each required view
 * under a root view and stores it in the activity's fields. It routes clicks on eight of them (the
 * time bar, three scope rows and four button rows) to the activity's click methods. unbind
 * reverses this by nulling the activity's fields and detaching the eight listeners, and it may run
 * only once per binding. Construction must finish before the activity reads any bound field, and
 * after unbind those fields are null again.
 */
package com.torvitor.gardaza.component.diary.vns;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.flowlayout.LimitInputCountTagFlowLayout;

/**
 * The base binding handles views shared by all activities. super is called first in the
 * constructor and last in unbind, so those views are bound before and released after this class's
 * own views.
 */
public class DiaryVnsSymptomActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Kept only so unbind can tell whether it already ran; null means the bindings are cleared.
   */
  private DiaryVnsSymptomActivity target;

  /**
   * Each *ClickView field keeps the exact view a listener was set on, so unbind can remove that
   * listener even after the activity's own field has been nulled.
   */
  private View timeClickView;
  private View scopeBtn1ClickView;
  private View scopeBtn2ClickView;
  private View scopeBtn3ClickView;
  private View btn1ClickView;
  private View btn2ClickView;
  private View btn3ClickView;
  private View btn4ClickView;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's content can be
   * found; the window must already hold the inflated layout.
   */
  public DiaryVnsSymptomActivity_ViewBinding(DiaryVnsSymptomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DiaryVnsSymptomActivity_ViewBinding(final DiaryVnsSymptomActivity target, View source) {
    super(target, source);

    this.target = target;

    // Reused for each view that needs both a field and a click listener; views that only need a
    // field are fetched directly with findRequiredViewAsType.
    View view;
    // findRequiredView throws an exception naming the quoted field and method if the id is absent,
    // so a view missing from the layout stops binding at once instead of leaving a null field.
    // castView likewise throws if the view is not of the expected class.
    view = Utils.findRequiredView(source, R.id.symptom_time, "field 'timeView' and method 'clickTime'");
    target.timeView = Utils.castView(view, R.id.symptom_time, "field 'timeView'", CommonBarLayout.class);
    timeClickView = view;
    // The debouncing listener drops extra clicks that arrive before it re-enables, so a fast
    // double tap on the time bar calls clickTime only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_attact_scope_1, "field 'scopeBtn1' and method 'clickScopeBtn1'");
    target.scopeBtn1 = Utils.castView(view, R.id.ll_attact_scope_1, "field 'scopeBtn1'", LinearLayout.class);
    scopeBtn1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickScopeBtn1();
      }
    });
    // Each scope row's icon and label are bound right after the row, which lets the activity
    // restyle them when the row is clicked.
    target.attactScopeImageView1 = Utils.findRequiredViewAsType(source, R.id.iv_attact_scope_1, "field 'attactScopeImageView1'", ImageView.class);
    target.attactScopeTextView1 = Utils.findRequiredViewAsType(source, R.id.tv_attact_scope_1, "field 'attactScopeTextView1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_attact_scope_2, "field 'scopeBtn2' and method 'clickScopeBtn2'");
    target.scopeBtn2 = Utils.castView(view, R.id.ll_attact_scope_2, "field 'scopeBtn2'", LinearLayout.class);
    scopeBtn2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickScopeBtn2();
      }
    });
    target.attactScopeImageView2 = Utils.findRequiredViewAsType(source, R.id.iv_attact_scope_2, "field 'attactScopeImageView2'", ImageView.class);
    target.attactScopeTextView2 = Utils.findRequiredViewAsType(source, R.id.tv_attact_scope_2, "field 'attactScopeTextView2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_attact_scope_3, "field 'scopeBtn3' and method 'clickScopeBtn3'");
    target.scopeBtn3 = Utils.castView(view, R.id.ll_attact_scope_3, "field 'scopeBtn3'", LinearLayout.class);
    scopeBtn3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickScopeBtn3();
      }
    });
    target.attactScopeImageView3 = Utils.findRequiredViewAsType(source, R.id.iv_attact_scope_3, "field 'attactScopeImageView3'", ImageView.class);
    target.attactScopeTextView3 = Utils.findRequiredViewAsType(source, R.id.tv_attact_scope_3, "field 'attactScopeTextView3'", TextView.class);
    // From here to the note input, views are bound as fields only; the activity reads or changes
    // them but gets no click callback from this class.
    target.flowlayoutTag1 = Utils.findRequiredViewAsType(source, R.id.flowlayout_tag1, "field 'flowlayoutTag1'", LimitInputCountTagFlowLayout.class);
    target.durationTimeMEditView = Utils.findRequiredViewAsType(source, R.id.et_duration_time_m, "field 'durationTimeMEditView'", EditText.class);
    target.durationTimeSEditView = Utils.findRequiredViewAsType(source, R.id.et_duration_time_s, "field 'durationTimeSEditView'", EditText.class);
    target.renewTimeMEditView = Utils.findRequiredViewAsType(source, R.id.renew_time_m, "field 'renewTimeMEditView'", EditText.class);
    target.renewTimeSEditView = Utils.findRequiredViewAsType(source, R.id.renew_time_s, "field 'renewTimeSEditView'", EditText.class);
    target.chuanLayout = Utils.findRequiredViewAsType(source, R.id.ll_chuan, "field 'chuanLayout'", LinearLayout.class);
    target.chuanCountEditView = Utils.findRequiredViewAsType(source, R.id.et_chuan_coun, "field 'chuanCountEditView'", EditText.class);
    target.countPerChuanEditView = Utils.findRequiredViewAsType(source, R.id.et_count_per_chuan, "field 'countPerChuanEditView'", EditText.class);
    // The four button rows follow the same pattern as the scope rows: the row view with a click
    // handler, then its icon and label.
    view = Utils.findRequiredView(source, R.id.ll_btn_1, "field 'btn1' and method 'clickBtn1'");
    target.btn1 = Utils.castView(view, R.id.ll_btn_1, "field 'btn1'", LinearLayout.class);
    btn1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtn1();
      }
    });
    target.btn1ImageView = Utils.findRequiredViewAsType(source, R.id.iv_btn_1, "field 'btn1ImageView'", ImageView.class);
    target.btn1TextView = Utils.findRequiredViewAsType(source, R.id.tv_btn_1, "field 'btn1TextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_btn_2, "field 'btn2' and method 'clickBtn2'");
    target.btn2 = Utils.castView(view, R.id.ll_btn_2, "field 'btn2'", LinearLayout.class);
    btn2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtn2();
      }
    });
    target.btn2ImageView = Utils.findRequiredViewAsType(source, R.id.iv_btn_2, "field 'btn2ImageView'", ImageView.class);
    target.btn2TextView = Utils.findRequiredViewAsType(source, R.id.tv_btn_2, "field 'btn2TextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_btn_3, "field 'btn3' and method 'clickBtn3'");
    target.btn3 = Utils.castView(view, R.id.ll_btn_3, "field 'btn3'", LinearLayout.class);
    btn3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtn3();
      }
    });
    target.btn3ImageView = Utils.findRequiredViewAsType(source, R.id.iv_btn_3, "field 'btn3ImageView'", ImageView.class);
    target.btn3TextView = Utils.findRequiredViewAsType(source, R.id.tv_btn_3, "field 'btn3TextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_btn_4, "field 'btn4' and method 'clickBtn4'");
    target.btn4 = Utils.castView(view, R.id.ll_btn_4, "field 'btn4'", LinearLayout.class);
    btn4ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtn4();
      }
    });
    target.btn4ImageView = Utils.findRequiredViewAsType(source, R.id.iv_btn_4, "field 'btn4ImageView'", ImageView.class);
    target.btn4TextView = Utils.findRequiredViewAsType(source, R.id.tv_btn_4, "field 'btn4TextView'", TextView.class);
    target.noteInputEditText = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'noteInputEditText'", EditText.class);
    target.noteInputLimitTextView = Utils.findRequiredViewAsType(source, R.id.tv_input_limt, "field 'noteInputLimitTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    DiaryVnsSymptomActivity target = this.target;
    // A second call throws instead of silently doing nothing. target is cleared before any other
    // step, so a failure below still leaves the binding marked as cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields lets the views be released while the activity object may still
    // be referenced.
    target.timeView = null;
    target.scopeBtn1 = null;
    target.attactScopeImageView1 = null;
    target.attactScopeTextView1 = null;
    target.scopeBtn2 = null;
    target.attactScopeImageView2 = null;
    target.attactScopeTextView2 = null;
    target.scopeBtn3 = null;
    target.attactScopeImageView3 = null;
    target.attactScopeTextView3 = null;
    target.flowlayoutTag1 = null;
    target.durationTimeMEditView = null;
    target.durationTimeSEditView = null;
    target.renewTimeMEditView = null;
    target.renewTimeSEditView = null;
    target.chuanLayout = null;
    target.chuanCountEditView = null;
    target.countPerChuanEditView = null;
    target.btn1 = null;
    target.btn1ImageView = null;
    target.btn1TextView = null;
    target.btn2 = null;
    target.btn2ImageView = null;
    target.btn2TextView = null;
    target.btn3 = null;
    target.btn3ImageView = null;
    target.btn3TextView = null;
    target.btn4 = null;
    target.btn4ImageView = null;
    target.btn4TextView = null;
    target.noteInputEditText = null;
    target.noteInputLimitTextView = null;

    // Removing the listeners breaks the view-to-activity link that each anonymous listener holds
    // through its captured target.
    timeClickView.setOnClickListener(null);
    timeClickView = null;
    scopeBtn1ClickView.setOnClickListener(null);
    scopeBtn1ClickView = null;
    scopeBtn2ClickView.setOnClickListener(null);
    scopeBtn2ClickView = null;
    scopeBtn3ClickView.setOnClickListener(null);
    scopeBtn3ClickView = null;
    btn1ClickView.setOnClickListener(null);
    btn1ClickView = null;
    btn2ClickView.setOnClickListener(null);
    btn2ClickView = null;
    btn3ClickView.setOnClickListener(null);
    btn3ClickView = null;
    btn4ClickView.setOnClickListener(null);
    btn4ClickView = null;

    // Parent bindings are released last, after all of this class's fields.
    super.unbind();
  }
}
