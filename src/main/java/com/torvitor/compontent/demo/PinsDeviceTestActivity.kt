/*
 * Shows whether a controller is bound and runs a repeated device check over Bluetooth. On each
 * resume, checkBind reloads bindData and toggles the bound and unbound panels, and either panel
 * opens the binding screen. The start button launches a background coroutine that connects if
 * needed, runs startCheck five times, disconnects, and toasts the success count.
 */
package com.torvitor.compontent.demo

import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.compontent.BindControllerFinalActivity
import com.torvitor.compontent.base.BasePinsBLEActivity
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.R
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.connect
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.startCheck
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PatientProgrammerService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PinsDeviceTestActivity : BasePinsBLEActivity() {


    private val pinsBLE = PinsBLE.shared
    /**
     * Refreshed in checkBind on each resume; startCheck reads its deviceId to decide whether a
     * connection can be made.
     */
    var bindData: PinsBLEBindDevice? = null
    override fun build() {
        findViewById<Toolbar>(R.id.activity_base_toolbar).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.mNoBindCl)
            .setOnClickListener {
                toBindView()
            }

        findViewById<ConstraintLayout>(R.id.mBindCl)
            .setOnClickListener {
                toBindView()
            }

        findViewById<TextView>(R.id.button_start)
            .setOnClickListener {
                startCheck()
            }

    }

    /**
     * Runs on Dispatchers.Default because it blocks with sleeps and waits on the connection, so
     * only the final toast goes back to the UI thread.
     */
    private fun startCheck() {

        GlobalScope.launch(Dispatchers.Default) {
            var telemetryResult: PinsBLEResult<Any, PinsBLEError>? = null
            // A connection is attempted only when the patient programmer is not already connected;
            // a null patientProgrammer counts as not connected.
            if (pinsBLE.patientProgrammer?.hasBeenConnected != true) {
                // Without a bound deviceId or a shared bindDevice, no connect call is made and
                // telemetryResult stays null, so the check below logs and stops.
                if (bindData?.deviceId != null && PinsBLE.shared.bindDevice != null) {
                    telemetryResult =
                        pinsBLE.connect(
                            setOf(PinsBLEConnectOption.FIRST_TELEMETRY),
                            PinsBLECommandOperatorType.telemetry,
                            PatientProgrammerCommuType.PPMBLE,
                            20000L,
                        )
                }
                // A failed or skipped connection logs the error as JSON and ends the coroutine
                // before any check runs.
                if (telemetryResult?.isSuccess != true) {
                    PinsLogger.logInfo(
                        JsonTools.toString(telemetryResult?.error)
                    )
                    return@launch
                }
            }
            SystemClock.sleep(500)
            var successTotal = 0
            // Runs five checks one second apart after a half-second pause, so a run takes at least
            // 5.5 seconds; for example, three successful results give a count of 3.
            for (index in 0 until 5) {
                SystemClock.sleep(1000)
                val pinsBLEResult = pinsBLE.startCheck()
                if (pinsBLEResult.isSuccess) {
                    successTotal += 1
                }
            }
            // Disconnects after the loop whatever the count, including when the connection already
            // existed before the button was pressed.
            pinsBLE.disconnectController()
            // The toast must be shown from the main thread, since this block runs on a background
            // dispatcher.
            runOnUiThread {
                Toast.makeText(context, "成功次数：" + successTotal, Toast.LENGTH_SHORT).show()
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pins_blue_device_test
    }

    override fun onResume() {
        super.onResume()
        checkBind()
    }


    private fun toBindView() {
        val intent = Intent(this, BindControllerFinalActivity::class.java)
        startActivity(intent)
    }


    /**
     * A null bind device shows the unbound panel; otherwise the bound panel shows the device type
     * and its deviceId.
     */
    private fun checkBind() {
        bindData = PatientProgrammerService().getBindDevice()
        if (bindData == null) {
            findViewById<ConstraintLayout>(R.id.mNoBindCl).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.mBindCl).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.mNoBindCl).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.mBindCl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mControllerTv).text = bindData?.type.toString()

            findViewById<TextView>(R.id.mBlueAddress).text = bindData?.deviceId

        }
    }
}
