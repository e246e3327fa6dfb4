/*
 * Shows the first charge-log preparation screen, reusing the update-prepare-1 layout and the title
 * 准备事项. Tapping next opens ChargePrepare2Activity without finishing this screen, so back returns
 * here.
 */
package com.torvitor.gardaza.component.remoteChargeLog

import android.content.Intent
import com.google.android.material.button.MaterialButton
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity

/** 充电日志，准备事项 1
 */
class ChargePrepare1Activity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_update_prepare_1

    override fun build() {
        setTitle("准备事项")
        val next = findViewById<MaterialButton>(R.id.tv_next)
        next.setOnClickListener {
            startActivity(Intent(context, ChargePrepare2Activity::class.java))
        }
    }
}
