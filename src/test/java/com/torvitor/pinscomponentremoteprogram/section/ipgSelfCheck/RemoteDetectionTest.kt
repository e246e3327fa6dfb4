package com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.saveBindDevice
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.bluetooth.BluetoothAdapter
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter

/** J51: the IPG self-check and its records. */
@RunWith(RobolectricTestRunner::class)
class RemoteDetectionTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The records of the implant's checks that the backend holds are listed with their score. */
    @Test
    fun theImplantsCheckRecordsAreListed() {
        RemoteTestSupport.setUp()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.signIn(host, "13800000056")
        // a check uploaded earlier, in the form the check screen sends it
        RemoteTestSupport.post("pins-soft-api/v1/device/addTelemetryData",
            """{"serial":"G1080001","tele_model":36,"tele_createdate":"2026-12-14T10:00:00.000Z","tele_parser":"{\"score\":{\"parser\":87},\"notice\":{\"parser\":[\"电量充足\"]}}"}""",
            SpTools.getString("KEY_AUTHORIZATION"))
        RemoteModuleUtils.toRemoteSelfDiagnosisRecord(host, "G1080001")
        val records = Robolectric.buildActivity(RemoteDetectionRecordActivity::class.java, RemoteTestSupport.started()).setup().get()
        val rows = records.findViewById<RecyclerView>(R.id.recyclerview)
        RemoteTestSupport.await("records") { rows.adapter!!.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        assertEquals("87", rows.getChildAt(0).findViewById<TextView>(R.id.tv_score).text.toString())
    }

    /**
     * A bound controller out of reach: the check's scan times out, and the check shows the
     * guidance to bring the controller close rather than the failure screen.
     */
    @Test
    fun aControllerOutOfReachShowsTheGuidance() {
        RemoteTestSupport.setUp()
        Devices.grantAll()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        Shadow.extract<ShadowBluetoothAdapter>(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.signIn(host, "13800000057")
        // no controller link left by an earlier test (the library is one per process)
        kotlinx.coroutines.runBlocking { PinsBLE.shared.disconnectPatientProgrammer() }
        PinsBLE.shared.saveBindDevice("11:22:33:44:55:51", PinsBLEDeviceType.R803, "R80312345", "PINS-R803 R80312345")
        RemoteModuleUtils.toRemoteIpgCheck(host)
        val check = Robolectric.buildActivity(RemoteDetectionMainActivity::class.java, RemoteTestSupport.started()).setup().get()
        check.findViewById<View>(R.id.button_start).performClick()
        Devices.waitFor("the guidance", 60_000) {
            shadowOf(app).latestPopupWindow?.isShowing == true || shadowOf(check).peekNextStartedActivity() != null }
        assertNull(shadowOf(check).nextStartedActivity)
    }
}
