/*
 * Connects InquiryGuideDialog's three view fields to the dialog's view and routes the button's
 * clicks to onButton through a debouncing listener. unbind clears the fields and removes the
 * listener, and it can run only once.
 */
package com.torvitor.gardaza.component.inquiry;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lihang.R;
import com.torvitor.gardaza.view.MultiActionTextView;

public class InquiryGuideDialog_ViewBinding implements Unbinder {
  private InquiryGuideDialog target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View buttonView;

  public InquiryGuideDialog_ViewBinding(final InquiryGuideDialog target, View source) {
    this.target = target;

    View view;
    // R here is the imported com.lihang.R, so this id comes from that module. The other ids are
    // qualified with the app's own R.
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", MultiActionTextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    // The raw view is fetched first, then cast, so the same instance can be both stored in the
    // field and given the listener.
    view = Utils.findRequiredView(source, com.torvitor.gardaza.R.id.button, "field 'button' and method 'onButton'");
    target.button = Utils.castView(view, com.torvitor.gardaza.R.id.button, "field 'button'", TextView.class);
    buttonView = view;
    // The debouncing listener suppresses repeated clicks in quick succession, so onButton does not
    // run twice for one rapid double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButton();
      }
    });
  }

  @Override
  public void unbind() {
    InquiryGuideDialog target = this.target;
    // A second unbind call fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.checkbox = null;
    target.button = null;

    // Removing the listener means the button no longer references the dialog after release.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
