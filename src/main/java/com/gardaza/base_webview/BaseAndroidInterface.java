package com.gardaza.base_webview;

import android.webkit.JavascriptInterface;

/**
 * The object that page script reaches as window.android. BaseWebActivity.initWebView sets
 * mContext to the page's activity.
 */
public abstract class BaseAndroidInterface {
    protected BaseWebActivity mContext;

    @JavascriptInterface
    public abstract String getUserID();

    @JavascriptInterface
    public abstract void close();
}
