package com.torvitor.compontent

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.compontent.demo.PinsDeviceTestActivity
import com.torvitor.compontent.demo.TestActivity
import com.torvitor.compontent.telemetry.DetectionMainActivity
import com.torvitor.pinsble.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.content.pm.PackageManager
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PatientProgrammerService
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel

/** The BLE library's device-test screens open in the host, the check screen leads to the test screen, and the device test runs its checks. */
@RunWith(RobolectricTestRunner::class)
class DeviceTestScreensTest {
    @Test
    fun deviceTestScreensOpen() {
        val device = Robolectric.buildActivity(PinsDeviceTestActivity::class.java).setup().get()
        assertFalse(device.isFinishing)
        assertEquals(View.VISIBLE, device.findViewById<ConstraintLayout>(R.id.mNoBindCl).visibility)
        assertEquals(View.GONE, device.findViewById<ConstraintLayout>(R.id.mBindCl).visibility)

        val detection = Robolectric.buildActivity(DetectionMainActivity::class.java).setup().get()
        assertFalse(detection.isFinishing)
        detection.findViewById<View>(R.id.toTest).performClick()
        val next: Intent = shadowOf(detection).nextStartedActivity
        assertEquals(TestActivity::class.java.name, next.component?.className)

        val test = Robolectric.buildActivity(TestActivity::class.java, next).setup().get()
        assertFalse(test.isFinishing)
        assertNotNull(test.findViewById<View>(R.id.detectionTest))
    }

    /** With a controller bound as its bind screen saves it, start connects and runs the five checks on it. */
    @Test
    fun startRunsTheChecksOnTheBoundController() {
        Devices.grantAll()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val device = PinsBleDeviceStandIn.legacyController("11:22:33:44:55:43", PinsDeviceModel().apply { ipgTypeCode = 22 })
        device.install()
        PinsBLE.shared.patientProgrammer = null
        PatientProgrammerService().saveBind(device.address, PinsBLEDeviceType.R802, "", device.name)
        val screen = Robolectric.buildActivity(PinsDeviceTestActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.button_start).performClick()
        Devices.waitFor("the checks' count", 40_000, { " the device got " + device.model.received.size + " frames" }) {
            device.advertise()
            ShadowToast.getTextOfLatestToast() != null
        }
        assertEquals("成功次数：5", ShadowToast.getTextOfLatestToast())
    }

    /** The IPG check on the bound controller ends with the screen ready for another: no progress, the start label back. */
    @Test
    fun theCheckEndsReadyForAnother() {
        Devices.grantAll()
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val device = PinsBleDeviceStandIn.legacyController("11:22:33:44:55:44", PinsDeviceModel().apply { ipgTypeCode = 22 })
        device.install()
        PinsBLE.shared.patientProgrammer = null
        PatientProgrammerService().saveBind(device.address, PinsBLEDeviceType.R802, "", device.name)
        val screen = Robolectric.buildActivity(DetectionMainActivity::class.java).setup().get()
        val start = screen.findViewById<TextView>(R.id.button_start)
        start.performClick()
        assertEquals("正在检查", start.text)
        Devices.parserService { Devices.advertising(device) { Devices.waitFor("the check's end", 60_000) {
            screen.findViewById<View>(R.id.progress_bar).visibility == View.GONE
        } } }
        assertEquals("开始检测", start.text)
        PinsBLE.shared.disConnect(true) // the check keeps its links, as the app leaves them
        Devices.settle(1000)
    }

    /** A controller bound while the device test screen waits shows there, alone, on return. */
    @Test
    fun boundOnReturnShowsOnlyTheBoundPanel() {
        val screen = Robolectric.buildActivity(PinsDeviceTestActivity::class.java).setup()
        screen.pause()
        PatientProgrammerService().saveBind("11:22:33:44:55:43", PinsBLEDeviceType.R802, "", "R802")
        screen.resume()
        assertEquals(View.VISIBLE, screen.get().findViewById<ConstraintLayout>(R.id.mBindCl).visibility)
        assertEquals(View.GONE, screen.get().findViewById<ConstraintLayout>(R.id.mNoBindCl).visibility)
    }
}
