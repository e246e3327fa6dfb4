package com.torvitor.gardaza.component.invite

import android.content.Intent
import android.net.Uri
import com.torvitor.gardaza.component.Account
import com.torvitor.gardaza.component.person.setting.SettingActivity
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The invitation page lists the friends the patient invited, masked. */
@RunWith(RobolectricTestRunner::class)
class InviteListTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Account.backend()
        }
    }

    @Test
    fun inviteesAreListedMasked() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880251")
        BackendStandin.store().addFor("13800880251", "invitee", """{"inviter": "${UserUtils.getUserId()}", "invitee_name": "张三丰",
            "invitee_account": "13900001234", "first_order_finished": 1, "createdate": "2026-12-01T00:00:00.000Z"}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityExplainActivity::class.java)
            .setData(Uri.parse("joinpins://invite?should_check_login=1"))
        val page = Robolectric.buildActivity(ActivityExplainActivity::class.java, intent).setup().get()
        Account.waitFor("the invitee") { "**丰" in Account.texts(page) }
        val shown = Account.texts(page)
        assertTrue(shown.toString(), "邀请好友1人" in shown && "139****1234" in shown)
    }
}
