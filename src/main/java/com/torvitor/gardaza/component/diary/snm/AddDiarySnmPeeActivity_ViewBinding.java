/*
 * Wires an AddDiarySnmPeeActivity to its layout. The constructor looks up each view by id under a
 * root view, casts it and stores it in the activity's fields. It also gives the time row a click
 * listener that calls clickTime. unbind reverses this: it clears those fields and detaches the
 * listener, then hands off to the base binding, which the constructor also called first.
 */
package com.torvitor.gardaza.component.diary.snm;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;

public class AddDiarySnmPeeActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Held so unbind can reach the activity. It is set to null once unbind has run, which is how a
   * second unbind is detected.
   */
  private AddDiarySnmPeeActivity target;

  /**
   * Kept only so unbind can remove the listener, because that listener captures the activity.
   */
  private View timeClickView;

  /**
   * Uses the window's decor view as the root, so each id is searched across the whole activity
   * window.
   */
  public AddDiarySnmPeeActivity_ViewBinding(AddDiarySnmPeeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddDiarySnmPeeActivity_ViewBinding(final AddDiarySnmPeeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails with an exception quoting this description if no view with the id
    // exists under source. A missing id therefore shows up at bind time instead of as a null field
    // later.
    view = Utils.findRequiredView(source, R.id.time, "field 'timeView' and method 'clickTime'");
    target.timeView = Utils.castView(view, R.id.time, "field 'timeView'", CommonBarLayout.class);
    timeClickView = view;
    // The debouncing listener ignores clicks that arrive in quick succession after one it has just
    // handled, so a rapid double tap does not run clickTime twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTime();
      }
    });
    // These views need no listener, so each is found and cast in one call. A view of the wrong
    // type fails here with the field name in the message.
    target.etMg1 = Utils.findRequiredViewAsType(source, R.id.et_mg1, "field 'etMg1'", EditText.class);
    target.tvTagLabel1 = Utils.findRequiredViewAsType(source, R.id.tv_tagLabel1, "field 'tvTagLabel1'", TextView.class);
    target.flowlayoutTag1 = Utils.findRequiredViewAsType(source, R.id.flowlayout_tag1, "field 'flowlayoutTag1'", TagFlowLayout.class);
    target.etMg2 = Utils.findRequiredViewAsType(source, R.id.et_mg2, "field 'etMg2'", EditText.class);
    target.tvTagLabel2 = Utils.findRequiredViewAsType(source, R.id.tv_tagLabel2, "field 'tvTagLabel2'", TextView.class);
    target.flowlayoutTag2 = Utils.findRequiredViewAsType(source, R.id.flowlayout_tag2, "field 'flowlayoutTag2'", TagFlowLayout.class);
    target.etMg3 = Utils.findRequiredViewAsType(source, R.id.et_mg3, "field 'etMg3'", EditText.class);
    target.tvTagLabel3 = Utils.findRequiredViewAsType(source, R.id.tv_tagLabel3, "field 'tvTagLabel3'", TextView.class);
    target.flowlayoutTag3 = Utils.findRequiredViewAsType(source, R.id.flowlayout_tag3, "field 'flowlayoutTag3'", TagFlowLayout.class);
    target.etNote = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'etNote'", EditText.class);
  }

  @Override
  public void unbind() {
    AddDiarySnmPeeActivity target = this.target;
    // A second call fails loudly here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeView = null;
    target.etMg1 = null;
    target.tvTagLabel1 = null;
    target.flowlayoutTag1 = null;
    target.etMg2 = null;
    target.tvTagLabel2 = null;
    target.flowlayoutTag2 = null;
    target.etMg3 = null;
    target.tvTagLabel3 = null;
    target.flowlayoutTag3 = null;
    target.etNote = null;

    // Removing the listener drops the reference it holds to the activity.
    timeClickView.setOnClickListener(null);
    timeClickView = null;

    // The base binding is released last, after this class's own views.
    super.unbind();
  }
}
