package com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J51: the IPG self-check's records. */
@RunWith(RobolectricTestRunner::class)
class RemoteDetectionTest {
    /** The records of the implant's checks that the backend holds are listed with their score. */
    @Test
    fun theImplantsCheckRecordsAreListed() {
        RemoteTestSupport.setUp()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.signIn(host, "13800000056")
        // a check uploaded earlier, in the form the check screen sends it
        RemoteTestSupport.post("pins-soft-api/v1/device/addTelemetryData",
            """{"serial":"G1080001","tele_model":36,"tele_createdate":"2026-12-14T10:00:00.000Z","tele_parser":"{\"score\":{\"parser\":87},\"notice\":{\"parser\":[\"电量充足\"]}}"}""",
            SpTools.getString("KEY_AUTHORIZATION"))
        RemoteModuleUtils.toRemoteSelfDiagnosisRecord(host, "G1080001")
        val records = Robolectric.buildActivity(RemoteDetectionRecordActivity::class.java, RemoteTestSupport.started()).setup().get()
        val rows = records.findViewById<RecyclerView>(R.id.recyclerview)
        RemoteTestSupport.await("records") { rows.adapter!!.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        assertEquals("87", rows.getChildAt(0).findViewById<TextView>(R.id.tv_score).text.toString())
    }
}
