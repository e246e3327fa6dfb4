package com.torvitor.gardaza.component.ipgUpdate

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.component.remoteDataECG.business.ProductDetailBean
import com.torvitor.gardaza.utils.FileUtils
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
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel
import java.io.File

/** The pulser's firmware update, from its version button through the check and the install to the restored programme. */
@RunWith(RobolectricTestRunner::class)
class IpgUpdateTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }

    /** A G106R implant (serial 0A0B0C) with its programme on, behind the bound controller. */
    private fun implant(address: String): PinsBleDeviceStandIn {
        Devices.grantAll()
        val device = PinsBleDeviceStandIn(address, PinsDeviceModel().apply { ipgTypeCode = 22; stimulationOn = true })
        device.install()
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name)
        return device
    }

    /** The pulser's page, its version update chosen, through the update entry to the check. */
    private fun openCheck(): IPGUpdateCheckActivity {
        val pulser = JsonTools.toString(ProductDetailBean("", "G106R", "脉冲发生器", "GPR0658188", true))
        val hub = Robolectric.buildActivity(PlusDetailActivity::class.java,
            Intent(app, PlusDetailActivity::class.java).putExtra("PLUS_DETAIL", pulser)).setup().get()
        Devices.waitFor("the offers show") { hub.findViewById<View>(R.id.mStartBt_update).isShown }
        hub.findViewById<View>(R.id.mStartBt_update).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.torvitor.base_common.R.id.btn_ok).performClick()
        val entry = shadowOf(hub).nextStartedActivity
        val next = shadowOf(Robolectric.buildActivity(IPGUpdateDetectionActivity::class.java, entry).setup().get()).nextStartedActivity
        return Robolectric.buildActivity(IPGUpdateCheckActivity::class.java, next).setup().get()
    }

    /** The check passes and hands on to the install. */
    private fun checkPasses(device: PinsBleDeviceStandIn): StartUpdateActivity {
        val check = openCheck()
        var install: Intent? = null
        Devices.waitFor("the check hands on", 30_000, {
            "; the device got " + device.model.received.map { it.toHex() } + ", shown " + texts(check)
        }) {
            install = install ?: shadowOf(check).nextStartedActivity
            install != null
        }
        assertEquals(StartUpdateActivity::class.java.name, install!!.component!!.className)
        return Robolectric.buildActivity(StartUpdateActivity::class.java, install).setup().get()
    }

    private fun texts(screen: Activity) = Devices.texts(screen).replace('\n', '|')

    private val updatePackage get() = File(FileUtils.getSdcardPath("/PINS/PinsLife2/download/") + "IPG_update.json")

    /**
     * The check finds the newer release for the implant's version, downloads and verifies its package; the install
     * sends it to the implant, which then reports the new version; the restore brings back its programme.
     */
    @Test
    fun updateInstallsTheReleaseAndRestoresTheProgramme() {
        val user = Devices.login("13800000391")
        val device = implant("11:22:33:44:55:39")
        Devices.parserService {
            val install = checkPasses(device)
            install.findViewById<View>(R.id.mRetryBt).performClick()
            Devices.waitFor("the install", 30_000, { "; the device got " + device.model.received.map { it.toHex() } + ", shown " + texts(install) }) {
                device.model.ipgVersion.contentEquals(intArrayOf(2, 0, 1)) && !updatePackage.exists()
            }
            assertTrue(!device.model.stimulationOn)
            // an update that went through shows no failure reason
            assertTrue(!install.findViewById<View>(R.id.mReasonTv).isShown)
            // the restore choice says the update went through and what it asks
            Devices.waitFor("the restore choice", 30_000, { ", shown " + texts(install) }) {
                texts(install).contains("脉冲发生器更新成功。是否恢复更新前的参数？|恢复|不恢复")
            }
            install.findViewById<View>(R.id.tv_restore).performClick()
            val restore = shadowOf(install).nextStartedActivity
            val screen = Robolectric.buildActivity(RestoreParametersActivity::class.java, restore).setup().get()
            Devices.waitFor("the restore", 30_000, { "; the device got " + device.model.received.map { it.toHex() } + ", shown " + texts(screen) }) {
                screen.findViewById<TextView>(R.id.mSucceedTv).text == "恢复参数成功"
            }
            // the success panel alone: no cancel, retry or progress of the other states
            assertTrue(screen.findViewById<View>(R.id.mBackDetailBt).isShown && !screen.findViewById<View>(R.id.mCancelBt).isShown &&
                !screen.findViewById<View>(R.id.mFinalRetryBt).isShown && !screen.findViewById<View>(R.id.mUpdatingLine).isShown)
        }
        assertTrue(device.model.stimulationOn)
        assertEquals(2, device.model.ipgGroup)
        val records = Devices.post("pins-soft-api/v1/device/getTelemetryDataList", """{"serial":"GPR0658188"}""", user)["data"].toString()
        assertTrue(records, records.contains(user))
        Devices.settle(20)
    }

    /**
     * An implant that refuses the update's commands leaves the install on its failure with the old firmware; a refused reset
     * stops it before the image is started (the install waits 3 s after a reset).
     */
    @Test
    fun refusedUpdateShowsTheFailure() {
        Devices.login("13800000392")
        val device = implant("11:22:33:44:55:3A")
        Devices.parserService {
            val install = checkPasses(device)
            device.model.failNextAnswers(0x84, 8)
            install.findViewById<View>(R.id.mRetryBt).performClick()
            Devices.waitFor("the failure", 30_000, { "; the device got " + device.model.received.map { it.toHex() } + ", shown " + texts(install) }) {
                install.findViewById<View>(R.id.mFailedLl).isShown && !install.findViewById<View>(R.id.mUpdatingLl).isShown
            }
            Devices.settle(5000)
        }
        assertTrue(device.model.received.none { it.isNotEmpty() && it[0] == 0x57.toByte() })
        assertTrue(device.model.ipgVersion.contentEquals(intArrayOf(1, 0, 0)))
        assertTrue(device.model.received.none { it.isNotEmpty() && it[0] == 0x59.toByte() })
        Devices.settle(20)
    }

    /** An implant already on the newest release is told so, and nothing is installed. */
    @Test
    fun implantOnTheNewestReleaseIsToldSo() {
        Devices.login("13800000393")
        val device = implant("11:22:33:44:55:3B").apply { model.ipgVersion = intArrayOf(2, 0, 1) }
        Devices.parserService {
            val check = openCheck()
            Devices.waitFor("the answer", 30_000, { "; the device got " + device.model.received.map { it.toHex() } + ", shown " + texts(check) }) {
                ShadowDialog.getLatestDialog()?.let { Devices.texts(it.window!!.decorView).contains("您的脉冲发生器已是最新版本！") } == true
            }
            assertNull(shadowOf(check).nextStartedActivity)
        }
        Devices.settle(20)
    }
}
