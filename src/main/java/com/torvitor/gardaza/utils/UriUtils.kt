/*
 * Routes in-app deep-link URIs to screens, dialogs, web pages and a WeChat mini program. There are
 * two entry points. parseUri accepts any scheme containing "joinpins" and returns nothing, while
 * parseMainUri accepts only the "native" scheme and reports whether it handled the authority. In
 * both, a "should_check_login=1" query parameter sends the launch through the login-gated path of
 * the openActivity extension when the user is logged out. The identity-card branches call
 * startAppliedCardActivity, which picks a page on a worker thread. That choice can block in
 * checkPatientCardValidityPeriod while sendPatientGiftListRequest turns a callback-based gift-list
 * request into a suspending result.
 */
package com.torvitor.gardaza.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.Base64Utils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.CommonPicAndTitleDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.buymedicine.ui.BuyMedicineMainActivity
import com.torvitor.gardaza.component.common.WebActivity
import com.torvitor.gardaza.component.coupon.CouponListActivity
import com.torvitor.gardaza.component.device.ControllerExplainListActivity
import com.torvitor.gardaza.component.device.DetectionMainActivity
import com.torvitor.gardaza.component.device.MyProductActivity
import com.torvitor.gardaza.component.diagnosis.DiagnosisDiarySupportFragment
import com.torvitor.gardaza.component.diagnosis.DiagnosisMainActivity
import com.torvitor.gardaza.component.discovery.ArticleDetailActivity
import com.torvitor.gardaza.component.evaluation.EvaluateRecordActivity
import com.torvitor.gardaza.component.home.LauncherActivity
import com.torvitor.gardaza.component.home.MainActivity
import com.torvitor.gardaza.component.home.dialog.QuestionVnsDialog
import com.torvitor.gardaza.component.home.dialog.QuestionnaireDialog
import com.torvitor.gardaza.component.inquiry.InquiryMainActivity
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity
import com.torvitor.gardaza.component.myGift.MyGiftListActivity
import com.torvitor.gardaza.component.myGift.business.MyGiftBean
import com.torvitor.gardaza.component.person.patientCard.PatientCardInfoActivity
import com.torvitor.gardaza.component.remoteProgram.RemoteOldProgramMainNewActivity
import com.torvitor.gardaza.component.user.LoginNewActivity2
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.view.MriDialog
import com.torvitor.gardaza.wxapi.WXEntryActivity
import com.torvitor.utils.JsonTools
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Stateless singleton: every value it uses comes from the URI, from UserUtils, or from strings
 * stored under SpTools keys.
 */
