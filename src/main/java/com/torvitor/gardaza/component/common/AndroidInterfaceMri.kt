/*
 * Connects a web page's JavaScript to native navigation between MRI-related web screens. The page
 * calls call_android_js with a JSON message. For an "open" event the method reads a route path and
 * a data map, builds a query from patient, user and token fields, Base64-encodes it, and appends
 * it to a per-environment page address after "#/path?". It then starts WebActivity with a title
 * and request code 101, and some routes also pass a serialized WebDataInfo that sets back
 * behaviour. "closePage" finishes the hosting activity, and "tokenExpried" logs out and restarts
 * at login.
 */
package com.torvitor.gardaza.component.common

import android.webkit.JavascriptInterface

import com.alibaba.fastjson.JSON
import com.gardaza.base_webview.BaseAndroidInterface
import com.gardaza.base_webview.BaseWebActivity
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.Base64Utils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.utils.JsonTools

class AndroidInterfaceMri(val mContext: BaseWebActivity) : BaseAndroidInterface() {

    /**
     * The environment picks the path segment: development gives "dev", test gives "test-login",
     * and anything else gives "pro". It is read once, when this interface is built.
     */
    val env: String = if (RemoteSettingUtils.getEnvironment() == Environment.DevEnvironment) "dev" else if (RemoteSettingUtils.getEnvironment() == Environment.TestEnvironment) "test-login" else "pro"

    /**
     * Base address for every route; each route appends "#/", a path and a Base64 query, so the
     * page reads its parameters from the hash.
     */
    val url = "https://static.example/html/mri/${env}/index.html"

    /**
     * Fetched once at construction, so this instance does not see later changes to the user
     * detail.
     */
    var detail = UserUtils.getUserDetail()

    /**
     * Holds the last parsed message; the three event checks below compare its event to different
     * strings, so one message triggers at most one of them.
     */
    private var commonJsData: BaseWebActivity.CommonJsData? = null

    override fun getUserID(): String {
        return UserUtils.getUserId()
    }

    override fun close() {
        mContext.finish()
    }

