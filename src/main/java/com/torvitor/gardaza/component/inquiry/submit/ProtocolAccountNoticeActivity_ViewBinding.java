/*
 * Binds the WebView and button of ProtocolAccountNoticeActivity's layout to its fields, and clears
 * both again in unbind.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class ProtocolAccountNoticeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ProtocolAccountNoticeActivity target;

  public ProtocolAccountNoticeActivity_ViewBinding(ProtocolAccountNoticeActivity target) {
    // The one-argument form searches the activity window's decor view, so it only works once the
    // content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  public ProtocolAccountNoticeActivity_ViewBinding(ProtocolAccountNoticeActivity target,
      View source) {
    super(target, source);

    this.target = target;

    // Each required lookup fails immediately if the id is missing or the view has another type.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.btnButton = Utils.findRequiredViewAsType(source, R.id.btn_button, "field 'btnButton'", Button.class);
  }

  @Override
  public void unbind() {
    ProtocolAccountNoticeActivity target = this.target;
    // Target is nulled on the first unbind, so any later call throws rather than clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.btnButton = null;

    super.unbind();
  }
}
