/*
 * Connects the doctor web page to native actions. call_android_js parses the JSON message into
 * CommonJsData and acts on two event names only. closePage shows a toast and finishes the
 * activity, while tokenExpried logs out and restarts to login.
 */
package com.torvitor.gardaza.component.common

import android.webkit.JavascriptInterface
import com.gardaza.base_webview.BaseAndroidInterface
import com.gardaza.base_webview.BaseWebActivity
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.utils.JsonTools

class AndroidInterfaceScsDoctor(val mContext: BaseWebActivity) : BaseAndroidInterface() {
    private var commonJsData: BaseWebActivity.CommonJsData? = null

    override fun getUserID(): String {
        return UserUtils.getUserId()
    }

    override fun close() {
        mContext.finish()
    }

    @JavascriptInterface
    fun call_android_js(data: String) {
        commonJsData = JsonTools.fromJson(data, BaseWebActivity.CommonJsData::class.java)
        if (commonJsData!!.event == "closePage") {
            UiUtils.showToast(mContext, "提交成功")
            mContext.finish()
        }
        // These are separate ifs, but the two event names differ, so at most one branch runs for
        // each message.
        if(commonJsData!!.event == "tokenExpried"){
            UserUtils.logout(mContext)
            ComponentUtils.restartToLogin(mContext)
        }

    }
}
