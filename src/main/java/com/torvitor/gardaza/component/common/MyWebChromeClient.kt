/*
 * A WebChromeClient whose single override, onShowCustomView, passes the view and callback straight
 * to the default implementation.
 */
package com.torvitor.gardaza.component.common

import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.WebChromeClient

class MyWebChromeClient : WebChromeClient() {

    private var customViewCallback: CustomViewCallback? = null

    // 原屏幕方向
    private val mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    override fun onShowCustomView(
        view: View,
        callback: CustomViewCallback
    ) {
        super.onShowCustomView(view, callback)
    }
}
