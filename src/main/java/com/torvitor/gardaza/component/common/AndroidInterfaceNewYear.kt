/*
 * Bridges script in a hosted web page to native actions for a New Year activity. The page sends a
 * JSON event string to call_android_js, which can close the page, log out and return to login,
 * open the gift list, or start a share. A share builds a link from the page URL and asks the
 * server for an image, a title and content text. It fills any blank field with a built-in default,
 * then shareNewYear offers WeChat sharing in a popup, and addCount reports each successful share.
 */
package com.torvitor.gardaza.component.common

import android.graphics.BitmapFactory
import android.view.Gravity
import android.webkit.JavascriptInterface
import com.gardaza.base_webview.BaseAndroidInterface
import com.gardaza.base_webview.BaseWebActivity
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.common.view.ShareWindow
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.myGift.MyGiftListActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.downLoadImage
import com.torvitor.gardaza.wxapi.WXEntryActivity
import com.torvitor.utils.JsonTools

class AndroidInterfaceNewYear(val mContext: BaseWebActivity):
    BaseAndroidInterface() {

    /**
     * Replaced on every call_android_js; if the JSON parse yields null, the first !! throws.
     */
    private var commonJsData: BaseWebActivity.CommonJsData? = null

    override fun getUserID(): String {
        return UserUtils.getUserId()
    }

    override fun close() {
        mContext.finish()
    }

    /**
     * The event is one string, so at most one of the separate checks below can match.
     */
    @JavascriptInterface
    fun call_android_js(data: String) {
        this.commonJsData = JsonTools.fromJson(data, BaseWebActivity.CommonJsData::class.java)
        if (commonJsData!!.event == "closePage") {
            mContext.finish()
        }
        if (commonJsData!!.event == "tokenExpried") {
            UserUtils.logout(mContext)
            ComponentUtils.restartToLogin(mContext)
        }
        if (commonJsData!!.event == "newYearExpressEvent") {
            ComponentUtils.openActivityOnLogin(mContext, MyGiftListActivity::class.java)
        }
        if (commonJsData!!.event == "newYearShareEvent") {
            val patientId = UserUtils.getUserId()
            SpTools.getString("KEY_AUTHORIZATION")
            // Example: for "page?activity_id=7&x=1", activityUrl is "page", activityParam is
            // "activity_id=7&x=1" and activityId is "7". With no "?" in the URL, activityParam and
            // activityId are empty strings, and with a null URL so is activityUrl.
            val urlSplit = mContext.url?.split("?")
            val activityParam = urlSplit?.getOrNull(1).orEmpty()
            val activityUrl = urlSplit?.get(0).orEmpty()
            val activityId = UiUtils.getQueryString(activityParam, "activity_id").orEmpty()
            val mNewYearBean = NewYearBean()
            var shareUrl = activityUrl
            // The share link parameters are the same in every environment
            when(RemoteSettingUtils.getEnvironment()) {
                Environment.DevEnvironment -> {
                }
                Environment.TestEnvironment -> {
                }
                else -> {
                }
            }
            val channelParam = "activity_id=${activityId}&activity_type=101"
            // Any other query parameters of the page are dropped, giving for example
            // "page?activity_id=7&activity_type=101".
            shareUrl += "?$channelParam"
            val shareUrl2 = "${RemoteSettingUtils.getMainUrl()}api3/new-year/getShareImage"
            val service = RetrofitTools.createApi(ApiService::class.java)
            // onSuccess only copies fields into mNewYearBean, and the share itself starts from
            // onComplete.
            Ant.fly(mContext, service.getShareImage(shareUrl2), object : Callback<NewYearBean>() {
                override fun onSuccess(data: NewYearBean?) {
                    data?.apply {
                        mNewYearBean.img = this.img
                        mNewYearBean.title = this.title
                        mNewYearBean.content = this.content
                    }
                }
                override fun onAppError(response: HttpResponse<NewYearBean>?): Boolean {
                    return super.onAppError(response)
                }
                override fun onComplete() {
                    // Defaults are checked here rather than in onSuccess, so a field the response
                    // left empty, or never filled, still gets a value before sharing.
                    if (mNewYearBean.img.isEmpty()) {
                        mNewYearBean.img = "https://res.example/html/activity/newyear2024/images/icon.png"
                    }
                    if (mNewYearBean.title.isEmpty()) {
                        mNewYearBean.title = "康悦新年送新礼"
                    }
                    if (mNewYearBean.content.isEmpty()) {
                        mNewYearBean.content = "点击查看，新年锦鲤带回家"
                    }
                    // Channel 101 matches the activity_type put into the share link.
                    shareNewYear(shareUrl, mNewYearBean, 101, activityId, patientId)
                }
            })
        }
    }

    fun shareNewYear(url: String, mNewYearBean: NewYearBean, activityChannel: Int, activityId: String, patientId: String) {
        downLoadImage(mNewYearBean.img) {
            // A null download result falls back to the bundled drawable, so the popup always has
            // an image.
            val mBmp = it ?: BitmapFactory.decodeResource(mContext.resources, R.drawable.icon_new_year)
            // The first lambda shares to a WeChat chat session and the trailing one to the
            // timeline. Each counts the share only when the WeChat call returns true.
            ShareWindow(mContext,
                {
                    if (WXEntryActivity.shareToWeixinSession(SystemTools.getApplication(), mNewYearBean.title, mNewYearBean.content, url, mBmp)) {
                        addCount(activityChannel, activityId, patientId)
                    }
                }
            ) {
                if (WXEntryActivity.shareToWeixinTimeline(SystemTools.getApplication(), mNewYearBean.title, mNewYearBean.content, url, mBmp)) {
                    addCount(activityChannel, activityId, patientId)
                }
            }.showAtLocation(mContext.content_layout_base, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * Sends the channel, user and activity ids to the server, and the response body is ignored.
     */
    fun addCount(activityChannel: Int, activityId: String, patientId: String) {
        val service = RetrofitTools.createApi(ApiService::class.java)
        val map = ParamMap().addParam("activity_channel", activityChannel)
            .addParam("patient_id", patientId)
            .addParam("activity_id", activityId)
        Ant.fly(mContext, service.addShareCount(map), object : Callback<Any?>() {
            override fun onSuccess(data: Any?) {
            }
        })
    }
}