object UriUtils {
    /**
     * Returns silently for a null string, a URI without a scheme, or a scheme that does not
     * contain "joinpins" (both "joinpins" and "xjoinpins" pass). It then dispatches on the
     * authority, and an unknown authority does nothing. Any exception thrown while parsing
     * numbers, JSON or substrings is caught below and shown as an error toast.
     * needIntentAddNewTask uses setFlags, which replaces any flags already on the intent.
     */
    fun parseUri(context: Context?, uriString: String?,needIntentAddNewTask:Boolean = false) {
        if (uriString == null) return
        try {
            val uri = Uri.parse(uriString)
            if (uri.scheme == null) return
            if (!uri.scheme!!.contains("joinpins")) return

            // Only the exact value "1" combined with a logged-out user yields true.
            // "?should_check_login=1" for a logged-in user opens the page directly, and a
            // non-numeric value throws NumberFormatException, which ends in the toast.
            val check = uri.getQueryParameter("should_check_login")
            val shouldCheckLogin =
                check != null && check.toInt() == 1 && !UserUtils.isLogin()

            when (uri.authority) {

                "launcher" -> {
                    val intent: Intent = Intent(context, LauncherActivity::class.java)
                    if(needIntentAddNewTask) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // A null context launches nothing. openActivity adds FLAG_ACTIVITY_NEW_TASK on
                    // its own when the context is not an Activity, even if needIntentAddNewTask is
                    // false.
                    context?.openActivity(shouldCheckLogin, intent)
                }

                "page_to_my_gift" -> {
                    val intent1: Intent = Intent(context, MyGiftListActivity::class.java)
                    if(needIntentAddNewTask) intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.openActivity(shouldCheckLogin, intent1)
                }

                "browser" -> {
                    // The h5 value is expected to carry one wrapping character on each side, which
                    // the substring drops, so "[abc]" becomes "abc". A value shorter than two
                    // characters throws from substring and ends in the toast. A missing h5 opens
                    // nothing.
                    val h5Param = uri.getQueryParameter("h5")
                    if (h5Param != null) {
                        val url = h5Param.substring(1, h5Param.length - 1);
                        val intent2: Intent = Intent(context, WebActivity::class.java)
                        intent2.putExtra("P_URL", url)
                        // A missing title is stored as a null extra.
                        intent2.putExtra("P_TITLE", uri.getQueryParameter("title"))
                        if(needIntentAddNewTask){
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context?.openActivity(shouldCheckLogin, intent2)
                    }
                }

                "page_to_inquiry_doctor_list" -> {
                    val intent: Intent = Intent(context, InquiryMainActivity::class.java)
                    if(needIntentAddNewTask) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.openActivity(shouldCheckLogin, intent)
                }

                "page_to_doctor_hp" -> {
                    val intent: Intent = Intent(context, DoctorInfoNewActivity::class.java)
                    // Defaults to an empty string so that the isNotEmpty check below decides
                    // whether guide_type is attached.
                    val from_share_schedule_type =
                        uri.getQueryParameter("from_share_schedule_type") ?: ""
                    // Without doctor_id nothing opens. A non-numeric id throws in toInt and ends
                    // in the toast.
                    val doctorId = uri.getQueryParameter("doctor_id")
                    if (doctorId != null) {
                        intent.putExtra("doctorId", doctorId.toInt())
                        if (from_share_schedule_type.isNotEmpty()) {
                            intent.putExtra("guide_type", from_share_schedule_type)
                        }
                        if(needIntentAddNewTask) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context?.openActivity(shouldCheckLogin, intent)
                    }
                }

                "page_to_my_coupons" -> {
                    val intent3: Intent = Intent(context, CouponListActivity::class.java)
                    if(needIntentAddNewTask) intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.openActivity(shouldCheckLogin, intent3)
                }

                "page_to_article_detail" -> {
                    // This branch never reads needIntentAddNewTask, so any new-task flag comes
                    // only from openActivity when the context is not an Activity.
                    val id = uri.getQueryParameter("id")
                    if (id != null) {
                        val intent: Intent = Intent(context, ArticleDetailActivity::class.java)
                        intent.putExtra(ArticleDetailActivity.ACRTICLE_ID, id.toInt())
                        context?.openActivity(shouldCheckLogin, intent)
                    }
                }

                "present_pd_questionare_guide_alert" -> {
                    // The return leaves parseUri entirely, so a context that is not an
                    // AppCompatActivity shows no dialog and no toast.
                    if (context !is AppCompatActivity) return
                    val questionnaireDialog = QuestionnaireDialog()
                    questionnaireDialog.show(context.getSupportFragmentManager(), "")
                }

                "present_task_alert" -> {
                    // A missing parameter becomes null and hits the return below. A present but
                    // non-numeric one throws and ends in the toast. The parameter name "moudle"
                    // must match the link exactly.
                    val moudle = uri.getQueryParameter("moudle")?.toInt()
                    val taskId = uri.getQueryParameter("task_id")?.toInt()

                    if (context !is AppCompatActivity || moudle == null || taskId == null) return
                    val dialog = QuestionVnsDialog(moudle, taskId)
                    dialog.show(context.getSupportFragmentManager(), "")
                }

                "select_tab", "present_coupon_notice_page","present_doctor_notice"-> {
                    // These three authorities all open MainActivity with the whole original URI as
                    // intent data, so the receiving screen gets the authority and every query
                    // parameter.
                    val intent: Intent = Intent(context, MainActivity::class.java)
                    intent.setData(uri)
                    if(needIntentAddNewTask){
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context?.openActivity(shouldCheckLogin, intent)
                }

                "page_to_parkinson_ai_hp" -> {
                    val intent4: Intent = Intent(context, EvaluateRecordActivity::class.java)
                    if(needIntentAddNewTask) intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.openActivity(shouldCheckLogin, intent4)
                }

                "page_to_newyear_activity" -> {

                    // A logged-out user with the login check set is sent to MainActivity with the
                    // URI attached, through the login-gated path of openActivity. Otherwise the
                    // web page is built directly.
                    if (shouldCheckLogin) {
                        val intent: Intent = Intent(context, MainActivity::class.java)
                        intent.setData(uri)
                        if(needIntentAddNewTask){
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context?.openActivity(shouldCheckLogin, intent)
                    }else{
                        val patient_id = UserUtils.getUserId()
                        // The stored authorization string becomes the token parameter of the page
                        // URL below.
                        val authorization = SpTools.getString("KEY_AUTHORIZATION")
                        val activity_id = uri.getQueryParameter("activity_id") ?: ""

                        val environment = RemoteSettingUtils.getEnvironment()
                        // Dev maps to "dev", Test to "test", and any other environment to "pro".
                        // The result selects the folder under the page prefix.
                        var environmentType = "pro"
                        if (environment == Environment.DevEnvironment) {
                            environmentType = "dev"
                        } else if (environment == Environment.TestEnvironment) {
                            environmentType = "test"
                        }
                        var prefixHTML = ""
                        var preUrl = "https://static.clinic.example/html/activity/newyear2024/${environmentType}/"

                        // A supplied h5 URL is used as-is only when its scheme and authority equal
                        // those of preUrl. A URL on any other host falls back to index.html under
                        // the environment folder, and so does a missing h5.
                        var h5Param = uri.getQueryParameter("h5")
                        if (h5Param != null) {
                            val url = h5Param.substring(1, h5Param.length - 1);
                            val targetUri = Uri.parse(url)
                            val baseUri = Uri.parse(preUrl)
                            prefixHTML = if (targetUri.scheme == baseUri.scheme && targetUri.authority == baseUri.authority) {
                                url
                            } else {
                                "${preUrl}index.html"
                            }
                        }else{
                            prefixHTML = "${preUrl}index.html"
                        }
                        // Parameters go after "#/?" in the fragment. A missing activity_id yields
                        // "activity_id=&activity_type=103&...", still passed through.
                        var suffixParam = "activity_id=${activity_id}&activity_type=103&patient_id=${patient_id}&token=${authorization}"
                        var url = "${prefixHTML}#/?${suffixParam}"
                        // context!! throws for a null context, and that exception is caught below
                        // and shown as the toast.
                        WebActivity.start(context!!, url,"康途新年送新礼",104)

                    }

                }

                "applet" -> {
                    // The param query value is JSON. Each field must be a JSON string, because the
                    // casts fail on numbers and the exception ends in the toast. For example,
                    // {"userName":"u","path":"p","miniprogramType":"2"} gives type 2, and an
                    // absent miniprogramType gives 0.
                    val param = uri.getQueryParameter("param")
                    var userName = ""
                    var path = ""
                    var miniProgramType = 0
                    if(param != null){
                        var jSONObject = JSONObject.parseObject(param)
                        userName = if (jSONObject.get("userName") != null) jSONObject.get("userName") as String else ""
                        path = if (jSONObject.get("path") != null) jSONObject.get("path") as String else ""
                        miniProgramType = (if (jSONObject.get("miniprogramType") != null) jSONObject.get("miniprogramType") as String else "0").toInt()
                    }
                    // Without a userName, from a missing param or field, the mini program is not
                    // opened.
                    if (userName.isEmpty()) return
                    WXEntryActivity.toWxMiniProgram(context, userName, path, miniProgramType)
                }

                "page_to_medicine_detail" -> { //商品详情页
                    val intent = Intent(context, BuyMedicineMainActivity::class.java)
                    // A missing medicine_id opens nothing, and a non-numeric one throws and ends
                    // in the toast.
                    val id = uri.getQueryParameter("medicine_id")
                    if (id != null) {
                        intent.putExtra("medicine_id", id.toInt())
                        if(needIntentAddNewTask) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context?.openActivity(shouldCheckLogin, intent)
                    }
                }
            }
        } catch (e: Exception) {
            // Catches every Exception raised inside the branches, including NumberFormatException,
            // index errors from substring, ClassCastException and JSON parse errors.
            UiUtils.showToast(context, "url参数配置不正确")
        }
    }

    /**
     * needLogin hands the intent to ComponentUtils.openActivityOnLogin unchanged. Otherwise it
     * starts the activity directly, after adding FLAG_ACTIVITY_NEW_TASK for non-Activity contexts,
     * which Android requires when starting an activity outside an Activity. addFlags keeps any
     * flags set earlier.
     */
    fun Context.openActivity(needLogin : Boolean,intent: Intent) {
        if (needLogin) {
            ComponentUtils.openActivityOnLogin(this,intent)
        } else {
            if (this !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            this.startActivity(intent)
        }
    }

    /**
     * 解析URL并跳转
     */
    fun parseMainUri(context: Context, activity: Activity, uriString: String?,needIntentAddNewTask:Boolean = false): Boolean {
        // Returns true once a known authority is matched, even when that branch then shows or
        // opens nothing. It returns false for a null string, a scheme other than exactly "native",
        // an unknown authority, or an exception, in which case a toast is shown first.
        if (uriString == null) return false
        try {
            val uri = Uri.parse(uriString)

            if (uri.scheme != "native") return false

            // Same rule as in parseUri: only "1" with a logged-out user enables the login gate,
            // and a non-numeric value goes to the toast and a false result.
            val check = uri.getQueryParameter("should_check_login")
            val shouldCheckLogin =
                check != null && check.toInt() == 1 && !UserUtils.isLogin()



            when (uri.authority) {
                "browser" -> {
                    val h5Param = uri.getQueryParameter("h5")
                    // Uses the same unwrapping of h5 as parseUri. A missing h5 still returns true.
                    if (h5Param != null) {
                        val url = h5Param.substring(1, h5Param.length - 1);
                        val intent2: Intent = Intent(context, WebActivity::class.java)
                        intent2.putExtra("P_URL", url)
                        intent2.putExtra("P_TITLE", uri.getQueryParameter("title"))
                        if(needIntentAddNewTask) intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context?.openActivity(shouldCheckLogin, intent2)
                    }
                    return true
                }

                "page_to_applied_card_hp" -> {
                    val token = UserUtils.getUserDetail()
                    // Without cached user detail the card-info screen opens through the login
                    // gate. Otherwise the card page is chosen from the user's real id and card
                    // status.
                    if (token == null) {
                        ComponentUtils.openActivityOnLogin(context, PatientCardInfoActivity::class.java)
                    } else {
                        startAppliedCardActivity(
                            context,
                            activity,
                            UserUtils.isLogin(),
                            token.user_real_id,
                            token.applyed_card_status
                        )
                    }
                    return true
                }

                "page_to_ipg_check" -> {
                    val permissionUtils = PermissionUtils()
                    // The listener acts only when permission is granted. A logged-in user goes to
                    // the remote check, and anyone else to the login-gated detection screen.
                    permissionUtils.setListener { it ->
                        if (it){
                            if (UserUtils.isLogin()) {
                                RemoteModuleUtils.toRemoteIpgCheck(context)
                            } else {
                                ComponentUtils.openActivityOnLogin(context,DetectionMainActivity::class.java)
                            }
                        }
                    }
                    // The cast throws ClassCastException for a context that is not a
                    // FragmentActivity. The exception is caught below, so the method shows the
                    // toast and returns false.
                    permissionUtils.checkPermission(context as FragmentActivity,permissionUtils.LOCATION)
                    return true
                }

                "page_to_self_diagnostic_category" -> {
                    ComponentUtils.openActivityOnLogin(context, DiagnosisMainActivity::class.java)
                    return true
                }

                "page_to_dairy_category" -> {
                    ComponentUtils.openFragmentOnLogin(context, DiagnosisDiarySupportFragment::class.java)
                    return true
                }

                "show_mri_impedance_note_page" -> {
                    val userDetail = UserUtils.getUserDetail()
                    // Without user detail it only shows a toast, yet still reports the link as
                    // handled.
                    if (userDetail == null) {
                        UiUtils.showToast(context, R.string.user_info_unlogin)
                        return true
                    }

                    // Here Test maps to "test-login" rather than "test" as in the other branches.
                    var environmentType = "pro"
                    if (RemoteSettingUtils.getEnvironment() == Environment.DevEnvironment) {
                        environmentType = "dev"
                    } else if (RemoteSettingUtils.getEnvironment() == Environment.TestEnvironment) {
                        environmentType = "test-login"
                    }

                    val h5Param = "https://static.clinic-dev.example/html/mri/" + environmentType + "/index.html"

                    val patientId = userDetail.patient_id
                    val userRealId = userDetail.user_real_id

                    val dataId = uri.getQueryParameter("data_id")
                    // A missing data_id becomes 0, and a non-numeric one throws and leads to a
                    // false result.
                    val dataId_ = dataId?.toInt() ?: 0

                    // The whole query is Base64-encoded after "#/followup?". For example,
                    // patientId 5, userRealId 0 and no data_id give
                    // "patientId=5&userRealId=0&dutyDoctorConfirmId=0" before encoding.
                    val params =
                        "patientId=$patientId&userRealId=$userRealId&dutyDoctorConfirmId=$dataId_"
                    val encode = Base64Utils.encode(params)

                    val fullUrl =
                        h5Param + "#/followup?" + encode
                    val mriDialog = MriDialog(fullUrl)
                    // Other context types get no dialog, but the result is still true.
                    if (context is AppCompatActivity) {
                        mriDialog.show(context.supportFragmentManager, "")
                    }
                    return true
                }

                "show_scs_private_doctor_note_page" -> {
                    // The cast to BaseActivity throws for other contexts, which gives a toast and
                    // a false result. The lambda runs only when the dialog's button is used, so
                    // the environment and the stored user id are read at that moment.
                    val dataId = uri.getQueryParameter("data_id")?.toInt() ?: 0
                    CommonPicAndTitleDialog.showDialog(
                        context as BaseActivity,
                        "您有一份服务告知书需填写，请前往提交！",
                        "前往提交"
                    ) {

                        val environment = RemoteSettingUtils.getEnvironment()
                        var environmentType = "pro"
                        if (environment == Environment.DevEnvironment) {
                            environmentType = "dev"
                        } else if (environment == Environment.TestEnvironment) {
                            environmentType = "test"
                        }

                        val h5Param = "https://static.clinic.example/html/scs/" + environmentType + "/index.html#/?dataId=$dataId" + "&patientId=" + SpTools.getString(
                            "KEY_USER_ID")

                        WebActivity.start(
                            context,
                            h5Param,
                            "服务告知书",
                            102
                        )
                        return@showDialog true
                    }
                    return true
                }

                "page_to_product_guidance_video" -> {
                    // Unlike the neighbouring branches, this screen opens without any login gate.
                    ComponentUtils.openActivity(context, ControllerExplainListActivity::class.java)
                    return true
                }

                "page_to_my_product_list" -> {
                    ComponentUtils.openActivityOnLogin(context, MyProductActivity::class.java)
                    return true
                }

                "page_to_inquiry_doctor_list" -> {
                    val intent: Intent = Intent(context, InquiryMainActivity::class.java)
                    if(needIntentAddNewTask) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.openActivity(shouldCheckLogin, intent)
                    return true
                }

                "page_to_remote_control_hp" -> {
                    // A logged-in user whose user_real_id is 0 gets the card page. Any other
                    // logged-in user, including one with no cached detail, goes to the remote
                    // module. A logged-out user gets the login-gated old program screen. For
                    // example, logged in with user_real_id 7 leads to toRemoteModule.
                    if (UserUtils.isLogin()){
                        val userDetail = UserUtils.getUserDetail()
                        if (userDetail != null && userDetail.user_real_id == 0) {
                            startAppliedCardActivity(
                                context,
                                activity,
                                UserUtils.isLogin(),
                                userDetail.user_real_id,
                                userDetail.applyed_card_status
                            )
                        } else {
                            if (UserUtils.isLogin()) {
                                RemoteModuleUtils.toRemoteModule(context)
                            } else {
                                ComponentUtils.openActivityOnLogin(context,RemoteOldProgramMainNewActivity::class.java)
                            }
                        }
                    }else{
                        if (UserUtils.isLogin()) {
                            RemoteModuleUtils.toRemoteModule(context)
                        } else {
                            ComponentUtils.openActivityOnLogin(context,RemoteOldProgramMainNewActivity::class.java)
                        }
                    }
                    return true
                }

            }
        } catch (e: Exception) {
            UiUtils.showToast(context, "url参数配置不正确")
        }

        return false
    }

    /**
     * A logged-out caller goes to the login-gated card-info screen. A logged-in caller with no
     * cached detail gets a toast and the login screen. Otherwise a worker thread picks the page
     * path, because checkPatientCardValidityPeriod blocks on a network request. The thread then
     * posts to the UI thread to build the URL, log it and open it in WebActivity.
     */
    fun startAppliedCardActivity(
        context: Context?,
        activity: Activity,
        isLogin: Boolean,
        user_real_id: Int,
        applyed_card_status: Int
    ) {
        // These locals are written on the worker thread and read in the UI runnable, which is
        // posted only after they are assigned.
        var pathName: String = ""
        var titleName: String = ""
        var cardStatus: Int = applyed_card_status
        if (isLogin) {
            if (UserUtils.getUserDetail() == null) {
                UiUtils.showToast(context, R.string.user_info_unlogin)
                ComponentUtils.openActivity(context, LoginNewActivity2::class.java)
                return
            }
            Thread(Runnable {
                if (user_real_id == 0) {
                    // Status 101 gives "/submitSuccess". Status 102 gives "/myCard" when the
                    // validity check returns false and "/CardMail" when it returns true. Any other
                    // status gives "/applyOrRelation" with the shorter title.
                    when (applyed_card_status) {
                        101 -> {
                            pathName = "/submitSuccess"

                            titleName ="我的术后识别卡"
                        }

                        102 -> {
                            pathName = if (!checkPatientCardValidityPeriod(activity)){
                                "/myCard"
                            }else{
                                "/CardMail"
                            }
                            titleName ="我的术后识别卡"
                        }

                        else -> {
                            pathName = "/applyOrRelation"
                            titleName = "术后识别卡"
                        }
                    }
                } else {
                    // A non-zero user_real_id ignores the given status. For example, id 9 with
                    // status 101 still becomes cardStatus 102, with the same myCard/CardMail rule.
                    cardStatus = 102
                    pathName = if (!checkPatientCardValidityPeriod(activity)){
                        "/myCard"
                    }else{
                        "/CardMail"
                    }
                    titleName ="我的术后识别卡"
                }
                activity.runOnUiThread( java.lang.Runnable {
                    val relativeUrl = pathName
                    // The value stored under KEY_AUTHORIZATION is the one passed in the patientId
                    // position of the URL builder.
                    val patientId = SpTools.getString("KEY_AUTHORIZATION")
                    val user_id = SpTools.getString("KEY_USER_ID")
                    val urlStringPath =
                        AppliedCardUtils.getAppliedCardUrlString(relativeUrl, patientId, user_id, cardStatus)

                    // This map is used only for the log line below and is not sent anywhere.
                    val pram = ParamMap()
                        .addParam("patient_id", SpTools.getString("KEY_USER_ID"))
                        .addParam("card_status",cardStatus)
                        .addParam("url_path",urlStringPath)
                        .addParam("title",titleName)

                    LogStorePrinter.getInstance()
                        .putEvent("识别卡：${JsonTools.toString(pram)}", Log.DEBUG, "ApplyCard")

                    // A null context still logs the event, but no page opens.
                    if (context != null) {
                        WebActivity.start(context, urlStringPath, titleName, 105)
                    }
                })
            }).start();
        } else {
            ComponentUtils.openActivityOnLogin(context, PatientCardInfoActivity::class.java)
        }
    }

    /**
     * 检验患者卡有效状态
     */

    fun checkPatientCardValidityPeriod(activity: Activity): Boolean {
        // Returns true only when a gift with gift_id 18 was created less than 30 days ago.
        // runBlocking holds the calling thread until the request completes, and the shown caller
        // runs it on a worker thread for that reason.
        var isValid = false
        runBlocking {
            val giftList = UriUtils.sendPatientGiftListRequest(activity)

            // An empty list, which includes any failed request because the error handlers clear
            // the list, returns false.
            if (giftList.isEmpty()) {
                isValid = false
                return@runBlocking
            } else {
                // Keeps the latest createdate among gifts with gift_id 18. If there is none it
                // stays 0, the difference becomes the whole current epoch time, and the result is
                // false.
                var vndTime: Long = 0
                for (bean in giftList) {
                    if (bean.gift_id == 18 && vndTime < bean.createdate) {
                        vndTime = bean.createdate
                    }
                }

                val currentTime: Long = System.currentTimeMillis()
                // createdate is compared against currentTimeMillis, so both are treated as
                // milliseconds. For example, 10 days gives 864,000 s, under 2,592,000 s, so true;
                // 31 days gives 2,678,400 s, so false. A future createdate gives a negative
                // difference and true.
                val timeDiff: Long = currentTime - vndTime
                val distance: Double = timeDiff * 0.001
                // valid for 30 days, counted in seconds
                isValid = distance < 60.0 * 60 * 24 * 30
                return@runBlocking
            }
        }

        return isValid
    }

    /**
     * Suspends until the gift-list request finishes, asking for size 100 for the stored user id.
     * The coroutine resumes only from onComplete, so the caller waits until the callback reaches
     * it. Successful data is accumulated first, while either error path leaves the list empty.
     */
    suspend fun sendPatientGiftListRequest(activity: Activity): List<MyGiftBean> =
        suspendCancellableCoroutine { cont ->
            val giftList = mutableListOf<MyGiftBean>()

            val paramMap = ParamMap()
                .addParam("patient_id", SpTools.getString("KEY_USER_ID"))
                .addParam("size", 100)
            Ant.fly(
                activity,
                RetrofitTools.createApi(ApiService::class.java).getMyGiftList(paramMap),
                object :
                    Callback<List<MyGiftBean>?>() {
                    override fun onSuccess(data: List<MyGiftBean>?) {
                        // Null data adds nothing, so the caller receives an empty list.
                        if (data != null) {
                            giftList.addAll(data)
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // Resumes with whatever the list holds at that point, which is the fetched
                        // items or an empty list after an error.
                        cont.resume(giftList, null) // 将检查结果返回给协程的调用者
                    }

                    override fun onError(throwable: Throwable): Boolean {
                        // Clearing here makes a failed request look like an empty gift list to
                        // checkPatientCardValidityPeriod, and the default error handling still
                        // runs through super.
                        giftList.clear()
                        return super.onError(throwable)
                    }

                    override fun onAppError(bean: HttpResponse<List<MyGiftBean>?>): Boolean {
                        // An application-level error also empties the list. Unlike onError, it
                        // returns true without calling the default handling.
                        giftList.clear()
                        return true
                    }
                })
        }
}
