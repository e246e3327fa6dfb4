package com.torvitor.gardaza.component.remoteDataECG

import android.content.Intent
import android.view.View
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.component.ipgUpdate.IPGUpdateCheckActivity
import com.torvitor.gardaza.component.ipgUpdate.IPGUpdateDetectionActivity
import com.torvitor.gardaza.component.lifeClock.IPGLifeClockCheckActivity
import com.torvitor.gardaza.component.remoteDataECG.business.IPGUpdateBean
import com.torvitor.gardaza.component.remoteDataECG.business.ProductDetailBean
import com.torvitor.utils.JsonTools
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J39 and J40 entries: the pulser's update offers lead through the update entry to their checks. */
@RunWith(RobolectricTestRunner::class)
class PlusDetailTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }
    }

    private fun choose(button: Int, check: Class<*>): Intent {
        Devices.login("13800000016")
        val app = RuntimeEnvironment.getApplication()
        val pulser = JsonTools.toString(ProductDetailBean("", "G106R", "脉冲发生器", "G1060001", true))
        val hub = Robolectric.buildActivity(PlusDetailActivity::class.java,
            Intent(app, PlusDetailActivity::class.java).putExtra("PLUS_DETAIL", pulser)).setup().get()
        Devices.waitFor("the offers show") { hub.findViewById<View>(button).isShown }
        hub.findViewById<View>(button).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.torvitor.base_common.R.id.btn_ok).performClick()
        val entry = shadowOf(hub).nextStartedActivity
        assertEquals(IPGUpdateDetectionActivity::class.java.name, entry.component!!.className)
        val next = shadowOf(Robolectric.buildActivity(IPGUpdateDetectionActivity::class.java, entry).setup().get()).nextStartedActivity
        assertEquals(check.name, next.component!!.className)
        assertEquals("G1060001", next.getStringExtra("serial_id"))
        assertEquals("G106R", next.getStringExtra("DEVICE_MODE"))
        return next
    }

    @Test
    fun versionUpdateOpensTheUpdateCheck() {
        val next = choose(R.id.mStartBt_update, IPGUpdateCheckActivity::class.java)
        assertEquals("2.0.1", JsonTools.fromJson(next.getStringExtra("IPG_UPDATE_DATA"), IPGUpdateBean::class.java).version)
    }

    @Test
    fun lifeClockUpdateOpensTheLifeClockCheck() {
        choose(R.id.mStartBt_update_life_clock, IPGLifeClockCheckActivity::class.java)
    }

    /** The hub offers the ECG collection and its records only for a G114R, and the monitor upload only when the server enables it. */
    @Test
    fun sectionsFollowTheModel() {
        Devices.login("13800000034")
        val app = RuntimeEnvironment.getApplication()
        fun hub(model: String) = Robolectric.buildActivity(PlusDetailActivity::class.java, Intent(app, PlusDetailActivity::class.java)
            .putExtra("PLUS_DETAIL", JsonTools.toString(ProductDetailBean("", model, "脉冲发生器", "G1060034", true)))).setup().get()
            .also { Devices.settle(300) }
        val g106 = hub("G106R")
        assertEquals(false, g106.findViewById<View>(R.id.mStartBt).isShown || g106.findViewById<View>(R.id.mRecordBt).isShown)
        assertEquals(false, g106.findViewById<View>(R.id.mUploadIpgMonitor).isShown)
        val g114 = hub("G114R")
        assertEquals(true, g114.findViewById<View>(R.id.mStartBt).isShown && g114.findViewById<View>(R.id.mRecordBt).isShown)
    }
}
