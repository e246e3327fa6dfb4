package com.torvitor.gardaza.component.remoteChargeLog

import android.content.Intent
import android.view.View
import android.widget.Button
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.component.remoteDataECG.ECGPrepareLastActivity
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.component.remoteDataECG.business.ProductDetailBean
import com.torvitor.utils.JsonTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel

/** The pulser hub and the device pre-check, on the BLE device stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChargeCheckTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val device = PinsBleDeviceStandIn("11:22:33:44:55:77", PinsDeviceModel())

    @Before
    fun phone() {
        Devices.login("13800000013")
        Devices.grantAll()
        device.install()
    }

    /** From the hub's ECG button, skipping the preparation, the check connects the bound controller and hands on to the ECG step. */
    @Test
    fun hubCheckConnectsTheBoundController() {
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name)
        val pulser = JsonTools.toString(ProductDetailBean("", "G106R", "脉冲发生器", "G1060001", true))
        val hub = Robolectric.buildActivity(PlusDetailActivity::class.java, Intent(app, PlusDetailActivity::class.java)
            .putExtra("PLUS_DETAIL", pulser)).setup().get()
        hub.findViewById<Button>(R.id.mStartBt).performClick()
        Devices.waitFor("the notes pop up") { shadowOf(app).latestPopupWindow?.isShowing == true }
        shadowOf(app).latestPopupWindow!!.contentView.findViewById<View>(R.id.mCanCelTv).performClick()
        val check = shadowOf(hub).nextStartedActivity
        assertEquals(ChargeCheckActivity::class.java.name, check.component!!.className)

        val screen = Robolectric.buildActivity(ChargeCheckActivity::class.java, check).setup().get()
        Devices.waitFor("the check hands on", 20_000) { shadowOf(screen).peekNextStartedActivity() != null }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ECGPrepareLastActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isOk300", false))
        assertTrue("the device got " + device.model.received.map { String(it, Charsets.ISO_8859_1) },
            device.model.received.any { it.contentEquals(PinsDeviceModel.PASSWORD) })
    }

    /** Without a bound controller the check stops at the binding step and tries no connection. */
    @Test
    fun unboundControllerStopsTheCheck() {
        SpTools.remove("KEY_PROGRAMER_MAC")
        val screen = Robolectric.buildActivity(ChargeCheckActivity::class.java).setup().get()
        Devices.waitFor("the failure shows") { Devices.texts(screen).contains("体外设备未绑定") }
        Devices.settle(500)
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        assertTrue(device.model.received.isEmpty())
    }
}
