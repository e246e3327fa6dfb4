/*
 * Bridge object handed to the web view. It answers getUserID from the getUserId helper and closes
 * the page by finishing the base class's mContext.
 */
package com.torvitor.pinscomponentremoteprogram.webView

import android.webkit.JavascriptInterface

import com.gardaza.base_webview.BaseAndroidInterface
import com.gardaza.base_webview.BaseWebActivity
import com.torvitor.pinscomponentremoteprogram.utils.getUserId

class AndroidInterface(val context: BaseWebActivity) : BaseAndroidInterface() {

    override fun getUserID(): String {
        return getUserId()
    }

    override fun close() {
        mContext.finish()
    }

    @JavascriptInterface
    fun goods_sn_main(jsonString : String){

    }
}
