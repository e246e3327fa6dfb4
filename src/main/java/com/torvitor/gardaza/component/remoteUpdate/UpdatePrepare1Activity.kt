/*
 * First pre-update screen: it sets its title, and its next button leads to UpdatePrepare3Activity.
 */
package com.torvitor.gardaza.component.remoteUpdate

import android.content.Intent
import com.google.android.material.button.MaterialButton
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity

class UpdatePrepare1Activity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_update_prepare_1
    }

    override fun build() {
        this.setTitle("更新前准备")

        // finish() is not called, so this screen stays on the back stack beneath the next one.
        findViewById<MaterialButton>(R.id.tv_next).setOnClickListener {
            startActivity(
                Intent(context, UpdatePrepare3Activity::class.java)
            )
        }

    }

}
