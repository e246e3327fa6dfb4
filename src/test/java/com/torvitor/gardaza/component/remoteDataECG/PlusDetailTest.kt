package com.torvitor.gardaza.component.remoteDataECG

import android.content.Intent
import android.view.View
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.component.remoteDataECG.business.ProductDetailBean
import com.torvitor.utils.JsonTools
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The pulser hub shows the sections its model and the server allow (the firmware update and the life clock open their checks from it). */
@RunWith(RobolectricTestRunner::class)
class PlusDetailTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }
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
