/*
 * Shows the data-collection start screen, whose button opens ChargeCollectActivity.
 */
package com.torvitor.gardaza.component.remoteChargeLog

import android.content.Intent

import com.google.android.material.button.MaterialButton
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity

class ChargePrepareLastActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_charge_prepare_last
    }

    override fun build() {
        setTitle("数据采集")
        // This screen is not finished, so back from ChargeCollectActivity returns here.
        findViewById<MaterialButton>(R.id.mStartCheckBt).setOnClickListener {
            startActivity(Intent(this, ChargeCollectActivity::class.java))
        }
    }

}
