/*
 * Binds AlertDialog2's three TextView fields to views in the dialog window and routes clicks on
 * button1 to onButtonClick through a debouncing listener. unbind() clears the fields and the click
 * listener, and may run only once.
 */
package com.torvitor.gardaza.view.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class AlertDialog2_ViewBinding implements Unbinder {
  private AlertDialog2 target;

  private View button1View;

  public AlertDialog2_ViewBinding(AlertDialog2 target) {
    // Looks views up in the decor view, so the window and its content view must already exist, as
    // they do once onCreate has called setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public AlertDialog2_ViewBinding(final AlertDialog2 target, View source) {
    this.target = target;

    View view;
    // The "required" lookups throw if the id is missing from the layout, and the message names the
    // field that failed.
    view = Utils.findRequiredView(source, R.id.button1, "field 'button1' and method 'onButtonClick'");
    target.button1 = Utils.castView(view, R.id.button1, "field 'button1'", TextView.class);
    // Kept so unbind() can detach the click listener later.
    button1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick();
      }
    });
    target.button2 = Utils.findRequiredViewAsType(source, R.id.button2, "field 'button2'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    AlertDialog2 target = this.target;
    // A second unbind() fails here, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button1 = null;
    target.button2 = null;
    target.textView = null;

    button1View.setOnClickListener(null);
    button1View = null;
  }
}
