/*
 * Shows a consent screen whose detail text links to the service agreement and privacy policy
 * screens. Tapping agree runs three SDK initializers, saves an acceptance flag and replaces this
 * screen with MainActivity. Tapping disagree opens a dialog; the dialog's cancel action ends the
 * whole process.
 */
package com.torvitor.gardaza.component.home

import android.content.Intent
import android.graphics.Color
import android.os.Process
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.inquiry.submit.InternetProtocolActivity
import com.torvitor.gardaza.component.inquiry.submit.PrivacyProtocolActivity
import com.torvitor.gardaza.support.AliyunSdk
import com.torvitor.gardaza.support.SensorData
import com.torvitor.gardaza.support.im.NIMInitManager
import com.torvitor.gardaza.utils.ComponentUtils

class PrivatePolicyActivity: BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_private_policy

    override fun build() {
        setText()
        findViewById<Button>(R.id.btn_agree).setOnClickListener {
            // The three SDK init calls sit inside the agree handler, so they run only after the
            // user accepts and never when the screen merely opens.
            initSdk()
            // Persists the acceptance as the boolean true under the key SERVICE_AGREE.
            SpTools.saveProp("SERVICE_AGREE", true)
            openApp()
        }
        findViewById<Button>(R.id.btn_dissagree).setOnClickListener {
            AlertDialog.showDialog(
                this,
                "您需要同意相关政策条款方可使用本软件",
                { true }, true
            ).apply {
                setOkLabel("去同意")
                setCancelBtnLabel("不同意并退出")
                // The cancel button of this dialog kills the current process by its own pid, and
                // System.exit(0) follows as a second shutdown call.
                setOnCancelListener {
                    Process.killProcess(Process.myPid())
                    System.exit(0)
                }
            }
        }
    }

    private fun initSdk() {
        AliyunSdk.init(application)
        SensorData.initSensorData()
        NIMInitManager.initIM(application)
    }

    private fun openApp() {
        // finish() after starting MainActivity removes this screen from the back stack, so
        // pressing back from MainActivity does not return to the consent page.
        ComponentUtils.jumpActivity(this, MainActivity::class.java)
        finish()
    }

    private fun setText() {
        // The final text is the main_private string, then the service agreement link, then the
        // literal "和", then the privacy policy link, appended in that order.
        val ss = SpannableStringBuilder(getString(R.string.main_private))
        val span1 = SpannableString(
            getString(R.string.service_agreement)
        )
        // The click span covers the whole appended string, from 0 to span1.length, with flags 0,
        // so a tap anywhere on the service agreement text opens InternetProtocolActivity.
        span1.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@PrivatePolicyActivity, InternetProtocolActivity::class.java))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false //设置文字的下划线是否显示
            }
        }, 0, span1.length, 0)
        span1.setSpan(
            ForegroundColorSpan(Color.parseColor("#4F86F8")), 0, span1.length,
            0
        )
        ss.append(span1)
        ss.append("和")
        val span2 = SpannableString(
            getString(R.string.private_policy)
        )
        span2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@PrivatePolicyActivity, PrivacyProtocolActivity::class.java))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false //设置文字的下划线是否显示
            }
        }, 0, span2.length, 0)
        span2.setSpan(
            ForegroundColorSpan(Color.parseColor("#4F86F8")), 0, span2.length,
            0
        )
        ss.append(span2)
        // LinkMovementMethod is what passes touch events to the ClickableSpans; without it the two
        // links draw but do not respond to taps.
        findViewById<TextView>(R.id.tv_detail).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_detail).text = ss
        // A transparent highlight color hides the background flash that a TextView shows on a
        // tapped span.
        findViewById<TextView>(R.id.tv_detail).highlightColor = ContextCompat.getColor(applicationContext, R.color.C_transparent)
    }
}
