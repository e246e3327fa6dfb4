/*
 * Finds the rating screen's two rating bars, opinion field and submit button and stores them in
 * the activity. It also routes button clicks to onSubmitClick. unbind undoes both steps. The base
 * binding is built first and unbound last.
 */
package com.torvitor.gardaza.component.inquiry.order;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class InquiryMarkActivity_ViewBinding extends BaseActivity_ViewBinding {
  private InquiryMarkActivity target;

  /**
   * Keeps the submit button so that unbind can still detach its listener after the activity's
   * field has been cleared.
   */
  private View view7f090143;

  public InquiryMarkActivity_ViewBinding(InquiryMarkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InquiryMarkActivity_ViewBinding(final InquiryMarkActivity target, View source) {
    super(target, source);

    this.target = target;

    target.rbRate1 = Utils.findRequiredViewAsType(source, R.id.rb_rate, "field 'rbRate1'", RatingBar.class);
    target.rbRate2 = Utils.findRequiredViewAsType(source, R.id.rb_rate2, "field 'rbRate2'", RatingBar.class);
    target.etOpinion = Utils.findRequiredViewAsType(source, R.id.et_opinion, "field 'etOpinion'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onSubmitClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    view7f090143 = view;
    // The debouncing listener ignores further clicks until the main thread enables it again, so a
    // quick double tap calls onSubmitClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  public void unbind() {
    InquiryMarkActivity target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbRate1 = null;
    target.rbRate2 = null;
    target.etOpinion = null;
    target.btnSubmit = null;

    view7f090143.setOnClickListener(null);
    view7f090143 = null;

    super.unbind();
  }
}
