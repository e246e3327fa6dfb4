/*
 * Connects the patient card web pages to native Android actions. The page's JavaScript calls
 * call_android_js with a JSON string. That string is parsed into CommonJsData, and its event name
 * picks one branch: dial a number, jump to a remote module, save a picture after a storage
 * permission check, force a re-login, confirm an applied card, open a card page in a new
 * WebActivity, or write a log. JavaScript interface calls arrive off the main thread, so every
 * branch that shows a dialog posts its work with runOnUiThread.
 */
package com.torvitor.gardaza.component.common

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import com.alibaba.fastjson.JSON
import com.gardaza.base_webview.BaseAndroidInterface
import com.gardaza.base_webview.BaseWebActivity
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.AppliedCardUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.DownloadUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class AndroidInterfacePatientCard(val mContext: BaseWebActivity) : BaseAndroidInterface() {
    /**
     * Overwritten at the start of each call, so every branch reads only the message just received.
     */
    private var commonJsData: BaseWebActivity.CommonJsData? = null

    override fun getUserID(): String {
        return UserUtils.getUserId()
    }

    override fun close() {
        mContext.finish()
    }

    @JavascriptInterface
    @Throws(InterruptedException::class)
    fun call_android_js(data: String) {
        commonJsData = JsonTools.fromJson(data, BaseWebActivity.CommonJsData::class.java)
        // Event names are compared exactly, and a message that matches none of them does nothing.
        if (commonJsData!!.event == "callPhone") {
            // eventInfo is itself a JSON string. The number sits under the key callPhone, and the
            // cast throws if that value is missing or is not a string.
            val phone: String = JSON.parseObject(commonJsData!!.eventInfo).get("callPhone") as String
            mContext.runOnUiThread {
                // Dialing waits for the user's confirmation. ACTION_DIAL only opens the dialer
                // with the number filled in, and if starting it fails, a toast is shown instead.
                AlertDialog.showDialog(mContext, "是否拨打联系电话？", {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                    try {
                        mContext?.startActivity(intent)
                    } catch (e: Exception) {
                        UiUtils.showToast(mContext, "无法拨打电话")
                    }
                    true
                }, true)
            }
        } else if (commonJsData!!.event == "toProgramControl") {
            RemoteModuleUtils.toRemoteModule(mContext)
            mContext?.finish()
        } else if (commonJsData!!.event == "savePicture") {
            // The safe cast turns a missing or non-string value into null, and a null or empty url
            // returns before any dialog appears.
            val url : String? = JSON.parseObject(commonJsData!!.eventInfo).get("savePicture") as? String
            if (url.isNullOrEmpty()) {
                return
            }
            mContext.runOnUiThread {
                val dialog = AlertDialog.showDialog(mContext, "确认保存图片吗？", {
                    val permissionUtils = PermissionUtils()
                    // The listener gets the permission result, and the download and its toast run
                    // only when it is true.
                    permissionUtils.setListener {
                        if (it) {
                            DownloadUtils.save(mContext, url)
                            UiUtils.showToast(mContext, "保存中，请稍候...")
                        }
                    }
                    permissionUtils.checkPermission(mContext, permissionUtils.STORAGE)
                    true
                })
                // After the dialog is built, the cancel button is turned on and both buttons are
                // relabelled.
                dialog.showCancelButton(true)
                dialog.setCancelBtnLabel("不保存")
                dialog.setOkLabel("保存")
            }
        } else if (commonJsData!!.event == "tokenExpried") {
            // The session is cleared first, then the app restarts to the login screen, then the
            // user is told to sign in again.
            UserUtils.logout(mContext)
            ComponentUtils.restartToLogin(mContext)
            UiUtils.showToast(mContext, "请重新登录")
        } else if (commonJsData!!.event == "appliedCard") {
            mContext.runOnUiThread {
                AlertDialog.showDialog(mContext, "您已申请识别卡", {
                    WebActivity.finishAllActivity()
                    true
                }).showCancelButton(false)
            }
        } else if (commonJsData!!.event == "open") {

            // For open, eventInfo carries a path string and a data map. Both casts throw if their
            // value is missing, while the title falls back to an empty string.
            val eventInfo = JSON.parseObject(commonJsData!!.eventInfo)
            val path = eventInfo.get("path") as String
            val data = eventInfo.get("data") as Map<String, Any?>
            val title = data.get("title") as? String ?: ""
            // 判断是否是需要处理的页面
            when (path) {
                "/applyOrRelation",
                "/relationIdentification",
                "/applyFormPage",
                "/confirmInfoSubmit",
                "/relationIDCard",
                "/submitSuccess",
                "/AllCardsInfo",
                "/CardIntroduce",
                "/CardMail",
                "/myCard" -> {
                    // 跳转网页
                    val url = AppliedCardUtils.getAppliedCardUrlString(
                        path,
                        SpTools.getString("KEY_AUTHORIZATION"),
                        SpTools.getString("KEY_USER_ID"),
                        null
                    )
                    if (mContext != null) {
                        // 进行埋点日志记录
                        val event = ParamMap()
                            .addParam("patient_id", SpTools.getString("KEY_USER_ID"))
                            .addParam("card_status", 0)
                            .addParam("url_path", url)
                            .addParam("title", title)
                        // Before the page opens, a tracking event is stored with the user id, card
                        // status 0, the target url and the title.
                        LogStorePrinter.getInstance().putEvent("识别卡：" + JsonTools.toString(event), LogConst.warning, "ApplyCard")
                        WebActivity.start(
                            mContext, url, title, 105
                        )

                        // This blocks the calling thread for 1000 ms after the start request, then
                        // posts to the UI thread. Only for /submitSuccess, /CardMail and /myCard
                        // does it call leaveTopWebActivity.
                        runBlocking {
                            delay(1000)
                            mContext.runOnUiThread {
                                when (path) {
                                    "/submitSuccess",
                                    "/CardMail",
                                    "/myCard" -> {
                                        WebActivity.leaveTopWebActivity()
                                    }
                                }
                            }
                        }
                    }

                }
                else -> return
            }
        } else if (commonJsData?.event == "uploadLog") {
            // 上传日志
            LogStorePrinter.getInstance().putEvent(commonJsData?.eventInfo!!, LogConst.warning, "ApplyCard")
            // The same eventInfo text goes both to the stored log under the ApplyCard tag and to
            // LogUtils.
            LogUtils.log(commonJsData?.eventInfo!!)
        }
    }


}
