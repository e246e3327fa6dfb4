/*
 * Privacy settings screen with two entries. One starts PermissionManagementActivity directly; the
 * other opens PrivacyProtocolActivity through ComponentUtils.openActivityOnLogin.
 */
package com.torvitor.gardaza.component.person.setting

import android.content.Intent
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.inquiry.submit.PrivacyProtocolActivity
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.view.CommonEditBarNewLayout

class PrivateSettingActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_private_setting
    }

    override fun build() {
        setTitle("隐私")
        findViewById<CommonEditBarNewLayout>(R.id.mPermission).setOnClickListener {
            startActivity(Intent(this, PermissionManagementActivity::class.java))
        }
        findViewById<CommonEditBarNewLayout>(R.id.mPrivatePolicy).setOnClickListener {
            // Goes through openActivityOnLogin, unlike the permission entry above, which starts
            // its activity with a plain Intent.
            ComponentUtils.openActivityOnLogin(context,PrivacyProtocolActivity::class.java)
        }
    }
}
