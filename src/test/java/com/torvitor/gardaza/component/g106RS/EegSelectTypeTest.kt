package com.torvitor.gardaza.component.g106RS

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.component.g106RS.business.EegTypeData
import com.torvitor.utils.JsonTools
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

/** J37's choice: the backend's EEG schemes are offered; start asks for one, then opens the collection with it. */
@RunWith(RobolectricTestRunner::class)
class EegSelectTypeTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }
    }

    @Test
    fun chosenSchemeStartsTheCollection() {
        Devices.login("13800000019")
        val intent = Intent(RuntimeEnvironment.getApplication(), EegSelectTypeActivity::class.java).putExtra("isOk300", true)
        val screen = Robolectric.buildActivity(EegSelectTypeActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.mTypeRv)
        Devices.waitFor("the schemes show") { list.adapter!!.itemCount == 2 }

        screen.findViewById<View>(R.id.mStartBt).performClick()
        assertTrue(Devices.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("请选择采集方案。"))
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(null, shadowOf(screen).nextStartedActivity)

        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.mBodySelect).performClick()
        screen.findViewById<View>(R.id.mStartBt).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(EegDataCollectActivity::class.java.name, next.component!!.className)
        assertEquals("局部场电位", JsonTools.fromJson(next.getStringExtra("eeg_type"), EegTypeData::class.java).name)
        assertTrue(screen.isFinishing)
    }
}
