/*
 * Shows the service agreement. build sets the title and loads a fixed remote page in the bound
 * WebView, first passing the address to the analytics hook and then logging it.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.webkit.WebView;
import android.widget.Button;

import butterknife.BindView;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.utils.LogUtils;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

public class InternetProtocolActivity extends BaseActivity {
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.btn_button)
    Button btnButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_internet_protocol;
    }

    @Override
    protected void build() {
        setTitle("服务协议");
        String url = "https://static-res.example/html/protocol/protocol_service_patient_3.3.1.html";
        // The analytics hook receives the address before the WebView is told to load it.
        JSHookAop.loadUrl(webView, url);
        webView.loadUrl(url);
        LogUtils.log("本地Url" + url);
    }

}
