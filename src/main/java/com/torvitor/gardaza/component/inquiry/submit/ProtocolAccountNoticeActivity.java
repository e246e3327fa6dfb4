/*
 * Shows the account cancellation notice. build sets the title, passes a fixed page address to the
 * analytics hook, loads that page in the bound WebView and logs the address.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.webkit.WebView;
import android.widget.Button;

import butterknife.BindView;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.utils.LogUtils;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

public class ProtocolAccountNoticeActivity extends BaseActivity {
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.btn_button)
    Button btnButton;

    @Override
    protected int getLayoutId() {
        // It reuses the same layout as the two other protocol screens.
        return R.layout.fragment_internet_protocol;
    }

    @Override
    protected void build() {
        setTitle("注销须知");
        String url = "https://static-res.example/html/protocol/protocol_account_notice.html";
        JSHookAop.loadUrl(webView, url);
        webView.loadUrl(url);
        LogUtils.log("本地Url" + url);
    }
}
