package com.torvitor.pinscomponentremoteprogram.section.deviceBinding

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck.RemoteDetectionMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel

/** Binding the controller, on the BLE device stand-in. */
@RunWith(RobolectricTestRunner::class)
class RemoteBindControllerTest {
    /**
     * From the IPG check's "bind" card, through the tutorial to the bind screen: its scan lists the
     * charger in reach, picking it and confirming its bind mode binds it after the charger security
     * exchange, "done" closes the binding screens, and the check shows the charger bound.
     */
    @Test
    fun theScannedControllerIsBound() {
        val app = RuntimeEnvironment.getApplication()
        val controller = PinsBleDeviceStandIn("11:22:33:44:55:50", PinsDeviceModel())
        RemoteTestSupport.setUp()
        Devices.grantAll()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        controller.install()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.signIn(host, "13800000055")
        PinsBLE.shared.unBindDevice()
        RemoteModuleUtils.toRemoteIpgCheck(host)
        val check = Robolectric.buildActivity(RemoteDetectionMainActivity::class.java, RemoteTestSupport.started()).setup()
        check.get().findViewById<View>(R.id.mNoBindCl).performClick()
        val tutorial = shadowOf(check.get()).nextStartedActivity
        assertEquals(RemoteBindControllerVideoActivity::class.java.name, tutorial.component!!.className)
        val video = Robolectric.buildActivity(RemoteBindControllerVideoActivity::class.java, tutorial).setup().get()
        video.findViewById<View>(R.id.mNextTv).performClick()
        val bind = Robolectric.buildActivity(RemoteBindControllerFinalActivity::class.java, shadowOf(video).nextStartedActivity).setup().get()
        val rows = bind.findViewById<RecyclerView>(R.id.mBindRv)
        RemoteTestSupport.await("the scan lists the controller") { controller.advertise(); bind.mAdapter.data.any { it.deviceId == controller.address } }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.getChildAt(bind.mAdapter.data.indexOfFirst { it.deviceId == controller.address }).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        RemoteTestSupport.await("the charger is bound") { controller.advertise(); SpTools.getString("KEY_PROGRAMER_MAC") != null }
        bind.findViewById<View>(R.id.mBindSuccess).performClick()

        assertTrue(bind.isFinishing && video.isFinishing)
        assertEquals(controller.address, PinsBLE.shared.bindDevice?.deviceId)
        assertEquals(controller.address, SpTools.getString("KEY_PROGRAMER_MAC"))
        assertEquals("R803", SpTools.getString("KEY_PROGRAMER_NAME"))
        check.pause().resume()
        assertEquals(controller.address, check.get().findViewById<TextView>(R.id.mBlueAddress).text.toString())
    }
}
