package com.torvitor.compontent.demo

import android.widget.TextView
import com.torvitor.compontent.base.BasePinsBLEActivity
import com.torvitor.pinsble.R
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.stopScan
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * The controller (R803) test screen: each entry runs one of the demo jobs against the bound
 * controller and logs what comes back.
 */
class R803TestActivity : BasePinsBLEActivity() {
    val pinsBLE = PinsBLE.shared

    /** The charge position the next charge-control entry sends, cycling 0..4. */
    private val charPos = Ref.IntRef()

    override fun build() {
        job(R.id.tv_connect_r803) { connectAndLog(this) }
        job(R.id.tv_connect) { ProgramTelemetryPlusJob().run() }
        job(R.id.tv_connect_state) { ChargeStatusTestJob().run() }
        job(R.id.tv_base_info) { basicInfoSequence() }
        job(R.id.tv_charge_pos) { chargeControlTest(this, charPos) }
        job(R.id.tv_charge_test) { ChargeControlJob(this).run() }
        job(R.id.tv_clock) { ObserveChargeJob(this).run() }
        job(R.id.tv_coil_calibration) { coilCalibration(this) }
        job(R.id.tv_stroke_tv) { setStrokeSequence() }
        job(R.id.tv_blue_safe_tv) { chargerSecuritySequence() }
        job(R.id.tv_reset_security) { securitySequence() }
        job(R.id.tv_reset_factory) { restoreFactorySetting(this) }
        job(R.id.tv_store_test) { storeTest(this) }
        job(R.id.tv_remote) { ChargeTestInfoJob().run() }
        job(R.id.tv_stop_search) { pinsBLE.stopScan() }
        job(R.id.tv_disconnect) { pinsBLE.disConnect(true) }
    }

    private fun job(id: Int, run: suspend () -> Unit) {
        findViewById<TextView>(id).setOnClickListener { GlobalScope.launch { run() } }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pins_blue_r803_test
    }
}
