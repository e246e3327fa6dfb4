package com.torvitor.gardaza.component.remoteDataECG

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.torvitor.base_common.utils.SpTools
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.utils.initOss
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.device.EcgImplantStandIn
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel
import java.io.ByteArrayOutputStream
import java.net.URL

/** The ECG collection, from its last preparation step, on the controller and a G114 implant's own Bluetooth. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeSleep::class])
class EcgCollectionTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }

        /** Each test signs in a patient of its own, whose records start empty. */
        private var patients = 0
    }

    private val app = RuntimeEnvironment.getApplication()
    private val device = PinsBleDeviceStandIn("11:22:33:44:55:36", PinsDeviceModel().apply { ipgTypeCode = 15 })
    private val implant = device.model.ecg
    private lateinit var user: String

    @Before
    fun phone() {
        user = Devices.login("1380003600" + patients++)
        Devices.grantAll()
        device.install()
        EcgImplantStandIn(implant).install()
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name)
        initOss()
    }

    private fun collect(): ECGDataCollectActivity {
        // the device check before the preparation has started the BLE service
        Robolectric.buildService(CommandService::class.java).create().startCommand(0, 1)
        val prepare = Robolectric.buildActivity(ECGPrepareLastActivity::class.java,
            Intent(app, ECGPrepareLastActivity::class.java).putExtra("isOk300", false)).setup().get()
        prepare.findViewById<View>(R.id.tv_next).performClick()
        val screen = Robolectric.buildActivity(ECGDataCollectActivity::class.java, shadowOf(prepare).nextStartedActivity).setup().get()
        Devices.waitFor("the collection ends", 90_000, { Devices.texts(screen) }) {
            screen.findViewById<TextView>(R.id.mFinishBt).text == "完成" || screen.findViewById<TextView>(R.id.mReasonTv).text.isNotEmpty()
        }
        return screen
    }

    private fun records() = Devices.post("pins-soft-api/v1/ipgLog/ecg/getLog", """{"patient_id":"$user"}""", user)["data"].asJsonArray
        .map { it.asJsonObject }.associateBy { it["product_type"].asInt }

    /** The implant's heart data and its status are uploaded as the data and log files, each under the 128-byte header, and recorded. */
    @Test
    fun collectionIsUploadedAndRecorded() = Devices.parserService {
        val screen = collect()
        assertEquals("", screen.findViewById<TextView>(R.id.mReasonTv).text.toString())
        assertTrue(screen.findViewById<View>(R.id.mRetryBt).isShown)
        assertFalse(screen.findViewById<View>(R.id.mFinalRetryBt).isShown)
        val records = records()
        assertEquals("15", records[1]!!["product_model"].asString)
        val data = URL(records[1]!!["file_url"].asString).readBytes()
        assertEquals(15, data[41].toInt())
        assertTrue(implant.streamed.size > 100)
        assertArrayEquals(ByteArrayOutputStream().apply { implant.streamed.forEach { write(it) } }.toByteArray(),
            data.copyOfRange(128, data.size))
        val log = URL(records[2]!!["file_url"].asString).readBytes()
        assertEquals(2, log[3].toInt())
        assertEquals(listOf(0x81, 0xC1, 1, implant.heartRate), log.copyOfRange(128, 132).map { it.toInt() and 0xFF })
    }

    /** An implant that leaves the ECG status check unanswered ends the collection on its failure, before any collection starts. */
    @Test
    fun silentImplantFailsTheCollection() = Devices.parserService {
        implant.stayQuiet(1)
        val screen = collect()
        assertEquals("采集失败", screen.findViewById<TextView>(R.id.mReasonTv).text.toString())
        Devices.settle(20)
        assertTrue(screen.findViewById<View>(R.id.mReasonTv).isShown)
        assertFalse(screen.findViewById<View>(R.id.mFinishBt).isShown)
        assertEquals(listOf(0xC1), implant.received.map { it[0].toInt() and 0xFF })
        assertTrue(records().isEmpty())
    }
}
