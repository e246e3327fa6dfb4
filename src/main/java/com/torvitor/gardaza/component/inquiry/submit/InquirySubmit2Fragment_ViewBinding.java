/*
 * Connects InquirySubmit2Fragment's edit_text and button views to its fields. Focus changes are
 * forwarded to hasFocus and clicks to clickButton. Both views are also kept here, so unbind can
 * remove their listeners after the fragment's fields are nulled.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class InquirySubmit2Fragment_ViewBinding extends BaseSupportFragment_ViewBinding {
  private InquirySubmit2Fragment target;

  private View editTextView;

  private View nextButtonView;

  public InquirySubmit2Fragment_ViewBinding(final InquirySubmit2Fragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edit_text, "field 'editText' and method 'hasFocus'");
    target.editText = Utils.castView(view, R.id.edit_text, "field 'editText'", EditText.class);
    editTextView = view;
    // Every focus change is forwarded, whether focus is gained or lost; hasFocus itself acts only
    // on a gain.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.hasFocus(hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    nextButtonView = view;
    // The debounced click is the only path into clickButton's checks and the move to the next
    // step.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickButton();
      }
    });
  }

  @Override
  public void unbind() {
    InquirySubmit2Fragment target = this.target;
    // Target is nulled before the fields are cleared, so a second unbind fails this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.button = null;

    // Removing both listeners stops the views from calling back into a fragment whose fields are
    // now null.
    editTextView.setOnFocusChangeListener(null);
    editTextView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;

    super.unbind();
  }
}
