/*
 * Shows whether the app may post notifications, and opens the system app-details screen when the
 * row is tapped. The status is recomputed in onResume, so the label updates when the user comes
 * back from system settings. When isAndroid13() is true it checks the POST_NOTIFICATIONS runtime
 * permission; otherwise it asks NotificationManagerCompat whether notifications are enabled.
 */
package com.torvitor.gardaza.component.person.setting

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat

import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.utils.isAndroid13

class NoticeSettingActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_notice_setting
    }

    override fun build() {
        title = "消息通知设置"

        findViewById<ConstraintLayout>(R.id.mNotice).setOnClickListener { toAppInfo() }
    }

    private fun toAppInfo() {
        val intent = Intent()
        // The app-details settings action together with a package URI for this app opens the
        // settings page for this app.
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()

        initNotice()
    }

    private fun initNotice() {
        // Both branches give the same two states: "去打开" in blue when notifications are off, and
        // "已同意" in grey when they are allowed.
        if (isAndroid13()) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                findViewById<TextView>(R.id.mAgreeTv).text = "去打开"
                findViewById<TextView>(R.id.mAgreeTv).setTextColor(Color.parseColor("#3072F6"))
            } else {
                findViewById<TextView>(R.id.mAgreeTv).text = "已同意"
                findViewById<TextView>(R.id.mAgreeTv).setTextColor(Color.parseColor("#626466"))
            }
        } else {
            // On this branch the app's notification-enabled state alone decides the label.
            val isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled()
            if (isOpened) {
                findViewById<TextView>(R.id.mAgreeTv).text = "已同意"
                findViewById<TextView>(R.id.mAgreeTv).setTextColor(Color.parseColor("#626466"))
            } else {
                findViewById<TextView>(R.id.mAgreeTv).text = "去打开"
                findViewById<TextView>(R.id.mAgreeTv).setTextColor(Color.parseColor("#3072F6"))
            }
        }

    }
}
