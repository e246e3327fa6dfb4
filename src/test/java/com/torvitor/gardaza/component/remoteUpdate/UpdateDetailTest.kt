package com.torvitor.gardaza.component.remoteUpdate

import android.content.Intent
import android.view.View
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.component.remoteDataECG.business.ProductDetailBean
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

/** J41's entry: the product row's update button starts the preparation only for models that update over the air. */
@RunWith(RobolectricTestRunner::class)
class UpdateDetailTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }
    }

    private fun detail(model: String): UpdateDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        Devices.grantAll()
        val row = JsonTools.toString(ProductDetailBean("", model, "患者程控器", "SN0001", false))
        val screen = Robolectric.buildActivity(UpdateDetailActivity::class.java,
            Intent(app, UpdateDetailActivity::class.java).putExtra("DETAIL", row)).setup().get()
        screen.findViewById<View>(R.id.mStartBt).performClick()
        Devices.settle(300)
        return screen
    }

    @Test
    fun updatableControllerStartsThePreparation() {
        val next = shadowOf(detail("R803")).nextStartedActivity
        assertEquals(UpdatePrepare1Activity::class.java.name, next.component!!.className)
    }

    @Test
    fun controllerWithoutWirelessUpdateIsTurnedAway() {
        val screen = detail("C732")
        assertNull(shadowOf(screen).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(Devices.texts(dialog.window!!.decorView).contains("您的设备不支持无线更新"))
    }
}
