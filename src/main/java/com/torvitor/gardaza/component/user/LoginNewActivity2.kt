/*
 * Runs the login screen, which offers three ways in: one-tap verification of the device's phone
 * number through PhoneNumberAuthHelper, WeChat authorization, or the manual LoginVerifyActivity.
 * Every entry first checks the agreement flag haveSelect. On the phone path, the permission check
 * leads to VerifyPhoneDialog, which collects the number and calls getVerifyToken.
 * mTokenResultListener then hands the token to getResultWithToken, which logs in with login4. The
 * WeChat path obtains a unionid and tries loginOnWeixin. If the server does not accept it, the
 * same phone dialog is shown and mUnionId rides along on the token login. After a login, toJump
 * routes to nextIntent when one was supplied; otherwise the screen just finishes.
 */
package com.torvitor.gardaza.component.user

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.MainApplication
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.device.DetectionMainActivity
import com.torvitor.gardaza.component.home.HomeFragment
import com.torvitor.gardaza.component.inquiry.submit.InternetProtocolActivity
import com.torvitor.gardaza.component.inquiry.submit.PrivacyProtocolActivity
import com.torvitor.gardaza.component.person.patientCard.PatientCardInfoActivity
import com.torvitor.gardaza.component.remoteProgram.RemoteOldProgramMainNewActivity
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.SensorData
import com.torvitor.gardaza.support.http.common.HttpResponse as CommonHttpResponse
import com.torvitor.gardaza.support.http.common.ResponseConsumer
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.support.listerner.CommonCallback
import com.torvitor.gardaza.support.listerner.WeixinListener
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UriUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.hideSoftKeyboard
import com.torvitor.gardaza.utils.toast
import com.torvitor.gardaza.view.dialog.VerifyPhoneDialog
import com.torvitor.gardaza.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.lang.ref.WeakReference

/**
 * The routed Bundle reaches the bundle field through the generated injector, which onCreate
 * triggers with ARouter inject.
 */
@Route(path = "/gardaZa/loginActivity")
class LoginNewActivity2 : BaseActivity() {

    /**
     * Assigned in sdkInit, which initView calls before the screen can take taps; reading it before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var mPhoneNumberAuthHelper: PhoneNumberAuthHelper

    /**
     * The same listener is passed to getInstance and re-attached with setAuthListener before every
     * getVerifyToken call, so each verification reports here.
     */
    lateinit var mTokenResultListener: TokenResultListener

    /**
     * Held so the token callbacks can dismiss whichever dialog the phone or WeChat path showed
     * last.
     */
    var verifyPhoneDialog: VerifyPhoneDialog? = null
    /**
     * Destination to open after login, read from the P_NEXT_INTENT extra; when it is null, a
     * successful login only finishes this screen.
     */
    var nextIntent: Intent? = null
    /**
     * Created on first use and reused by every later showLoadingDialog call.
     */
    public var mProgressDialog: ProgressDialog? = null
    /**
     * Stays empty until WeChat authorization succeeds. A non-empty value is sent as unionid with
     * the token login and passed to LoginVerifyActivity.
     */
    var mUnionId = ""
    /**
     * When true, the current user is logged out and the app restarts at login; see initView.
     */
    var pins_token_patient = false
    /**
     * Controls whether the WeChat button is shown; the result depends only on whether the WeChat
     * app is installed.
     */
    private fun isWeixinAvilible(context: Context): Boolean {
        val api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER")
        return api.isWXAppInstalled

    }

