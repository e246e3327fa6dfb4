/*
 * Connects DetectionResultActivity's annotated fields to views in the layout and sends button
 * clicks to viewDetail, then undoes both in unbind. The one-argument constructor looks views up
 * under the window's decor view. unbind may run only once.
 */
package com.torvitor.gardaza.component.device;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class DetectionResultActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DetectionResultActivity target;

  /**
   * Kept so unbind can still detach the click listener after target.button has been cleared.
   */
  private View buttonView;

  public DetectionResultActivity_ViewBinding(DetectionResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DetectionResultActivity_ViewBinding(final DetectionResultActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails with the quoted field description if the id is missing or the
    // view has a different type.
    target.llProblem = Utils.findRequiredViewAsType(source, R.id.ll_problem, "field 'llProblem'", LinearLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ConstraintLayout.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.score, "field 'tvScore'", TextView.class);
    target.tvtext = Utils.findRequiredViewAsType(source, com.lihang.R.id.text, "field 'tvtext'", TextView.class);
    // One view serves both the button field and the click method, so it is found once and then
    // cast separately.
    View view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'viewDetail'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    buttonView = view;
    // The debouncing listener suppresses a second tap that comes in quick succession, so a fast
    // double tap opens the detail screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewDetail();
      }
    });
  }

  @Override
  public void unbind() {
    DetectionResultActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProblem = null;
    target.container = null;
    target.tvScore = null;
    target.tvtext = null;
    target.button = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    buttonView.setOnClickListener(null);
    buttonView = null;

    // The base class clears its own bindings last.
    super.unbind();
  }
}
