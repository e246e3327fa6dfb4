package com.torvitor.gardaza.component.user

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Account
import com.torvitor.gardaza.component.person.patient.PatientInfoActivity
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Signing in with an SMS code, from the login screen that a login-gated entry opens. */
@RunWith(RobolectricTestRunner::class)
class SmsLoginTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Account.backend()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /** The login screen as ComponentUtils.openActivityOnLogin starts it, with the agreement ticked. */
    private fun loginScreen(agree: Boolean = true): LoginNewActivity2 {
        Account.clicksOpen()
        val intent = Intent(app, LoginNewActivity2::class.java)
            .putExtra("P_NEXT_INTENT", Intent(app, PatientInfoActivity::class.java))
        val login = Robolectric.buildActivity(LoginNewActivity2::class.java, intent).setup().get()
        if (agree) login.findViewById<android.view.View>(R.id.mAgreeBt).performClick()
        return login
    }

    private fun started(from: Activity): Activity {
        val next = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
    }

    private fun type(activity: Activity, id: Int, text: String) {
        val field = activity.findViewById<EditText>(id)
        field.requestFocus()
        field.setText(text)
    }

    @Test
    fun smsCodeSignsInAndOpensTheScreenThatAskedForIt() {
        val login = loginScreen()
        login.findViewById<android.view.View>(R.id.tv_othernum).performClick()
        val verify = started(login) as LoginVerifyActivity
        type(verify, R.id.telephone, "13800880011")
        verify.findViewById<android.view.View>(R.id.tv_vertify).performClick()
        Account.waitFor("the code is sent") { BackendStandin.store().smsCode("13800880011") != null }
        type(verify, R.id.password, BackendStandin.store().smsCode("13800880011"))
        verify.findViewById<android.view.View>(R.id.button).performClick()
        Account.waitFor("both login screens close") { verify.isFinishing && login.isFinishing }
        assertTrue(UserUtils.isLogin())
        assertEquals("13800880011", UserUtils.getUserDetail().user_telephone)
        assertEquals(PatientInfoActivity::class.java.name, shadowOf(verify).nextStartedActivity.component!!.className)
    }

    @Test
    fun noLoginWithoutTheAgreement() {
        val login = loginScreen(agree = false)
        login.findViewById<android.view.View>(R.id.tv_othernum).performClick()
        assertEquals("请阅读并勾选页面下方协议", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun oneKeyLoginFallsBackToSmsAndAWrongCodeIsRefused() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_PHONE_NUMBERS)
        val login = loginScreen()
        login.findViewById<android.view.View>(R.id.phoneLoginBt).performClick()
        Account.waitFor("the phone dialog") { login.verifyPhoneDialog?.isShowing == true }
        val dialog = login.verifyPhoneDialog!!
        dialog.findViewById<EditText>(R.id.phoneEt).setText("13800880012")
        dialog.findViewById<android.view.View>(R.id.verifyBt).performClick()
        Account.waitFor("the SMS screen") { shadowOf(login).peekNextStartedActivity() != null }
        val verify = started(login) as LoginVerifyActivity
        assertEquals("13800880012", verify.findViewById<EditText>(R.id.telephone).text.toString())
        verify.findViewById<android.view.View>(R.id.tv_vertify).performClick()
        Account.waitFor("the code is sent") { BackendStandin.store().smsCode("13800880012") != null }
        val wrong = if (BackendStandin.store().smsCode("13800880012") == "000000") "111111" else "000000"
        type(verify, R.id.password, wrong)
        verify.findViewById<android.view.View>(R.id.button).performClick()
        Account.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(verify.isFinishing)
        assertEquals(null, shadowOf(verify).nextStartedActivity)
    }
}
