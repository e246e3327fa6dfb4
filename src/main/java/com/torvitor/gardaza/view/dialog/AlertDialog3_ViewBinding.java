/*
 * Binds AlertDialog3's image, message, button and title views from the dialog window. Unlike the
 * click bindings of AlertDialog2, no listeners are set here, because AlertDialog3 registers itself
 * as click listener in onCreate. unbind() clears the four fields and may run only once.
 */
package com.torvitor.gardaza.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lihang.R;

public class AlertDialog3_ViewBinding implements Unbinder {
  private AlertDialog3 target;

  public AlertDialog3_ViewBinding(AlertDialog3 target) {
    // Uses the decor view, which holds the content only after setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  public AlertDialog3_ViewBinding(AlertDialog3 target, View source) {
    this.target = target;

    // The image id comes from a different R class than the other three ids. A layout missing any
    // of these ids makes the lookup throw.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.text_view, "field 'textView'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.button, "field 'button'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    AlertDialog3 target = this.target;
    // Guards against a second unbind(), since the first sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.textView = null;
    target.button = null;
    target.title = null;
  }
}
