package com.torvitor.gardaza.component.g106RS

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.Devices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The EEG collection's choice: the backend's EEG schemes are offered, and start without one chosen asks for it. */
@RunWith(RobolectricTestRunner::class)
class EegSelectTypeTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }
    }

    /** Start with no scheme chosen asks for one and starts nothing (a chosen scheme starts it: EegCollectionTest). */
    @Test
    fun startWithoutASchemeAsksForOne() {
        Devices.login("13800000019")
        val intent = Intent(RuntimeEnvironment.getApplication(), EegSelectTypeActivity::class.java).putExtra("isOk300", true)
        val screen = Robolectric.buildActivity(EegSelectTypeActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.mTypeRv)
        Devices.waitFor("the schemes show") { list.adapter!!.itemCount == 2 }

        screen.findViewById<View>(R.id.mStartBt).performClick()
        assertTrue(Devices.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("请选择采集方案。"))
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }
}
