/*
 * Offers two buttons that trigger Bluetooth actions on the shared PinsBLE instance and only log
 * their outcome. One runs ipgSelfDiagnosis over PPMBLE through callbacks. The other calls
 * s507_connectT902 inside a coroutine and logs what it returns.
 */
package com.torvitor.compontent.demo

import android.widget.TextView
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.compontent.base.BasePinsBLEActivity
import com.torvitor.pins_android_log.log.PinsLog
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.R
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.ipgSelfDiagnosis
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.s507_connectT902
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TestActivity: BasePinsBLEActivity() {
    val pinsBle = PinsBLE.shared

    override fun build() {
        findViewById<TextView>(R.id.detectionTest).setOnClickListener{
            // The ipgConnectSuccess callback is empty; only the final callback logs the result,
            // adding the error code when error is not null.
            pinsBle.ipgSelfDiagnosis(PatientProgrammerCommuType.PPMBLE,ipgConnectSuccess = {

            }) { _, result ,error->
                if (error == null){
                    PinsLog.log("DiagnosisResult:${JsonTools.toString(result)}\n")
                }else{
                    PinsLog.log("DiagnosisResult:${JsonTools.toString(result)}\n${error?.errorCode.toString()}")
                }
            }
        }

        findViewById<TextView>(R.id.safeAuthory).setOnClickListener{
            // s507_connectT902 is called inside a coroutine, so the click handler returns at once
            // and the result is logged once the call completes.
            GlobalScope.launch {
                val result = pinsBle.s507_connectT902(true)
                PinsLogger.logInfo("result:${result}")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pins_blue_test
    }
}
