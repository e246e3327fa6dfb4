package com.torvitor.gardaza.component.device

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.initOss
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** The controller log's later upload: a collection kept on the phone is uploaded from the record list. */
@RunWith(RobolectricTestRunner::class)
class CollectionRecordTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            Devices.backend()
        }
    }

    @Test
    fun keptCollectionIsUploadedFromTheList() = uploadFromTheList("13800000015", 1, 2)

    /** The log record was stored before its data record (its id is not the data record's plus one): it still gets the log's URL. */
    @Test
    fun logRecordStoredFirstGetsItsUrl() = uploadFromTheList("13800000016", 2, 1)

    /** The two records of a collection stored in the order of their [types]; its files are then uploaded from the list. */
    private fun uploadFromTheList(phone: String, vararg types: Int) {
        val user = Devices.login(phone)
        System.setProperty("pins.server.url", Devices.backend())
        initOss()
        val at = 1765000000000L
        val record = """"patient_id":"$user","collect_date":$at,"product_sn":"G1060001","product_model":15,"device_info":"""""
        Devices.post("pins-soft-api/v1/ipgLog/ecg/addLog",
            """{"data":[${types.joinToString(",") { "{$record,\"product_type\":$it}" }}]}""", user)
        val dir = File(FileUtils.getSdcardPath("/PINS/userData/$user"))
        File(dir, "ecg_data_${at / 1000}.txt").writeText("heart")
        File(dir, "ecg_log_${at / 1000}.txt").writeText("log")

        val screen = Robolectric.buildActivity(CollectionRecordActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview)
        Devices.waitFor("the record shows") { list.adapter!!.itemCount == 1 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.mUpLoadTv).performClick()
        Devices.waitFor("the upload ends", 20_000) { ShadowToast.getTextOfLatestToast() == "上传成功" }

        val stored = Devices.post("pins-soft-api/v1/ipgLog/ecg/getLog", """{"patient_id":"$user"}""", user)["data"].asJsonArray
        val urls = stored.map { it.asJsonObject }.associate { it["product_type"].asInt to it["file_url"].asString }
        assertEquals("heart", URL(urls[1]).readText())
        assertEquals("log", URL(urls[2]).readText())
        Devices.waitFor("the row shows it uploaded") {
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            Devices.texts(list).contains("已上传")
        }
    }
}
