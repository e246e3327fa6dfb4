/*
 * Binds BindControllerActivity1's view fields and routes clicks on the three controller cards and
 * the skip button to click701, click802, click702 and clickSkip. Each click listener is a
 * DebouncingOnClickListener. The clickable views are kept in fields so that unbind can remove
 * their listeners. unbind may run only once: it nulls the activity's fields, detaches the
 * listeners, then calls the base unbind.
 */
package com.torvitor.gardaza.component.remoteProgram;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.AutoLinkStyleTextView;

public class BindControllerActivity1_ViewBinding extends BaseActivity_ViewBinding {
  private BindControllerActivity1 target;

  /**
   * Held so that unbind can still reach each view and remove its listener after the activity's
   * fields are cleared.
   */
  private View controller701Clickable;
  private View controller802Clickable;
  private View controller702Clickable;
  private View skipBtnClickable;

  @UiThread
  public BindControllerActivity1_ViewBinding(BindControllerActivity1 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindControllerActivity1_ViewBinding(final BindControllerActivity1 target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; castView then checks the type before the view
    // is stored on the activity.
    view = Utils.findRequiredView(source, R.id.controller_701, "field 'controller701' and method 'click701'");
    target.controller701 = Utils.castView(view, R.id.controller_701, "field 'controller701'", ConstraintLayout.class);
    controller701Clickable = view;
    // Debouncing drops clicks that arrive before the main thread has finished with the first one,
    // so a double tap opens the next screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click701();
      }
    });
    view = Utils.findRequiredView(source, R.id.controller_802, "field 'controller802' and method 'click802'");
    target.controller802 = Utils.castView(view, R.id.controller_802, "field 'controller802'", ConstraintLayout.class);
    controller802Clickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click802();
      }
    });
    view = Utils.findRequiredView(source, R.id.controller_702, "field 'controller702' and method 'click702'");
    target.controller702 = Utils.castView(view, R.id.controller_702, "field 'controller702'", ConstraintLayout.class);
    controller702Clickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click702();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_skip, "field 'skipBtn' and method 'clickSkip'");
    target.skipBtn = Utils.castView(view, R.id.btn_skip, "field 'skipBtn'", TextView.class);
    skipBtnClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSkip();
      }
    });
    // tvNoBind gets no listener here; its link clicks are set up in the activity's build.
    target.tvNoBind = Utils.findRequiredViewAsType(source, R.id.tv_no_bind, "field 'tvNoBind'", AutoLinkStyleTextView.class);
  }

  @Override
  public void unbind() {
    BindControllerActivity1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.controller701 = null;
    target.controller802 = null;
    target.controller702 = null;
    target.skipBtn = null;
    target.tvNoBind = null;

    // Removing the listeners stops a late click from calling into the unbound activity.
    controller701Clickable.setOnClickListener(null);
    controller701Clickable = null;
    controller802Clickable.setOnClickListener(null);
    controller802Clickable = null;
    controller702Clickable.setOnClickListener(null);
    controller702Clickable = null;
    skipBtnClickable.setOnClickListener(null);
    skipBtnClickable = null;

    super.unbind();
  }
}
