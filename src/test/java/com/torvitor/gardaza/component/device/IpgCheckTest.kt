package com.torvitor.gardaza.component.device

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.view.View
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_log.log.LogUtils
import com.torvitor.gardaza.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel

/** J33: the IPG check reads the implant through the bound controller and stores the telemetry. */
@RunWith(RobolectricTestRunner::class)
class IpgCheckTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }
    }

    @Test
    fun checkStoresTelemetryAndShowsTheResult() {
        val app = RuntimeEnvironment.getApplication()
        LogUtils.init(app, "log")
        val user = Devices.login("13800000014")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val device = PinsBleDeviceStandIn("11:22:33:44:55:88", PinsDeviceModel())
        device.install()
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name)

        val screen = Robolectric.buildActivity(DetectionMainActivity::class.java).setup().get()
        Devices.settle(200)
        screen.findViewById<View>(R.id.button_start).performClick()
        Devices.waitFor("the check ends", 30_000) { shadowOf(screen).peekNextStartedActivity() != null }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals("ended with " + next.extras?.get("P_ERROR_TYPEM"), DetectionResultActivity::class.java.name, next.component!!.className)
        val stored = Devices.post("pins-soft-api/v1/device/getTelemetryDataList", """{"user_id":"$user"}""", user)["data"].asJsonArray
        assertEquals(1, stored.size())
        assertTrue(device.model.received.size > 2)
    }
}
