/*
 * Shows the account-cancellation screen, which has an agreement sentence with an appended link to
 * ProtocolAccountNoticeActivity, a back button and a cancel-account button. The cancel-account
 * button opens a confirmation dialog. Only the dialog's cancel-side button sends the delete
 * request, and only that request's success callback calls clickLogout. clickLogout exits the local
 * session and restarts at the login screen.
 */
package com.torvitor.gardaza.component.person.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.inquiry.submit.ProtocolAccountNoticeActivity
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.UserUtils

class LogoutAccountNumberActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_logout_account_number
    }

    override fun build() {
        title = "注销账号"

        // The base sentence comes first and the styled agreement text is appended after it, so
        // only the appended part is clickable and coloured.
        val ss = SpannableStringBuilder(getString(R.string.system_logout_account))

        val protCOS = SpannableString(getString(R.string.logout_account_agreement))
        protCOS.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(
                        this@LogoutAccountNumberActivity,
                        ProtocolAccountNoticeActivity::class.java
                    )
                )
            }

            // Keeps the default link styling from super and then turns the underline off.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, 0, protCOS.length, 0)
        protCOS.setSpan(
            ForegroundColorSpan(Color.parseColor("#4F86F8")),
            0,
            protCOS.length,
            0
        )
        ss.append(protCOS)

        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // colour hides the tap highlight.
        findViewById<TextView>(R.id.mTextAgreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.mTextAgreement).text = ss
        findViewById<TextView>(R.id.mTextAgreement).highlightColor = ContextCompat.getColor(
            applicationContext, R.color.C_transparent
        )

        findViewById<TextView>(R.id.mBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.mLogoutAccount).setOnClickListener {
            val alertDialog =
                AlertDialog.showDialog(context as Activity?, "注销后无法恢复，请谨慎操作")
            // The delete request is attached to the cancel listener. The cancel button carries the
            // confirm-cancellation label and the OK button carries the reconsider label, so
            // confirming deletion happens on the cancel side.
            alertDialog.setOnCancelListener(View.OnClickListener {
                // Both patient_id and user_id are sent the same stored KEY_USER_ID value.
                ant.run(
                    apiService.accountPatientDelete(
                        ParamMap()
                            .addParam("patient_id", SpTools.getString("KEY_USER_ID"))
                            .addParam("user_id", SpTools.getString("KEY_USER_ID"))
                    ),
                    object : Callback<Any>() {
                        override fun onSuccess(data: Any?) {
                            clickLogout()
                        }
                    }
                )
            })
            alertDialog.setOkLabel("我再想想")
            alertDialog.setCancelBtnLabel("确认注销")
            alertDialog.showCancelButton(true)
        }
    }

    /**
     * Calls UserUtils.userExitTag and then logout with the activity context, and then restarts at
     * the login screen. In this class it is reached only from the delete request's onSuccess.
     */
    fun clickLogout() {
        UserUtils.userExitTag(context as Activity?)
        UserUtils.logout(context as Activity?)
        ComponentUtils.restartToLogin(this)
    }
}
