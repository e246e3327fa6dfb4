/*
 * Connects FreeClinicDescribeFragment's description and button fields to views in the inflated
 * layout and sends button clicks to clickButton. unbind undoes this work and may run only once per
 * binding.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class FreeClinicDescribeFragment_ViewBinding extends BaseSupportFragment_ViewBinding {
  private FreeClinicDescribeFragment target;

  /**
   * Holds the button view so unbind can still detach its listener after the target's field is
   * nulled.
   */
  private View view2131296582;

  public FreeClinicDescribeFragment_ViewBinding(final FreeClinicDescribeFragment target,
      View source) {
    super(target, source);
    this.target = target;

    target.description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'description'", TextView.class);
    View view;
    target.button = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_save, "field 'button' and method 'clickButton'"), R.id.btn_save, "field 'button'", Button.class);
    view2131296582 = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives right after another, so
    // clickButton is not opened twice from one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
  }

  @Override
  public void unbind() {
    FreeClinicDescribeFragment target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
    target.button = null;

    view2131296582.setOnClickListener(null);
    view2131296582 = null;

    // The base class's bindings are released after this class's own.
    super.unbind();
  }
}
