/*
 * Shows an informed-consent web page and keeps the confirm button disabled until a three-second
 * countdown has run out and the consent checkbox is ticked. The timer callbacks and the checkbox
 * listener share the isFinish flag, and whichever of the two events happens last enables the
 * button. Clicking the button saves the consent flag, picks a dev, test or prod path from the
 * remote environment, opens a data-collection web page for the current user and closes this
 * screen.
 */
package com.torvitor.gardaza.component.evaluation

import android.os.CountDownTimer
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.WebActivity
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.LogUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

class EvaluateConsentActivity : BaseActivity(){

  /**
   * Set only by the timer's onFinish. The checkbox listener reads it, so ticking the box before
   * the countdown ends leaves the button disabled.
   */
  var isFinish = false

  private var countTime = 3
  /**
   * Each tick decrements countTime and rewrites the button label with the remaining count,
   * starting from the 3 set in build.
   */
  private val countDownTimer  = object : CountDownTimer(3* 1000L, 1000) {
    override fun onTick(millisUntilFinished: Long) {
      countTime --
      findViewById<TextView>(R.id.mConfirmBt).text= "进入页面($countTime)"
    }

    override fun onFinish() {
      isFinish = true
      // If the box was already ticked, the button becomes active here. Otherwise it stays disabled
      // until the checkbox listener enables it.
      if (findViewById<CheckBox>(R.id.mCheckBox).isChecked){
        findViewById<TextView>(R.id.mConfirmBt).setBackgroundResource(R.drawable.bg_blue2)
        findViewById<TextView>(R.id.mConfirmBt).text = ""
        findViewById<TextView>(R.id.mConfirmBt).isEnabled = true
      }else{
        findViewById<TextView>(R.id.mConfirmBt).text = "进入页面"
      }
    }
  }

  override fun build() {
    title = "智能评估"
    findViewById<TextView>(R.id.mConfirmBt).text = "进入页面($countTime)"
    // A returning user who consented before starts with the box ticked. This key string must stay
    // identical to the one saved in the click handler.
    val isProtocalTag = SpTools.getBoolean(" KEY_EVALUATE_INTRODUCE", false)
    findViewById<TextView>(R.id.mConfirmBt).isEnabled = false
    findViewById<CheckBox>(R.id.mCheckBox).isChecked = isProtocalTag
    findViewById<CheckBox>(R.id.mCheckBox).setOnCheckedChangeListener { button, isChecked ->
      if (isChecked){
        if (isFinish){
          findViewById<TextView>(R.id.mConfirmBt).setBackgroundResource(R.drawable.bg_blue2)
          findViewById<TextView>(R.id.mConfirmBt).isEnabled = true
          findViewById<TextView>(R.id.mConfirmBt).text = ""
        }else{
          findViewById<TextView>(R.id.mConfirmBt).isEnabled = false
        }
      }else{
        // Unticking after the countdown greys the button out again. Before the countdown ends
        // nothing changes, because the button is still disabled.
        if (isFinish){
          findViewById<TextView>(R.id.mConfirmBt).setBackgroundResource(R.drawable.rectangle_gray_bg)
          findViewById<TextView>(R.id.mConfirmBt).text = "进入页面"
          findViewById<TextView>(R.id.mConfirmBt).isEnabled = false
        }
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(button)
    }
    InitTime()
    findViewById<TextView>(R.id.mConfirmBt).setOnClickListener{
      SpTools.saveProp(" KEY_EVALUATE_INTRODUCE", true)
      // Any environment other than dev or test maps to the "prod" path segment.
      val env = when (RemoteSettingUtils.getEnvironment()) {
        Environment.DevEnvironment -> "dev"
        Environment.TestEnvironment -> "test"
        else -> "prod"
      }
      val url = "https://static-res.example/html/app_questionnare/parkinson_ai_patient_base_info/${env}/index.html?patient_id=${userId}"
      WebActivity.start(context,url,"基本信息采集")
      finish()
      SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }
  }

  private fun InitTime() {

    val webView = findViewById<WebView>(R.id.mWebView)
    val protocolUrl = "https://static-res.example/html/protocol/parkinson_ai_informed_consent.html"
    JSHookAop.loadUrl(webView, protocolUrl)
    webView.loadUrl(protocolUrl)
    countDownTimer.start()
    LogUtils.log("本地Url"+protocolUrl)

  }

  // 页面销毁时执行倒计时结束回调
  override fun onDestroy() {
    super.onDestroy()
    // onFinish is invoked directly after cancelling, so isFinish becomes true and its view updates
    // run even when the countdown was cut short.
    countDownTimer.cancel()
    countDownTimer.onFinish()
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_informed_consent
  }
}
