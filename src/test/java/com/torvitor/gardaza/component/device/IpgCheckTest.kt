package com.torvitor.gardaza.component.device

import android.view.View
import com.torvitor.base_common.utils.SpTools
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
private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }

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
        val user = Devices.login("13800000014")
        Devices.grantAll()
        val device = PinsBleDeviceStandIn("11:22:33:44:55:88", PinsDeviceModel().apply { ipgTypeCode = 29 })
        device.install()
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name)

        val screen = Robolectric.buildActivity(DetectionMainActivity::class.java).setup().get()
        Devices.settle(200)
        screen.findViewById<View>(R.id.button_start).performClick()
        Devices.waitFor("the check ends", 30_000, { "; the device got " + device.model.received.map { it.toHex() } }) {
            shadowOf(screen).peekNextStartedActivity() != null
        }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals("ended with " + next.extras?.get("P_ERROR_TYPEM"), DetectionResultActivity::class.java.name, next.component!!.className)
        val stored = Devices.post("pins-soft-api/v1/device/getTelemetryDataList", """{"user_id":"$user"}""", user)["data"].asJsonArray
        assertEquals(1, stored.size())
        assertTrue(device.model.received.size > 2)
    }
}
