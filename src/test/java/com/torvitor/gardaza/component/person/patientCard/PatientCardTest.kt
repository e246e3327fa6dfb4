package com.torvitor.gardaza.component.person.patientCard

import androidx.viewpager.widget.ViewPager
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Account
import com.torvitor.gardaza.component.person.setting.SettingActivity
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The implant card the hospital issued is shown, and a tap opens it full screen. */
@RunWith(RobolectricTestRunner::class)
class PatientCardTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            Account.backend()
        }
    }

    @Test
    fun cardIsShownAndPreviewed() {
        Account.login(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), "13800880071")
        BackendStandin.store().addFor("13800880071", "patient_card", """{"id": 3, "user_name": "林一", "user_telephone": "13800880071",
            "user_resaddr": "北京", "hospital_name": "第一医院", "product_name": "脑起搏器", "product_serial": "G101A-0001",
            "operation_date": "2026-10-01", "mri_qualified": 101}""")
        val card = Robolectric.buildActivity(PatientCardInfoActivity::class.java).setup().get()
        val pages = card.findViewById<ViewPager>(R.id.mVp)
        Account.waitFor("the card") { "林一" in Account.texts(pages) }
        pages.getChildAt(0).performClick()
        val preview = Robolectric.buildActivity(PatientCardPreviewActivity::class.java, shadowOf(card).nextStartedActivity).setup().get()
        assertFalse(preview.isFinishing)
    }
}
