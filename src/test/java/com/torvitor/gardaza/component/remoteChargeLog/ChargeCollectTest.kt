package com.torvitor.gardaza.component.remoteChargeLog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.ControllerListFragment
import com.torvitor.gardaza.component.device.DetectionProcessActivity
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.component.device.MyProductActivity
import com.torvitor.gardaza.component.remoteUpdate.UpdateDetailActivity
import com.torvitor.gardaza.utils.initOss
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel
import java.io.ByteArrayOutputStream
import java.net.URL

/** The controller's log collection, from the device check to the uploaded and recorded log. */
@RunWith(RobolectricTestRunner::class)
class ChargeCollectTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }

        private var patients = 0
    }

    private val app = RuntimeEnvironment.getApplication()
    private val device = PinsBleDeviceStandIn("11:22:33:44:55:35", "PINS-R802 R80254321",
        PinsDeviceModel().apply { agreement = PinsDeviceModel.Agreement.OK300; controllerSerial = "R80254321"; ipgTypeCode = 22 })
    private lateinit var user: String

    @Before
    fun phone() {
        user = Devices.login("1380003500" + patients++)
        Devices.grantAll()
        device.install()
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name)
        SpTools.saveProp("KEY_IS_ECG_LOG", false)
        initOss()
    }

    /** The controller in My products (the catalogue offers its log) opens its detail, whose log button leads to the preparation. */
    private fun entry() {
        Devices.post("pins-soft-api/v1/device/addMyProduct", """{"serial":"R80254321","user_id":"$user"}""", user)
        val products = Robolectric.buildActivity(MyProductActivity::class.java).setup().get()
        val tab = products.supportFragmentManager.fragments.filterIsInstance<ControllerListFragment>().single().requireView()
        Devices.waitFor("the controller is listed") { Devices.texts(tab).contains("产品编号：R80254321") }
        val list = tab.findViewById<RecyclerView>(R.id.recyclerview).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(UpdateDetailActivity::class.java, shadowOf(products).nextStartedActivity).setup().get()
        detail.findViewById<View>(R.id.mStartChargeBt).performClick()
        Devices.settle(300)
        assertTrue("the log is offered", detail.mPopWindow!!.isShowing)
        detail.mPopWindow!!.contentView.findViewById<View>(R.id.mConfirmTv).performClick()
        assertEquals(ChargePrepare1Activity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    /** The device check connects the controller and hands on to the collection, which runs until it succeeds or fails. */
    private fun collect(afterCheck: () -> Unit = {}): ChargeCollectActivity {
        val check = Robolectric.buildActivity(ChargeCheckActivity::class.java).setup().get()
        Devices.waitFor("the check hands on", 20_000) { shadowOf(check).peekNextStartedActivity() != null }
        val next = shadowOf(check).nextStartedActivity
        assertEquals(ChargeCollectActivity::class.java.name, next.component!!.className)
        afterCheck()
        val screen = Robolectric.buildActivity(ChargeCollectActivity::class.java, next).setup().get()
        Devices.waitFor("the collection ends", 30_000, { Devices.texts(screen) }) { !shown(screen, R.id.mUpdatingLl) }
        return screen
    }

    private fun shown(screen: ChargeCollectActivity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    private fun records() = Devices.post("pins-soft-api/v1/ipgLog/ecg/getLog", """{"patient_id":"$user"}""", user)["data"].asJsonArray
        .map { it.asJsonObject }

    /** From the controller's detail, its charge records are read, uploaded after the 128-byte header and recorded with its serial; the IPG check it then offers succeeds. */
    @Test
    fun logIsUploadedAndRecorded() = Devices.parserService {
        entry()
        val screen = collect()
        assertTrue(Devices.texts(screen), shown(screen, R.id.mSucceedLl) && screen.findViewById<View>(R.id.btn_check).isShown)
        val record = records().single()
        assertEquals(3, record["product_type"].asInt)
        assertEquals("R80254321", record["product_sn"].asString)
        val file = URL(record["file_url"].asString).readBytes()
        assertEquals(1, file[41].toInt())
        val read = ByteArrayOutputStream().apply { device.model.chargeLog.forEach { write(it) } }.toByteArray()
        assertArrayEquals(read, file.copyOfRange(128 + 4, 128 + 4 + read.size))
        // the success offers the IPG check: the implant's handshake and read go to the controller as one bale, and it succeeds
        screen.findViewById<View>(R.id.btn_check).performClick()
        val ipg = Robolectric.buildActivity(DetectionProcessActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        Devices.waitFor("the IPG check ends", 30_000, { Devices.texts(ipg) }) { !ipg.findViewById<View>(R.id.mUpdatingLl).isShown }
        assertTrue(Devices.texts(ipg), ipg.findViewById<View>(R.id.mSucceedLl).isShown)
        val bale = device.model.received.last { it[0] == 0xFE.toByte() }
        assertEquals(listOf(2, 0x55), listOf(bale[4].toInt(), bale[bale.size - 7].toInt()))
    }

    /** A controller that leaves the log-information command unanswered ends on the failure and its reason; nothing is recorded. */
    @Test
    fun silentControllerFailsTheCollection() = Devices.parserService {
        val screen = collect { device.model.stayQuiet(2) }
        assertEquals("获取失败", screen.findViewById<TextView>(R.id.mReasonTv).text.toString())
        // the success panel's skip and IPG check stay hidden with it
        assertTrue(!screen.findViewById<View>(R.id.btn_skip).isShown && !screen.findViewById<View>(R.id.btn_check).isShown)
        assertEquals(0x3C, device.model.received.last()[0].toInt() and 0xFF)
        assertTrue(records().isEmpty())
    }
}
