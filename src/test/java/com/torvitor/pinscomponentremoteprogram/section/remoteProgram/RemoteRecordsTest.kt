package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.component.home.business.RemoteKeyInfo
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import com.torvitor.standin.backend.BackendStandin
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The remote-programming records, in the module and in the legacy screens (on a tall screen, which shows a whole record). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class RemoteRecordsTest {
    @After
    fun moduleBack() {
        RemoteKeyInfo.use_remote_module = true
    }

    /** The doctor's record is listed, and its detail shows the complaint, the doctor and the medicines given at that session (not another's). */
    @Test
    fun theRecordListOpensTheRecordWithItsMedicines() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.setUp()
        RemoteTestSupport.signIn(host, "13800000054")
        BackendStandin.store().addFor("13800000054", "remote_record", RemoteTestSupport.RECORD)
        BackendStandin.store().addFor("13800000054", "remote_medicine",
            """{"trmtchief_id":"1","measuremed_id":1,"measuremed_name":"多巴丝肼片","measuremed_dose":"250","measuremed_freq":"每日3次","measuremed_description":"饭后"}""")
        BackendStandin.store().addFor("13800000054", "remote_medicine",
            """{"trmtchief_id":"2","measuremed_id":2,"measuremed_name":"金刚烷胺片","measuremed_dose":"100","measuremed_freq":"每日2次","measuremed_description":"饭后"}""")
        for ((module, list) in listOf(true to com.torvitor.PinsComponentRemoteProgram.R.id.recyclerview, false to com.torvitor.gardaza.R.id.recyclerview)) {
            RemoteKeyInfo.use_remote_module = module
            RemoteModuleUtils.toRemoteReport(host)
            val records = open(RemoteTestSupport.started())
            val rows = records.findViewById<RecyclerView>(list)
            RemoteTestSupport.await("records") { rows.adapter!!.itemCount == 1 }
            rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
            rows.getChildAt(0).performClick()
            val detail = open(shadowOf(records).nextStartedActivity)
            Devices.waitFor("medicines of $module", detail = { Devices.texts(detail) }) { Devices.texts(detail).contains("多巴丝肼片") }
            val shown = Devices.texts(detail)
            assertTrue(shown, shown.contains("tremor") && shown.contains("王明") && shown.contains("第一医院") && !shown.contains("金刚烷胺片"))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(i: Intent): Activity =
        Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
}
