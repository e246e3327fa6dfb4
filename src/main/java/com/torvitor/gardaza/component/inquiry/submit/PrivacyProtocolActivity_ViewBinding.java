/*
 * Binds the WebView and button of PrivacyProtocolActivity's layout to its fields, and releases
 * them in unbind.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class PrivacyProtocolActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PrivacyProtocolActivity target;

  public PrivacyProtocolActivity_ViewBinding(PrivacyProtocolActivity target) {
    // Without an explicit source view, the activity window's decor view is searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public PrivacyProtocolActivity_ViewBinding(PrivacyProtocolActivity target, View source) {
    super(target, source);

    this.target = target;

    // A lookup that fails, or a cast that fails, stops binding at once instead of leaving a null
    // field behind.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.btnButton = Utils.findRequiredViewAsType(source, R.id.btn_button, "field 'btnButton'", Button.class);
  }

  @Override
  public void unbind() {
    PrivacyProtocolActivity target = this.target;
    // Because target is cleared on the first unbind, a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.btnButton = null;

    super.unbind();
  }
}
