/*
 * Connects a VideoSubmit2Fragment to its layout. Focus changes on the text field go to hasFocus
 * and taps on the button go to clickButton. unbind removes both listeners and clears the fields.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class VideoSubmit2Fragment_ViewBinding extends BaseSupportFragment_ViewBinding {
  private VideoSubmit2Fragment target;

  private View view7f07008f;

  private View view7f070114;

  public VideoSubmit2Fragment_ViewBinding(final VideoSubmit2Fragment target, View source) {
    super(target, source);

    this.target = target;

    // One local variable is reused for both lookups, and each found view is also kept in a field
    // so unbind can detach its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.edit_text, "field 'editText' and method 'hasFocus'");
    target.editText = Utils.castView(view, R.id.edit_text, "field 'editText'", EditText.class);
    view7f07008f = view;
    // Focus changes pass straight through without debouncing, for both gaining and losing focus.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.hasFocus(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    view7f070114 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
  }

  @Override
  public void unbind() {
    VideoSubmit2Fragment target = this.target;
    // Clearing target first makes a repeated unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.button = null;

    view7f07008f.setOnFocusChangeListener(null);
    view7f07008f = null;
    view7f070114.setOnClickListener(null);
    view7f070114 = null;

    super.unbind();
  }
}
