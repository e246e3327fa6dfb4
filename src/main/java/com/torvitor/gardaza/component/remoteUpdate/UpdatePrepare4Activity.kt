/*
 * Shows the pre-update title and binds a next button that opens UpdateSearchActivity.
 */
package com.torvitor.gardaza.component.remoteUpdate

import android.content.Intent

import com.google.android.material.button.MaterialButton
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.utils.UiUtils

class UpdatePrepare4Activity :BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_update_prepare_4
    }

    override fun build() {
        setTitle("更新前准备")
        findViewById<MaterialButton>(R.id.tv_next).setOnClickListener {
            // Ignores the tap when UiUtils.isFastClick() reports true, so rapid repeated taps are
            // filtered by that check.
            if (UiUtils.isFastClick()) return@setOnClickListener
            startActivity(Intent(context, UpdateSearchActivity::class.java))
        }
    }
}
