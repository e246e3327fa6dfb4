/*
 * Binds AddDiarySnmDrinkingActivity's timeView, etMg, flowlayoutTag and etNote fields to views
 * found under a root view, and sends clicks on the time bar to clickTime. Every lookup is
 * required, so a layout missing one of these ids fails in the constructor. unbind clears the
 * fields and the click listener before the base class releases its own bindings.
 */
package com.torvitor.gardaza.component.diary.snm;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;

public class AddDiarySnmDrinkingActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AddDiarySnmDrinkingActivity target;

  /**
   * Keeps the time bar view so unbind can detach its click listener after timeView itself has been
   * cleared.
   */
  private View view7f090b82;

  public AddDiarySnmDrinkingActivity_ViewBinding(AddDiarySnmDrinkingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddDiarySnmDrinkingActivity_ViewBinding(final AddDiarySnmDrinkingActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // One lookup serves both the timeView field and the click binding, which is why the view is
    // cast separately on the next line.
    view = Utils.findRequiredView(source, R.id.time_view, "field 'timeView' and method 'clickTime'");
    target.timeView = Utils.castView(view, R.id.time_view, "field 'timeView'", CommonBarLayout.class);
    view7f090b82 = view;
    // Repeat clicks that arrive before the main thread's next posted run are dropped, so a double
    // tap opens the time picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTime();
      }
    });
    target.etMg = Utils.findRequiredViewAsType(source, R.id.et_mg, "field 'etMg'", EditText.class);
    target.flowlayoutTag = Utils.findRequiredViewAsType(source, R.id.flowlayout_tag, "field 'flowlayoutTag'", TagFlowLayout.class);
    target.etNote = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'etNote'", EditText.class);
  }

  @Override
  public void unbind() {
    AddDiarySnmDrinkingActivity target = this.target;
    // Calling unbind a second time fails here because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeView = null;
    target.etMg = null;
    target.flowlayoutTag = null;
    target.etNote = null;

    view7f090b82.setOnClickListener(null);
    view7f090b82 = null;

    super.unbind();
  }
}
