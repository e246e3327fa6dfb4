package com.torvitor.gardaza.component.device

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.business.TelemetryDataBean
import com.torvitor.utils.JsonTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.gardaza.component.home.MainActivity
import com.torvitor.gardaza.component.home.business.RemoteKeyInfo
import com.torvitor.gardaza.component.remoteProgram.BindoldOldFailNewActivity
import com.torvitor.gardaza.utils.RemoteModuleUtils
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel

/** The IPG check's run, its failure and records. */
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

    /**
     * With the controller bound, start reads the implant's telemetry through it, has the parser service read
     * it into a report, uploads the check and shows its score; the detail opens from the result.
     */
    @Test
    fun checkReadsTheImplantAndShowsTheResult() {
        val user = Devices.login("13800000018")
        val result = runCheck(PinsBleDeviceStandIn("11:22:33:44:55:88", PinsDeviceModel().apply { ipgTypeCode = 17 }))
        assertEquals(DetectionResultActivity::class.java.name, result.component!!.className)
        val records = Devices.post("pins-soft-api/v1/device/getTelemetryDataList", """{"serial":"GKP0658188"}""", user)["data"].toString()
        assertTrue(records, records.contains(user))
        val screen = Robolectric.buildActivity(DetectionResultActivity::class.java, result).setup().get()
        assertTrue(Devices.texts(screen), Devices.texts(screen).contains("90\n") && Devices.texts(screen).contains("刺激未开启"))
        screen.findViewById<View>(R.id.button).performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(DetectionResultDetailActivity::class.java.name, detail.component!!.className)
        val details = Robolectric.buildActivity(DetectionResultDetailActivity::class.java, detail).setup().get()
        assertTrue(Devices.texts(details), Devices.texts(details).contains("GKP0658188"))
        Devices.settle(20)
    }

    /** A telemetry read that the implant refuses ends on the failure screen with the refusal; nothing is uploaded. */
    @Test
    fun refusedReadShowsTheFailure() {
        val user = Devices.login("13800000019")
        val device = PinsBleDeviceStandIn("11:22:33:44:55:89", PinsDeviceModel().apply { ipgTypeCode = 17; ipgSerial = 1 })
        device.model.failNextAnswers(0x84, 1)
        val failure = runCheck(device)
        assertEquals(BindoldOldFailNewActivity::class.java.name, failure.component!!.className)
        assertEquals(ProtocolEvent.MSG_RESPONSE_CODE_ERROR, failure.getSerializableExtra("P_ERROR_TYPEM"))
        val records = Devices.post("pins-soft-api/v1/device/getTelemetryDataList", """{"serial":"GKP0000001"}""", user)["data"]
        assertEquals("[]", records.toString())
        Devices.settle(20)
    }

    /** Binds the controller, opens the check as its callers do, starts it and returns the screen it opens. */
    private fun runCheck(device: PinsBleDeviceStandIn): Intent {
        Devices.grantAll()
        device.install()
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name)
        val app = RuntimeEnvironment.getApplication()
        return Devices.parserService {
            val screen = Robolectric.buildActivity(DetectionMainActivity::class.java, Intent(app, DetectionMainActivity::class.java)).setup().get()
            Devices.settle(200)
            screen.findViewById<View>(R.id.button_start).performClick()
            var started: Intent? = null
            Devices.waitFor("the check's end", 30_000, { "; the device got " + device.model.received.map { it.toHex() } }) {
                started = started ?: shadowOf(app).nextStartedActivity
                started != null
            }
            started!!
        }
    }

    /**
     * The server's choice of the legacy module, fetched when the home screen is made, is read when the app is
     * opened again; the pulser check is then the legacy one.
     */
    @Test
    fun legacyModuleChosenByTheServerIsTheCheckOfTheNextStart() {
        System.setProperty("backend.use_remote_module", "false")
        try {
            Devices.login("13800000016")
            Robolectric.buildActivity(MainActivity::class.java).setup()
            Devices.waitFor("the remote settings fetched") { SpTools.getString("ble_module_setting_Android").orEmpty().contains("false") }
            val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertFalse(RemoteKeyInfo.use_remote_module)
            RemoteModuleUtils.toRemoteIpgCheck(again)
            assertEquals(DetectionMainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        } finally {
            System.clearProperty("backend.use_remote_module")
            RemoteKeyInfo.use_remote_module = true
        }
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
