/*
 * Shows the last preparation step with a single image, then picks the check screen from two stored
 * flags read through SpTools when the next button is pressed.
 */
package com.torvitor.gardaza.component.remoteChargeLog

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.g106RS.EegCheckActivity
import com.torvitor.gardaza.component.g106RS.MonitorDataReadCheckActivity
import com.torvitor.gardaza.utils.UiUtils

class ChargePrepare4Activity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_update_prepare_4
    }

    override fun build() {
        setTitle("准备事项")
        findViewById<TextView>(R.id.processTv).text = "4/4 请保持设备在手机2米范围之内"
        findViewById<ImageView>(R.id.mFourthImg).setImageResource(R.drawable.ic_update_prepare_4)
        findViewById<MaterialButton>(R.id.tv_next).setOnClickListener {
            // Taps that UiUtils.isFastClick() flags are ignored and start no screen.
            if (UiUtils.isFastClick()) return@setOnClickListener

            // The EEG flag is read first, so it wins when both flags are true; a missing flag
            // counts as false, and with both false ChargeCheckActivity opens.
            if(SpTools.getBoolean("KEY_IS_EEG_DATA", false)){
                startActivity(Intent(context, EegCheckActivity::class.java))
            }else if(SpTools.getBoolean("KEY_IS_MONITOR_DATA", false)){
                startActivity(Intent(context, MonitorDataReadCheckActivity::class.java))
            }else{
                startActivity(Intent(context, ChargeCheckActivity::class.java))
            }


        }
    }
}
