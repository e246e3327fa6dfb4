package com.torvitor.gardaza.component.device

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.business.TelemetryDataBean
import com.torvitor.utils.JsonTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.torvitor.brasavel.bluetooth.CommandService
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel

/** J33: the IPG check's records and its start. */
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

    /** A stored check of the pulser is listed with its score under the pulser's records and opens its details. */
    @Test
    fun storedCheckIsListedAndOpens() {
        val user = Devices.login("13800000014")
        val check = TelemetryDataBean().apply {
            serial = "G1060001"; tele_model = 29; tele_parser = Devices.REPORT_103; user_id = user
        }
        Devices.post("pins-soft-api/v1/device/addTelemetryData", JsonTools.toString(check), user)
        val intent = Intent(RuntimeEnvironment.getApplication(), DetectionRecordActivity::class.java).putExtra("serial", "G1060001")
        val records = Robolectric.buildActivity(DetectionRecordActivity::class.java, intent).setup().get()
        val list = records.findViewById<RecyclerView>(R.id.recyclerview)
        Devices.waitFor("the check is listed") { list.adapter!!.itemCount == 1 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        assertEquals(true, Devices.texts(list).contains("90"))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(records).nextStartedActivity
        assertEquals(DetectionResultDetailActivity::class.java.name, detail.component!!.className)
        val screen = Robolectric.buildActivity(DetectionResultDetailActivity::class.java, detail).setup().get()
        assertEquals(true, Devices.texts(screen).contains("G1060001"))
    }

    /** With the controller bound, start reaches the implant through it: the controller gets the sign-in and the handshake. */
    @Test
    fun startHandshakesThroughTheBoundController() {
        Devices.login("13800000018")
        Devices.grantAll()
        val device = PinsBleDeviceStandIn("11:22:33:44:55:88", PinsDeviceModel().apply { ipgTypeCode = 12 })
        device.install()
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name)
        val screen = Robolectric.buildActivity(DetectionMainActivity::class.java).setup().get()
        Devices.settle(200)
        screen.findViewById<View>(R.id.button_start).performClick()
        Devices.waitFor("the handshake", 20_000, {
            "; the device got " + device.model.received.map { it.toHex() } + ", bar " + screen.findViewById<View>(R.id.progressbar).visibility +
                ", toast " + ShadowToast.getTextOfLatestToast() + ", dialog " + ShadowDialog.getLatestDialog()?.let { Devices.texts(it.window!!.decorView) } +
                ", service " + (CommandService.instance != null)
        }) {
            device.model.received.any { it.isNotEmpty() && it[0] == 0x20.toByte() }
        }
        assertTrue(device.model.received.first().contentEquals(PinsDeviceModel.PASSWORD))
    }

    /** Without a bound controller the check asks for one and starts nothing. */
    @Test
    fun startWithoutBoundControllerAsksToBind() {
        Devices.login("13800000017")
        SpTools.remove("KEY_PROGRAMER_MAC")
        val screen = Robolectric.buildActivity(DetectionMainActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.button_start).performClick()
        assertEquals("请选绑定患者控制器", ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.progressbar).visibility)
        assertNull(shadowOf(screen).nextStartedActivity)
        // ButterKnife re-opens its click guard from the main looper; later tests need it open.
        Devices.settle(20)
    }
}
