/*
 * Shows the last preparation screen before ECG data collection, where Next opens
 * ECGDataCollectActivity. Back, including the title arrow, asks for confirmation first. On OK, it
 * calls closePPM when the command service and its Bluetooth service both exist, then opens
 * PlusDetailActivity and finishes this screen.
 */
package com.torvitor.gardaza.component.remoteDataECG

import android.app.Activity
import android.content.Intent
import com.google.android.material.button.MaterialButton
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity

class ECGPrepareLastActivity:BaseActivity()  {
    override fun getLayoutId(): Int = R.layout.activity_ecg_prepare_last

    override fun build() {
        setTitle("数据采集")
        setTitleBack {
            onBackPressed()
        }
        findViewById<MaterialButton>(R.id.tv_next).setOnClickListener {
            startActivity(Intent(context,ECGDataCollectActivity::class.java))
        }
    }

    override fun onBackPressed() {
        // The default back handling is never called, so cancelling the dialog leaves this screen
        // open.
        val dialog = AlertDialog.showDialog(context as Activity,"确定返回吗？")
        dialog.showCancelButton(true)
        dialog.setOnOkShowCancelListener {
                if (CommandService.instance!=null&&CommandService.instance.bluetoothService!=null){
                    CommandService.instance.closePPM()
                }
                startActivity(Intent(context,PlusDetailActivity::class.java))
                finish()
                return@setOnOkShowCancelListener true
            }
    }
}
