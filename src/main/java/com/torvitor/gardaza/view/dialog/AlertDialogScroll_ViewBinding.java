/*
 * Binds AlertDialogScroll's title, content, cancel and OK views from the dialog window. No click
 * listeners are set here, since the dialog sets its own in onCreate. unbind() clears the fields
 * and may run only once.
 */
package com.torvitor.gardaza.view.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class AlertDialogScroll_ViewBinding implements Unbinder {
  private AlertDialogScroll target;

  public AlertDialogScroll_ViewBinding(AlertDialogScroll target) {
    // The decor view holds the inflated content only after setContentView, so this must run after
    // onCreate's layout call.
    this(target, target.getWindow().getDecorView());
  }

  public AlertDialogScroll_ViewBinding(AlertDialogScroll target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view is not a TextView.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", TextView.class);
  }

  @Override
  public void unbind() {
    AlertDialogScroll target = this.target;
    // A repeated unbind() throws here because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.content = null;
    target.btnCancel = null;
    target.btnOk = null;
  }
}
