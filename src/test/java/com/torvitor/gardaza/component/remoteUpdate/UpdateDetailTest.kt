package com.torvitor.gardaza.component.remoteUpdate

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.torvitor.base_common.utils.SpTools
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.component.remoteDataECG.business.ProductDetailBean
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.utils.JsonTools
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowToast
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel
import java.time.Duration

/**
 * The controller's firmware update: the product row's update button starts the preparation
 * (only for models that update over the air), the search finds the controller, the check reads it
 * and fetches the package, and the final screen installs it.
 */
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

    private fun <T : Activity> open(intent: Intent, screen: Class<T>): T {
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Taps a view (as often as asked) and opens the screen it starts. */
    private fun <T : Activity> tap(from: Activity, id: Int, screen: Class<T>, times: Int = 1): T {
        repeat(times) { from.findViewById<View>(id).performClick(); Devices.settle(50) }
        return open(shadowOf(from).nextStartedActivity, screen)
    }

    /** A signed-in patient, an R802 controller in reach, and the parser service reached (test environment, as its URLs are plain http there). */
    private fun controller(model: PinsDeviceModel): PinsBleDeviceStandIn {
        Devices.login("13800000041")
        Devices.grantAll()
        RemoteSettingUtils().switchBaseUrl("test")
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", Devices.backend().substringAfterLast(':').trimEnd('/'))
        model.agreement = PinsDeviceModel.Agreement.OK300
        model.controllerSerial = "R80200041"
        return PinsBleDeviceStandIn.legacyController("11:22:33:44:55:41", model).apply { install() }
    }

    private fun seen(device: PinsBleDeviceStandIn) = "; the device got " +
        device.model.received.map { f -> f.joinToString("") { "%02x".format(it) } } +
        ", link " + CommandService.instance?.bluetoothService?.let { "${it.bluetoothState}/${it.userControllerType}" }

    @After
    fun noProxy() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    @Test
    fun foundControllerIsCheckedAndUpdated() {
        val device = controller(PinsDeviceModel())
        val prepare1 = open(shadowOf(detail("R802")).nextStartedActivity, UpdatePrepare1Activity::class.java)
        val prepare3 = tap(prepare1, R.id.tv_next, UpdatePrepare3Activity::class.java)
        val prepare2 = tap(prepare3, R.id.mNextTv, UpdatePrepare2Activity::class.java)
        val prepare4 = tap(prepare2, R.id.tv_next, UpdatePrepare4Activity::class.java, 4)
        Devices.settle(300)
        val search = tap(prepare4, R.id.tv_next, UpdateSearchActivity::class.java)

        device.advertiseToLeScans()
        val list = search.findViewById<RecyclerView>(R.id.mDeviceRv)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mBindBt).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(device.address, SpTools.getString("KEY_PROGRAMER_MAC"))
        val check = open(shadowOf(search).nextStartedActivity, UpdateCheckActivity::class.java)

        Devices.waitFor("the package is fetched", 30_000, { Devices.texts(check) + seen(device) }) { shadowOf(check).peekNextStartedActivity() != null }
        val final = open(shadowOf(check).nextStartedActivity, UpdateFinalActivity::class.java)
        final.findViewById<View>(R.id.mRetryBt).performClick()
        Devices.waitFor("the update ends", 40_000, { seen(device) }) {
            final.findViewById<View>(R.id.mSucceedLl).visibility == View.VISIBLE || final.findViewById<View>(R.id.mFailedLl).visibility == View.VISIBLE
        }
        assertEquals(View.VISIBLE, final.findViewById<View>(R.id.mSucceedLl).visibility)
        assertArrayEquals(intArrayOf(1, 3, 0), device.model.softVersion)
        assertEquals(40, device.model.firmware.size())
        // the finish is recorded (its answer carries no data) and the result shows without an error
        Devices.settle(1000)
        assertTrue(Devices.texts(final), Devices.texts(final).contains("更新成功"))
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    /** A controller left in its boot loader (an update cut short) gets the last recorded package, unlocked with the factory password. */
    @Test
    fun controllerInBootModeResumesTheLastUpdate() {
        val device = controller(PinsDeviceModel())
        val user = SpTools.getString("KEY_USER_ID")
        val info = ByteArray(36).also { it[0] = 0x81.toByte(); it[1] = 1; it[2] = 2; it[3] = 3; "R80200041".toByteArray().copyInto(it, 8) }
        val pack = Devices.post("api/parser/getDevUpdateIns", JsonObject().apply { addProperty("dev_info", JsonTools.toJson(info)) }.toString())
        Devices.post("pins-soft-api/v1/rechargerUpdate/startUpdate", JsonObject().apply {
            addProperty("patient_id", user); addProperty("firmware_url", pack["file_path"].asString)
            addProperty("firmware_sign", pack["file_sign"].asString); addProperty("ins_body", pack["ins_body"].toString())
        }.toString(), user)
        device.model.agreement = PinsDeviceModel.Agreement.OKBOOT
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name)

        val check = Robolectric.buildActivity(UpdateCheckActivity::class.java, Intent(app(), UpdateCheckActivity::class.java)).setup().get()
        Devices.waitFor("the package is fetched", 30_000, { Devices.texts(check) + seen(device) }) { shadowOf(check).peekNextStartedActivity() != null }
        val final = open(shadowOf(check).nextStartedActivity, UpdateFinalActivity::class.java)
        final.findViewById<View>(R.id.mRetryBt).performClick()
        Devices.waitFor("the update ends", 30_000, { seen(device) }) { final.findViewById<View>(R.id.mSucceedLl).visibility == View.VISIBLE }
        assertArrayEquals(intArrayOf(1, 3, 0), device.model.softVersion)
        assertTrue(device.model.received.any { it[0] == 0x61.toByte() && it.copyOfRange(1, 9).contentEquals(PinsDeviceModel.DEFAULT_BOOT_PASSWORD) })
    }

    /** A controller that runs the newest firmware is told it needs no update. */
    @Test
    fun upToDateControllerNeedsNoUpdate() {
        val device = controller(PinsDeviceModel().apply { softVersion = intArrayOf(1, 3, 0) })
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name)
        val check = Robolectric.buildActivity(UpdateCheckActivity::class.java, Intent(app(), UpdateCheckActivity::class.java)).setup().get()
        Devices.waitFor("the check ends", 30_000, { Devices.texts(check) + seen(device) }) { Devices.texts(check).contains("您的设备无需进行软件升级") }
        assertNull(shadowOf(check).nextStartedActivity)
        assertTrue(device.model.received.none { it.isNotEmpty() && it[0] == 0x60.toByte() })
    }

    /** When no controller answers the search, it gives up after 20 s and says so. */
    @Test
    fun searchWithoutControllerGivesUp() {
        controller(PinsDeviceModel())
        val search = Robolectric.buildActivity(UpdateSearchActivity::class.java, Intent(app(), UpdateSearchActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.mErrorLl).visibility)
        assertTrue(Devices.texts(search).contains("搜索不到您的设备"))
    }

    private fun app() = RuntimeEnvironment.getApplication()

    /** "Back to the detail" from the update and charge flows starts the detail plainly, which returns to the one below. */
    @Test
    fun backToTheDetailReturnsToThePageBelow() {
        for (page in listOf(UpdateDetailActivity::class.java, PlusDetailActivity::class.java)) {
            val info = app().packageManager.getActivityInfo(ComponentName(app(), page), 0)
            assertEquals(page.simpleName, ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode)
        }
    }

    @Test
    fun controllerWithoutWirelessUpdateIsTurnedAway() {
        val screen = detail("C732")
        assertNull(shadowOf(screen).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(Devices.texts(dialog.window!!.decorView).contains("您的设备不支持无线更新"))
    }
}
