package com.torvitor.gardaza.component.lifeClock

import android.app.Activity
import android.content.Intent
import android.view.View
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.component.ipgUpdate.IPGUpdateDetectionActivity
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.component.remoteDataECG.business.ProductDetailBean
import com.torvitor.utils.JsonTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel

/** The implant's life clock, from the pulser's life-clock button through the check to its result. */
@RunWith(RobolectricTestRunner::class)
class LifeClockTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }

    private fun texts(screen: Activity) = Devices.texts(screen).replace('\n', '|')

    /** A G106R implant behind the bound controller; the life-clock check opened from the pulser's page, as its button does. */
    private fun check(device: PinsBleDeviceStandIn): IPGLifeClockCheckActivity {
        Devices.grantAll()
        device.install()
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name)
        val pulser = JsonTools.toString(ProductDetailBean("", "G106R", "脉冲发生器", "GPR0658188", true))
        val hub = Robolectric.buildActivity(PlusDetailActivity::class.java,
            Intent(app, PlusDetailActivity::class.java).putExtra("PLUS_DETAIL", pulser)).setup().get()
        Devices.waitFor("the offers show") { hub.findViewById<View>(R.id.mStartBt_update_life_clock).isShown }
        hub.findViewById<View>(R.id.mStartBt_update_life_clock).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.torvitor.base_common.R.id.btn_ok).performClick()
        val entry = shadowOf(hub).nextStartedActivity
        val next = shadowOf(Robolectric.buildActivity(IPGUpdateDetectionActivity::class.java, entry).setup().get()).nextStartedActivity
        return Robolectric.buildActivity(IPGLifeClockCheckActivity::class.java, next).setup().get()
    }

    /** For a threshold the server lists, the check reads the implant's clock, extends it by the added years and shows the result. */
    @Test
    fun listedThresholdIsExtendedAndTheResultShows() {
        val phone = "13800000401"
        Devices.login(phone) // the seeded release lists 3650 days and adds 10 years
        val device = PinsBleDeviceStandIn("11:22:33:44:55:40", PinsDeviceModel().apply { ipgTypeCode = 22 })
        val result = Devices.parserService {
            val screen = check(device)
            var started: Intent? = null
            Devices.waitFor("the result", 30_000, { "; data " + screen.intent.getStringExtra("IPG_UPDATE_DATA") + "; the device got " + device.model.received.map { it.toHex() } + ", shown " + texts(screen) }) {
                started = started ?: shadowOf(screen).nextStartedActivity
                started != null
            }
            started!!
        }
        assertEquals(IPGLifeClockResultActivity::class.java.name, result.component!!.className)
        assertEquals(3650 + 10 * 365, device.model.lifeThreshold)
        val screen = Robolectric.buildActivity(IPGLifeClockResultActivity::class.java, result).setup().get()
        screen.findViewById<View>(R.id.mBackDetailBt).performClick()
        assertEquals(PlusDetailActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        Devices.settle(20)
    }

    /** A threshold the server does not list is left as it is, and the check shows the failure. */
    @Test
    fun unlistedThresholdIsLeft() {
        Devices.login("13800000402")
        val device = PinsBleDeviceStandIn("11:22:33:44:55:41", PinsDeviceModel().apply { ipgTypeCode = 22; lifeThreshold = 1825 })
        Devices.parserService {
            val screen = check(device)
            Devices.waitFor("the failure", 30_000, { "; the device got " + device.model.received.map { it.toHex() } + ", shown " + texts(screen) }) {
                Devices.texts(screen).contains("脉冲发生器信息获取失败")
            }
            Devices.settle(300)
            assertNull(shadowOf(screen).nextStartedActivity)
        }
        assertEquals(1825, device.model.lifeThreshold)
        Devices.settle(20)
    }
}
