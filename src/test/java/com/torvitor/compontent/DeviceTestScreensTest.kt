package com.torvitor.compontent

import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.compontent.demo.PinsDeviceTestActivity
import com.torvitor.compontent.demo.TestActivity
import com.torvitor.compontent.telemetry.DetectionMainActivity
import com.torvitor.pinsble.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The BLE library's device-test screens open in the host, and the check screen leads to the test screen. */
@RunWith(RobolectricTestRunner::class)
class DeviceTestScreensTest {
    @Test
    fun deviceTestScreensOpen() {
        val device = Robolectric.buildActivity(PinsDeviceTestActivity::class.java).setup().get()
        assertFalse(device.isFinishing)
        assertEquals(View.VISIBLE, device.findViewById<ConstraintLayout>(R.id.mNoBindCl).visibility)

        val detection = Robolectric.buildActivity(DetectionMainActivity::class.java).setup().get()
        assertFalse(detection.isFinishing)
        detection.findViewById<View>(R.id.toTest).performClick()
        val next: Intent = shadowOf(detection).nextStartedActivity
        assertEquals(TestActivity::class.java.name, next.component?.className)

        val test = Robolectric.buildActivity(TestActivity::class.java, next).setup().get()
        assertFalse(test.isFinishing)
        assertNotNull(test.findViewById<View>(R.id.detectionTest))
    }
}