    @JvmField
    var bundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initView, because initView reads bundle, which this call fills.
        ARouter.getInstance().inject(this)
        initView()
    }


    private fun initView() {
        // The intent extra wins; the routed bundle is consulted only when the extra is absent or
        // false.
        pins_token_patient = intent.getBooleanExtra("pins_token_patient",false)
        if (!pins_token_patient) {
            pins_token_patient = bundle?.getBoolean("pins_token_patient", false) ?: false
        }
        if (pins_token_patient){
            UserUtils.logout(context)
            ComponentUtils.restartToLogin(this)
        }
        // Static weak reference that lets the companion finish() close this screen without keeping
        // it alive.
        mActivityRef = WeakReference(this)
        hideToolbar()
        nextIntent = intent.getParcelableExtra(P_NEXT_INTENT)
        val isWeixinAvilible: Boolean = isWeixinAvilible(this)
        if (!isWeixinAvilible) {
            findViewById<Button>(R.id.weixinLoginBt).visibility = View.GONE
        }


        // haveSelect starts false on each new instance, so this normally shows the unchecked box.
        if (haveSelect) {
            findViewById<ImageView>(R.id.mAgreeBt).setBackgroundResource(R.drawable.icon_toggle_check_box_select)
        } else {
            findViewById<ImageView>(R.id.mAgreeBt).setBackgroundResource(R.drawable.icon_toggle_check_box)
        }
        if (!isWeixinAvilible(this)) {
            findViewById<Button>(R.id.weixinLoginBt).visibility = View.GONE
        }
        initClickListener()
        sdkInit()
        findViewById<TextView>(R.id.tv_othernum).run {
            // Underlines the alternate-number link so it reads as a link.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }
        findViewById<TextView>(R.id.tv_othernum).setOnClickListener {
            if (!haveSelect) {
                toShowToast()
                return@setOnClickListener
            }
            // Skips one-tap verification and hands the unionid and the pending destination to the
            // manual login screen.
            LoginVerifyActivity.startActivity(this, mUnionId, nextIntent)
        }
        findViewById<ImageView>(R.id.mAgreeBt).setOnClickListener {
            selectCheck()
        }
        findViewById<TextView>(R.id.foo1Tv).setOnClickListener {
            selectCheck()
        }
        hideSoftKeyboard(this)

        initBaseUrlHelper()
    }

    /**
     * Flips the agreement flag and redraws the box; both the box and its label text call this.
     */
    private fun selectCheck() {
        haveSelect = !haveSelect
        if (haveSelect) {
            findViewById<ImageView>(R.id.mAgreeBt).setBackgroundResource(R.drawable.icon_toggle_check_box_select)
        } else {
            findViewById<ImageView>(R.id.mAgreeBt).setBackgroundResource(R.drawable.icon_toggle_check_box)
        }
    }

    private fun initClickListener() {
        findViewById<ImageView>(R.id.cancelImg).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.phoneLoginBt).setOnClickListener {

            // 动态申请读手机状态权限
            val permissionUtils = PermissionUtils()
            // The callback receives whether the phone permission was granted; on denial nothing
            // happens.
            permissionUtils.setListener({
                if (it) {
                    if (!haveSelect) {
                        toShowToast()
                        return@setListener
                    }
                    // The dialog returns the entered number. It becomes phone, used as
                    // user_telephone in login4 and in the failure report, and is saved under
                    // KEY_LOGIN_NAME.
                    verifyPhoneDialog = VerifyPhoneDialog(this) {
                        phone = it
                        SpTools.saveProp("KEY_LOGIN_NAME", phone)
                        showLoadingDialog("正在进行本机号码校验")
                        mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener)
                        // Gives verification a 5000 ms timeout; the outcome arrives on
                        // mTokenResultListener, not as a return value.
                        mPhoneNumberAuthHelper.getVerifyToken(5000)
                    }
                    verifyPhoneDialog?.show()
                }
            })
            // Starts the permission request; the listener set above runs once the result is known.
            permissionUtils.checkPermission(this, permissionUtils.PHONE)
        }
        findViewById<Button>(R.id.weixinLoginBt).setOnClickListener {
            if (!haveSelect) {
                toShowToast()
                return@setOnClickListener
            }
            weixinLogin()
        }
        findViewById<TextView>(R.id.foo2Tv).setOnClickListener {
            startActivity(Intent(this, InternetProtocolActivity::class.java))
        }
        findViewById<TextView>(R.id.foo4Tv).setOnClickListener {
            startActivity(Intent(this, PrivacyProtocolActivity::class.java))
        }
    }

    /**
     * Shown whenever a login action is attempted before the agreement box is ticked.
     */
    fun toShowToast() {
        UiUtils.showToast(context, "请阅读并勾选页面下方协议")
    }

    private fun weixinLogin() {
        // The outcome arrives on one of three callbacks; only onComplete continues, storing the
        // unionid and logging in with it.
        WXEntryActivity.loginWtihWechat(this, object : WeixinListener {
            override fun onComplete(unionid: String) {
                showToast("微信授权成功")
                mUnionId = unionid
                loginOnWeixin()
            }

            override fun onError(throwable: Throwable) {
                showToast("微信登录失败，您可能没有安装微信")
                LogUtils.reportLog(throwable)
            }

            override fun onCancel() {
                showToast("微信授权失败")
            }
        })
    }

    /**
     * Tries to log in by unionid alone. On success the user is logged in. Otherwise the phone
     * dialog starts token verification, and because mUnionId is now set, getResultWithToken sends
     * it with the phone login.
     */
    private fun loginOnWeixin() {
        val map = newParam().addParam("unionid", mUnionId)
        sendRequset({ RetrofitTools.createApi(ApiService::class.java).loginOnWeixin(header(), map) }, object : ResponseConsumer<PatientDetail>(
            context
        ) {
            override fun consume(response: CommonHttpResponse<PatientDetail>) {
                if (response.success) {
                    showToast("登录成功")
                    UserUtils.onLogin(context, response.data)
                    if (nextIntent != null) {
                        // The detail is fetched only when there is a destination; toJump runs once
                        // it is stored.
                        UserUtils.loadUserDetail(context as Activity, response.data!!.user_id) { detail ->
                            UserUtils.putUserDetail(detail)
                            toJump(detail)
                        }
                    }
                    finish()
                } else {
                    verifyPhoneDialog = VerifyPhoneDialog(context) {
                        phone = it
                        SpTools.saveProp("KEY_LOGIN_NAME", phone)
                        showLoadingDialog("正在进行本机号码校验")
                        mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener)
                        mPhoneNumberAuthHelper.getVerifyToken(5000)
                    }
                    verifyPhoneDialog?.show()
                }
            }
        })
    }


    /**
     * Chooses where to go from nextIntent's target class. For example, when it targets
     * DetectionMainActivity, a detail with user_real_id 0 opens the card-application flow, and any
     * other id opens the remote check. PatientCardInfoActivity always gets the card flow. Any
     * other target is started unchanged.
     */
    fun toJump(detail: PatientDetail) {
        // Notifies the statically registered listener with an empty string before routing.
        mListener?.callback("")
        val className = nextIntent?.component?.className
        when {
            className == RemoteOldProgramMainNewActivity::class.java.name -> {
                if (detail.user_real_id == 0) {
                    UriUtils.startAppliedCardActivity(context, this, UserUtils.isLogin(), detail.user_real_id, detail.applyed_card_status)
                } else {
                    RemoteModuleUtils.toRemoteModule(context)
                }
            }
            className == PatientCardInfoActivity::class.java.name -> {
                UriUtils.startAppliedCardActivity(context, this, UserUtils.isLogin(), detail.user_real_id, detail.applyed_card_status)
            }
            className == DetectionMainActivity::class.java.name -> {
                if (detail.user_real_id == 0) {
                    UriUtils.startAppliedCardActivity(context, this, UserUtils.isLogin(), detail.user_real_id, detail.applyed_card_status)
                } else {
                    RemoteModuleUtils.toRemoteIpgCheck(context)
                }
            }
            else -> {
                startActivity(nextIntent)
            }
        }
    }

    /**
     * Agreement flag; the phone, WeChat and alternate-number actions each refuse to proceed while
     * it is false.
     */
    var haveSelect = false
    /**
     * Last number entered in VerifyPhoneDialog; empty until the dialog returns one.
     */
    var phone = ""
    fun sdkInit() {
        mTokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(s: String) {
                var ret: TokenRet = TokenRet.fromJson(s)
                // Only a result whose code matches this value proceeds to login; any other code on
                // this callback just hides the loading dialog.
                if ("600000" == ret.code) {
                    getResultWithToken(ret.token)
                }
                hideLoadingDialog()
            }

            override fun onTokenFailed(s: String) {
                toast(this@LoginNewActivity2, "本机号码校验失败")
                hideLoadingDialog()
                // Reports the entered number together with the raw failure payload.
                SensorData.SensorValidationTelToke(this@LoginNewActivity2.phone, s)

                verifyPhoneDialog?.dismiss()
                // Falls back to the manual login screen with the same unionid and destination.
                LoginVerifyActivity.startActivity(this@LoginNewActivity2, mUnionId, nextIntent)

            }
        }

        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this@LoginNewActivity2, mTokenResultListener)
        // Pre-warms verification with a 5000 ms timeout; both outcomes are ignored.
        mPhoneNumberAuthHelper.accelerateVerify(5000, object : PreLoginResultListener {
            override fun onTokenSuccess(vendor: String) {
            }

            override fun onTokenFailed(vendor: String, errorMsg: String) {
            }
        })

        val mAuthSecret = "AUTH_SDK_SECRET_PLACEHOLDER"
        mPhoneNumberAuthHelper.setAuthSDKInfo(mAuthSecret)

    }


    /**
     * 用本机号码校验得到的 token 登录
     */
    fun getResultWithToken(token: String) {
        // Builds and sends the request on the UI thread, since the token callback invokes this
        // method.
        runOnUiThread {
            // Pairs the verification token with the number the user typed.
            val map = newParam().addParam("access_token", token).addParam("user_telephone", phone)
            if (mUnionId != "") {
                map.addParam("unionid", mUnionId)
            }
            ant.run(apiService.login4(map), object : Callback<PatientDetail>() {
                override fun onSuccess(response: PatientDetail) {
                    showToast("登录成功")
                    UserUtils.onLogin(context, response)

                    // Copies the first-login marker into HomeFragment's static field for the home
                    // screen to read.
                    if (response.first_login == 1)
                        HomeFragment.first_login = 1

                    if (nextIntent != null) {
                        // With a destination, the detail is loaded and stored, and the screen
                        // closes only after routing; without one, it closes at once.
                        UserUtils.loadUserDetail(context as Activity, response.user_id) { detail ->
                            UserUtils.putUserDetail(detail)
                            SystemClock.sleep(200)
                            verifyPhoneDialog?.dismiss()
                            toJump(detail)
                            finish()
                        }
                    } else {
                        verifyPhoneDialog?.dismiss()
                        finish()
                    }
                }

                // A server-side rejection is treated like a verification failure and sends the
                // user to the manual login screen.
                override fun onAppError(response: HttpResponse<PatientDetail>?): Boolean {
                    toast(this@LoginNewActivity2, "本机号码校验失败")
                    verifyPhoneDialog?.dismiss()
                    LoginVerifyActivity.startActivity(this@LoginNewActivity2, mUnionId, nextIntent)
                    return true
                }
            })
        }
    }

    /**
     * Updates the message on every call and keeps the dialog non-cancelable, so it closes only
     * through hideLoadingDialog.
     */
    fun showLoadingDialog(hint: String) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }
        mProgressDialog!!.setMessage(hint)
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.show()
    }

    /**
     * 隐藏loading的dialog
     */
    fun hideLoadingDialog() {
        // Safe to call before any dialog exists, for example from the token callbacks.
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
    }

    /**
     * Active only when the app's REMOTESETTING meta-data equals "mult"; any failure reading it
     * yields "", which skips everything. The cached choice selects the base URL, with any unknown
     * or absent value mapping to test. Retrofit is then re-initialized so requests use that URL.
     */
    private fun initBaseUrlHelper() {
        val utils = RemoteSettingUtils()
        val key = try {
            MainApplication.INSTANCE.packageManager.getApplicationInfo(MainApplication.INSTANCE.packageName, PackageManager.GET_META_DATA).metaData.getString("REMOTESETTING")
        } catch (e: Exception) {
            ""
        }
        if (key == "mult") {
            when (SpTools.getString("REMOTESETTING_CACHE")) {
                "online" -> {
                    utils.switchBaseUrl("online")
                }
                "dev" -> {
                    utils.switchBaseUrl("dev")
                }
                "test" -> {
                    utils.switchBaseUrl("test")
                }
                else -> {
                    utils.switchBaseUrl("test")
                }
            }
            RetrofitTools.init(RemoteSettingUtils.getMainUrl())

            //修改域名
            findViewById<ImageView>(R.id.iv_btm).setOnClickListener {
                if (RemoteSettingUtils.getEnvironment() == Environment.DevEnvironment) {
                    val showDialog = AlertDialog.showDialog(this, "当前是的dev环境,请选择要切换的环境")
                    showDialog.setOkLabel("online")
                    showDialog.setOnOkShowCancelListener {
                        utils.switchBaseUrl("online")
                        // Persisting the choice lets the next launch restore it through the cache
                        // lookup above; re-initializing Retrofit applies it immediately.
                        SpTools.saveProp("REMOTESETTING_CACHE", "online")
                        RetrofitTools.init(RemoteSettingUtils.getMainUrl())
                        true
                    }
                    showDialog.setCancelBtnLabel("test")
                    showDialog.setOnCancelListener(View.OnClickListener { v ->
                        utils.switchBaseUrl("test")
                        SpTools.saveProp("REMOTESETTING_CACHE", "test")
                        RetrofitTools.init(RemoteSettingUtils.getMainUrl())
                    })
                } else if (RemoteSettingUtils.getEnvironment() == Environment.TestEnvironment) {
                    val showDialog = AlertDialog.showDialog(this, "当前是的test环境,请选择要切换的环境")
                    showDialog.setOkLabel("online")
                    showDialog.setOnOkShowCancelListener {
                        utils.switchBaseUrl("online")
                        SpTools.saveProp("REMOTESETTING_CACHE", "online")
                        RetrofitTools.init(RemoteSettingUtils.getMainUrl())
                        true
                    }
                    showDialog.setCancelBtnLabel("dev")
                    showDialog.setOnCancelListener(View.OnClickListener { v ->
                        utils.switchBaseUrl("dev")
                        SpTools.saveProp("REMOTESETTING_CACHE", "dev")
                        RetrofitTools.init(RemoteSettingUtils.getMainUrl())
                    })
                } else {
                    val showDialog = AlertDialog.showDialog(this, "当前是的online环境,请选择要切换的环境")
                    showDialog.setOkLabel("dev")
                    showDialog.setOnOkShowCancelListener {
                        utils.switchBaseUrl("dev")
                        SpTools.saveProp("REMOTESETTING_CACHE", "dev")
                        RetrofitTools.init(RemoteSettingUtils.getMainUrl())
                        true
                    }
                    showDialog.setCancelBtnLabel("test")
                    showDialog.setOnCancelListener(View.OnClickListener { v ->
                        utils.switchBaseUrl("test")
                        SpTools.saveProp("REMOTESETTING_CACHE", "test")
                        RetrofitTools.init(RemoteSettingUtils.getMainUrl())
                    })
                }
            }
        }
    }

    /**
     * Nothing to build; all setup happens in initView.
     */
    override fun build() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_new2
    }

    companion object {


        /**
         * Extra key under which callers pass the post-login destination Intent.
         */
        const val P_NEXT_INTENT = "P_NEXT_INTENT"
        private var mActivityRef: WeakReference<LoginNewActivity2>? = null

        /**
         * Finishes the live login screen if there is one; a no-op once it has been collected or
         * never created.
         */
        fun finish() {
            mActivityRef?.get()?.finish()
        }


        /**
         * Static, so it outlives any single screen; toJump invokes it on each successful routed
         * login.
         */
        var mListener: CommonCallback<String>? = null

        fun setImListener(mListenerIm: CommonCallback<String>) {
            this.mListener = mListenerIm
        }



    }

}
