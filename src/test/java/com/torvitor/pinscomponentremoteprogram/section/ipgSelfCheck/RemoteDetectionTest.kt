package com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck

import android.app.Activity
import android.content.Intent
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.device.G106rsImplantStandIn
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel

/** The IPG self-check and its records. */
@RunWith(RobolectricTestRunner::class)
class RemoteDetectionTest {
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
     * The self-check from the check screen: with an R803 bound (speaking OK300 bales) and a G106RS implant
     * behind it, the charger opens the implant's own link, the implant's telemetry goes through
     * the parser service, the result shows the parser's score and notice, and the record is kept.
     */
    @Test
    fun theCheckReadsTheImplantThroughTheParser() {
        val app = RuntimeEnvironment.getApplication()
        val model = PinsDeviceModel().apply { agreement = PinsDeviceModel.Agreement.OK300; ipgTypeCode = 29 }
        val controller = PinsBleDeviceStandIn("11:22:33:44:55:51", model)
        RemoteTestSupport.setUp()
        Devices.grantAll()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        controller.install()
        G106rsImplantStandIn(model).install()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.signIn(host, "13800000058")
        PinsBLE.shared.patientProgrammer = null
        PinsBLE.shared.saveBindDevice(controller.address, PinsBLEDeviceType.R803, model.controllerSerial, controller.name)
        var result: Intent? = null
        Devices.parserService {
            RemoteModuleUtils.toRemoteIpgCheck(host)
            val check = Robolectric.buildActivity(RemoteDetectionMainActivity::class.java, RemoteTestSupport.started()).setup().get()
            check.findViewById<View>(R.id.button_start).performClick()
            Devices.waitFor("the check's result", 40_000, { Devices.texts(check) }) {
                controller.advertise()
                result = result ?: shadowOf(check).nextStartedActivity
                // with the record kept, the check drops the implant's link
                result != null && PinsBLE.shared.bluetoothIpg == null
            }
        }
        assertEquals(RemoteDetectionResultActivity::class.java.name, result!!.component!!.className)
        val shown = Devices.texts(Robolectric.buildActivity(RemoteDetectionResultActivity::class.java, result).setup().get())
        assertTrue(shown, shown.contains("90") && shown.contains("刺激未开启"))
        assertTrue(model.implantBluetoothOpen)
    }
}
