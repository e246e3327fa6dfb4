package com.torvitor.gardaza.component.g106RS

import android.content.Intent
import android.content.pm.PackageManager
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.utils.initOss
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.device.G106rsImplantStandIn
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel
import java.io.ByteArrayOutputStream
import java.net.URL

private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }

/** The monitor-data check signs in to the bound controller (R80x charger security) before the read. */
@RunWith(RobolectricTestRunner::class)
class MonitorDataReadTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }
    }

    /** The BLE library's connected controller outlives a test here, as the app process would not. */
    @Before
    fun noController() {
        PinsBLE.shared.patientProgrammer = null
    }

    /** Opens the check as its callers do, with the controller bound. */
    private fun check(device: PinsBleDeviceStandIn): MonitorDataReadCheckActivity {
        Devices.login("13800000038")
        Devices.grantAll()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        device.install()
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", "R803")
        return Robolectric.buildActivity(MonitorDataReadCheckActivity::class.java,
            Intent(app, MonitorDataReadCheckActivity::class.java)).setup().get()
    }

    /** The check passes once the controller has answered the security exchange, and opens the read. */
    @Test
    fun checkSignsInToTheControllerAndOpensTheRead() {
        // the R80x that signs the app in speaks the OK300 bales after it
        val device = PinsBleDeviceStandIn("11:22:33:44:55:38", PinsDeviceModel().apply { agreement = PinsDeviceModel.Agreement.OK300 })
        val screen = check(device)
        var next: Intent? = null
        Devices.advertising(device) { Devices.waitFor("the check's end", 40_000, { "; the device got " + device.model.received.map { it.toHex() } + "\n" + Devices.texts(screen) }) {
            next = next ?: shadowOf(screen).nextStartedActivity
            next != null
        } }
        assertEquals(MonitorDataReadActivity::class.java.name, next!!.component!!.className)
        assertTrue(device.model.chargerUnlocked)
    }

    /** The read takes the G106RS implant's records over its own link, uploads them, and only then clears them on the implant. */
    @Test
    fun readUploadsTheRecordsThenClearsThem() = Devices.parserService {
        val model = PinsDeviceModel().apply { agreement = PinsDeviceModel.Agreement.OK300; ipgTypeCode = 29; implantAddress = "66:55:44:33:22:38" }
        val device = PinsBleDeviceStandIn("11:22:33:44:55:40", model)
        G106rsImplantStandIn(model).install()
        val held = ByteArrayOutputStream().apply { model.monitorRecords.getValue(1).forEach { write(it) } }.toByteArray()
        val screen = check(device)
        initOss()
        val read = Devices.advertising(device) {
            Devices.waitFor("the check's end", 40_000) { shadowOf(screen).peekNextStartedActivity() != null }
            val read = Robolectric.buildActivity(MonitorDataReadActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
            Devices.waitFor("the upload", 60_000, { Devices.texts(read) + model.received.map { it.toHex() } }) {
                // the success shows once the file is up; the clear follows the server's record of it
                Devices.texts(read).contains("脉冲发生器数据已上传成功") && model.received.any { it[0] == 0x67.toByte() }
            }
            // the success panel alone: no cancel, retry or progress of the other states
            assertTrue(read.findViewById<android.view.View>(R.id.mBackDetailBt).isShown && !read.findViewById<android.view.View>(R.id.mCancelBt).isShown &&
                !read.findViewById<android.view.View>(R.id.mFinalRetryBt).isShown && !read.findViewById<android.view.View>(R.id.mUpdatingLine).isShown)
            read
        }
        // the uploaded file: the 128-byte header, the telemetry, then the packages (10-byte head, data) of every record held
        val file = URL(read.logFileInfoList.single().ossUrl).readBytes()
        val data = ByteArrayOutputStream()
        var at = 128 + read.telemetryResult.size
        while (at < file.size) {
            data.write(file, at + 10, file[at + 8].toInt() and 0xFF)
            at += 10 + (file[at + 8].toInt() and 0xFF)
        }
        assertArrayEquals(held, data.toByteArray())
        // the implant cleared its records only after the reads
        val frames = model.received.toList()
        assertTrue(frames.indexOfLast { it[0] == 0x66.toByte() } < frames.indexOfFirst { it[0] == 0x67.toByte() })
        // the clear is answered under the model's lock, after its frame is listed
        assertTrue(synchronized(model) { model.monitorRecords.values.all { it.isEmpty() } })
    }

    /**
     * An upload that stopped at the second file (the network dropped after the first was up and its copy deleted):
     * the retry puts up the second alone and ends on the success.
     */
    @Test
    fun retryAfterAPartialUploadPutsUpTheRest() {
        Devices.login("13800000038")
        initOss()
        val read = Robolectric.buildActivity(MonitorDataReadActivity::class.java).setup().get()
        Devices.waitFor("the read's end") { read.findViewById<android.view.View>(R.id.mFinalRetryBt).isShown }
        val events = java.io.File.createTempFile("monitor_origin_2", ".data").apply { writeBytes(byteArrayOf(2, 1, 0, 3)) }
        read.logFileInfoList = mutableListOf(LogFileInfo(1, events.path + ".gone", "http://127.0.0.1/first.data"), LogFileInfo(2, events.path))
        read.collectionStatus = MonitorDataReadActivity.MonitorCollectionStatus.FILE_UPLOADING
        read.findViewById<android.view.View>(R.id.mFinalRetryBt).performClick()
        Devices.waitFor("the retry's end", 30_000, { Devices.texts(read) }) { Devices.texts(read).contains("获取失败") || Devices.texts(read).contains("脉冲发生器数据已上传成功") }
        assertTrue(Devices.texts(read), Devices.texts(read).contains("脉冲发生器数据已上传成功"))
        assertArrayEquals(byteArrayOf(2, 1, 0, 3), URL(read.logFileInfoList[1].ossUrl).readBytes())
        Devices.settle(1000) // the success view lets the devices go on its own thread
    }

    /** A controller that refuses the app's answer to its random stays locked: the check ends with the connection failure. */
    @Test
    fun refusedSecurityAnswerFailsTheConnection() {
        val device = PinsBleDeviceStandIn("11:22:33:44:55:39", PinsDeviceModel())
        device.model.forgetNextRandoms(10)
        val screen = check(device)
        val row = screen.findViewById<android.view.View>(R.id.tryBindCl)
        Devices.advertising(device) { Devices.waitFor("the connection failure", 40_000, { "; the device got " + device.model.received.map { it.toHex() } }) {
            Devices.texts(row).contains("无法连接")
        } }
        assertFalse(device.model.chargerUnlocked)
        assertTrue(device.model.received.any { it.size > 23 && it[23] == 0x53.toByte() })
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