    @JavascriptInterface
    fun call_android_js(data: String) {
        // The token is read on each call, so every newly opened page gets the current stored
        // value.
        val token = SpTools.getString("KEY_AUTHORIZATION")
        commonJsData = JsonTools.fromJson(data, BaseWebActivity.CommonJsData::class.java)
        if (commonJsData!!.event == "open") {
            val json = JSON.parseObject(commonJsData!!.eventInfo)
            val host = json["host"] as String
            val path = json["path"] as String
            // Each route reads its own keys from this map; if a required key is missing, its
            // Number cast throws.
            val dataMap = json["data"] as Map<*, *> //对象类型
            // Default query used by the "DoctorConfirm" and "confirm" routes, e.g.
            // "patientId=7&userRealId=9&token=t" before encoding.
            val urlData =
                "patientId=${detail.patient_id}" + "&userRealId=${detail.user_real_id}" + "&token=${token}"
            val urlDataBase64 = Base64Utils.encode(urlData)
            // submittedId falls back to 0 when it is absent or not numeric: 5.0 becomes 5, while
            // the string "5" fails the cast and gives 0. Routes treat a value above 0 as a record
            // that was already submitted.
            var submittedId = 0
            if (dataMap["submittedId"] != null) {
                submittedId = try {
                    (dataMap["submittedId"] as Number).toInt()
                } catch (e: Exception) {
                    0
                }
            }
            when (path) {
                "followupdetail" -> { // 随访问卷详情
                    val followUpQuestionnaireId =
                        (dataMap["followUpQuestionnaireId"] as Number).toInt()
                    var fromFollowUp = 0
                    if (dataMap["fromFollowUp"] != null) {
                        fromFollowUp = (dataMap["fromFollowUp"] as Number).toInt()
                    }
                    val urlData =
                        "patientId=${detail.patient_id}" + "&userRealId=${detail.user_real_id}" + "&followUpQuestionnaireId=${followUpQuestionnaireId}" + "&token=${token}"
                    val mUrlDataBase64 = Base64Utils.encode(urlData)
                    val mUrl = "$url#/$path?$mUrlDataBase64"
                    // When fromFollowUp is 1, the current page is finished before the detail
                    // opens, so pressing back does not return here.
                    if (fromFollowUp == 1) {
                        mContext.finish()
                    }

                    WebActivity.start(mContext, mUrl, "核磁兼容随访问卷", 101)
                }

                "DoctorConfirmInfo" -> { // 影像科医生确认
                    val imageDoctorConfirmId = (dataMap["imageDoctorConfirmId"] as Number).toInt()
                    val urlData =
                        "imageDoctorConfirmId=${imageDoctorConfirmId}" + "&submittedId=${submittedId}" + "&token=${token}"
                    val mUrlDataBase64 = Base64Utils.encode(urlData)
                    // Builds two URLs: tempUrl opens the confirmation route, and mUrl points at
                    // the home route with submittedId as applyRecordId. When submittedId is above
                    // 0, mUrl is handed over as the back target in a "backToHome" WebDataInfo.
                    val tempUrlData =
                        "patientId=${detail.patient_id}" + "&userRealId=${detail.user_real_id}" + "&imageDoctorConfirmId=${imageDoctorConfirmId}" + "&applyRecordId=${submittedId}" + "&token=${token}"
                    val tempUrlDataDataBase64 = Base64Utils.encode(tempUrlData)
                    val tempUrl = "$url#/$path?$mUrlDataBase64"

                    val mUrl = "$url#/?$tempUrlDataDataBase64"
                    if (submittedId > 0) {
                        val content = WebDataInfo(path, mUrl, "backToHome")
                        val contentJsonStr = JsonTools.toString(content)
                        WebActivity.start(mContext, tempUrl, "影像科医生确认", 101, contentJsonStr)
                    } else {
                        WebActivity.start(mContext, tempUrl, "影像科医生确认", 101)
                    }
                }

                "/" -> { // 磁共振扫描条件确认表
                    // id becomes applyRecordId only when submittedId is 0 or below; otherwise
                    // submittedId is used and the current page is finished after the new one
                    // starts.
                    var id = 0
                    if (dataMap["id"] != null) {
                        id = (dataMap["id"] as Number).toInt()
                    }
                    if (submittedId > 0) {
                        val tempUrlDataDataBase64 = Base64Utils.encode(
                            "patientId=${detail.patient_id}" + "&userRealId=${detail.user_real_id}" + "&applyRecordId=${submittedId}" + "&token=${token}"
                        )
                        val url = "$url#/?$tempUrlDataDataBase64"
                        WebActivity.start(mContext, url, "磁共振扫描条件确认表", 101)
                        mContext.finish()
                    } else {
                        val tempUrlDataDataBase64 = Base64Utils.encode(
                            "patientId=${detail.patient_id}" + "&userRealId=${detail.user_real_id}" + "&applyRecordId=${id}" + "&token=${token}"
                        )
                        val url = "$url#/?$tempUrlDataDataBase64"
                        WebActivity.start(mContext, url, "磁共振扫描条件确认表", 101)
                    }
                }

                "followup" -> { // 随访问卷
                    val dutyDoctorConfirmId = (dataMap["dutyDoctorConfirmId"] as Number).toInt()
                    val urlData =
                        "patientId=${detail.patient_id}" + "&userRealId=${detail.user_real_id}" + "&dutyDoctorConfirmId=${dutyDoctorConfirmId}" + "&token=${token}"
                    val mUrlDataBase64 = Base64Utils.encode(urlData)
                    val mUrl = "$url#/$path?$mUrlDataBase64"
                    // The "backDialog" WebDataInfo carries a message instead of a URL; here it is
                    // the prompt shown before leaving an unsubmitted questionnaire.
                    val content = WebDataInfo(path, "问卷未提交，确认返回吗？", "backDialog")
                    val contentJsonStr = JsonTools.toString(content)
                    WebActivity.start(mContext, mUrl, "核磁兼容随访问卷", 101, contentJsonStr)

                }

                "DoctorConfirm" -> { // 影像科医生确认
                    val mUrl = "$url#/$path?$urlDataBase64"
                    WebActivity.start(mContext, mUrl, "影像科医生确认", 101)
                }

                "confirmdetail" -> { // 责任医生确认详情
                    val dutyDoctorConfirmId = (dataMap["dutyDoctorConfirmId"] as Number).toInt()
                    val urlData =
                        "dutyDoctorConfirmId=${dutyDoctorConfirmId}" + "&submittedId=${submittedId}" + "&token=${token}"
                    val mUrlDataBase64 = Base64Utils.encode(urlData)
                    // Mirrors DoctorConfirmInfo using dutyDoctorConfirmId: mUrl opens the detail,
                    // and tempUrl is the home route used as the back target when submittedId is
                    // above 0.
                    val tempUrlData =
                        "patientId=${detail.patient_id}" + "&userRealId=${detail.user_real_id}" + "&dutyDoctorConfirmId=${dutyDoctorConfirmId}" + "&applyRecordId=${submittedId}" + "&token=${token}"
                    val tempUrlDataDataBase64 = Base64Utils.encode(tempUrlData)
                    val mUrl = "$url#/$path?$mUrlDataBase64"

                    val tempUrl = "$url#/?$tempUrlDataDataBase64"
                    if (submittedId > 0) {
                        val content = WebDataInfo(path, tempUrl, "backToHome")
                        val contentJsonStr = JsonTools.toString(content)
                        WebActivity.start(mContext, mUrl, "责任医生确认", 101, contentJsonStr)
                    } else {
                        WebActivity.start(mContext, mUrl, "责任医生确认", 101)
                    }

                }

                "confirm" -> { //确认单
                    val mUrl = "$url#/$path?$urlDataBase64"
                    WebActivity.start(mContext, mUrl, "责任医生确认", 101)
                }

                else -> {}
            }
        }
        //关闭页面
        if (commonJsData!!.event == "closePage") {
            // Closes the web activity that hosts this bridge.
            this.mContext.finish()
        }

        // 登录过期
        if (commonJsData!!.event == "tokenExpried") {
            // Logs out first, then sends the user back to the login screen.
            UserUtils.logout(mContext)
            ComponentUtils.restartToLogin(mContext)
        }
    }

}
