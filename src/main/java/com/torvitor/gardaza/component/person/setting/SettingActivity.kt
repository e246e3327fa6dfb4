package com.torvitor.gardaza.component.person.setting

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.CommonEditBarNewLayout

/**
 * Settings, opened from the Profile tab: notification settings, privacy, and logout (shown only
 * when logged in).
 */
class SettingActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun build() {
        setTitle("设置")
        findViewById<CommonEditBarNewLayout>(R.id.mNoticeSetting).setOnClickListener {
            startActivity(Intent(this, NoticeSettingActivity::class.java))
        }
        findViewById<CommonEditBarNewLayout>(R.id.mPrivateSetting).setOnClickListener {
            startActivity(Intent(this, PrivateSettingActivity::class.java))
        }
        val logout = findViewById<TextView>(R.id.mLogout)
        logout.visibility = if (UserUtils.isLogin()) View.VISIBLE else View.GONE
        logout.setOnClickListener {
            AlertDialog.showDialog(this, "确定退出登录吗？", AlertDialog.OnOkListener {
                clickLogout()
                true
            }, true)
        }
    }

    /**
     * The same order as LogoutAccountNumberActivity: flag the exit, clear the session, then
     * restart at the login screen.
     */
    private fun clickLogout() {
        UserUtils.userExitTag(this)
        UserUtils.logout(this)
        ComponentUtils.restartToLogin(this)
    }
}
