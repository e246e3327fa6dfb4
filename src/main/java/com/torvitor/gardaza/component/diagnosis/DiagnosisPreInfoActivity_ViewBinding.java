/*
 * Connects DiagnosisPreInfoActivity's mAgent, button and refreshLayout fields to views found under
 * a source view, and routes button clicks to jumpToActivity. unbind may run only once; it clears
 * the fields and the click listener.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class DiagnosisPreInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DiagnosisPreInfoActivity target;

  /**
   * Keeps the button view so unbind can detach its click listener after target.button is nulled.
   */
  private View view2131296582;

  @UiThread
  public DiagnosisPreInfoActivity_ViewBinding(DiagnosisPreInfoActivity target) {
    // With no source given, the activity's decor view is searched, which covers its whole content
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiagnosisPreInfoActivity_ViewBinding(final DiagnosisPreInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mAgent = Utils.findRequiredViewAsType(source, R.id.mAgent, "field 'mAgent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'jumpToActivity'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    view2131296582 = view;
    // The debouncing listener filters rapid repeat taps on the button before calling
    // jumpToActivity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToActivity();
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
  }

  @Override
  public void unbind() {
    DiagnosisPreInfoActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgent = null;
    target.button = null;
    target.refreshLayout = null;

    view2131296582.setOnClickListener(null);
    view2131296582 = null;

    super.unbind();
  }
}
