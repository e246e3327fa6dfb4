package com.torvitor.gardaza.component.person.treatment

import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Account
import com.torvitor.gardaza.component.person.setting.SettingActivity
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A treatment record that a doctor wrote is listed, and its row opens the record. */
@RunWith(RobolectricTestRunner::class)
class TreatmentRecordTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Account.backend()
        }
    }

    @Test
    fun recordIsListedAndOpens() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880101")
        // a birthday 40 years and ten days ago: the patient is 40
        val birthday = java.time.LocalDate.now().minusYears(40).minusDays(10).toString() + "T00:00:00.000Z"
        BackendStandin.store().addFor("13800880101", "treatment", """{"trmtchief_id": 7, "trmtchief_type": "复诊",
            "trmtchief_zhusu": "术后三月复查", "trmtchief_date": "2026-12-01T02:00:00.000Z", "doctor_name": "王医生",
            "hospital_name": "第一医院", "user_name": "林", "user_sex": "1", "user_birthday": "$birthday", "createdate": "2026-12-01T02:00:00.000Z"}""")
        val list = Robolectric.buildActivity(PatientTreatmentListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerview)
        Account.waitFor("the record") { rows.childCount > 0 }
        assertTrue("第一医院" in Account.texts(rows))
        rows.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(PatientTreatmentDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val shown = Account.texts(detail)
        assertTrue(shown.toString(), "术后三月复查" in shown && "王医生" in shown && "复诊" in shown)
        assertTrue(shown.toString(), shown.any { "40岁" in it })
    }
}
