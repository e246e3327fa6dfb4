package com.torvitor.gardaza.component.person.SCSPackage

import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.CommonFragmentActivity
import com.torvitor.gardaza.component.Shop
import com.torvitor.gardaza.component.inquiry.submit.InquiryProtocolFragment
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SCSPackageTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    /** J23: the package list opens the package; its inquiry service starts an inquiry with the package's doctor. */
    @Test
    fun packageInquiryServiceStartsAnInquiryWithItsDoctor() {
        Shop.signIn()
        val list = Shop.open(SCSPackageListActivity::class.java)
        Shop.tap(Shop.shown(list, "术后随访服务包"))
        val detail = Shop.open(SCSPackageDetailActivity::class.java, Shop.started(list)!!)
        Shop.shown(detail, "王明")
        val consult = Shop.find(Shop.shown(detail, "图文问诊").parent as android.view.View) { it.id == R.id.consulation_button_tv }!!
        var inquiry: android.content.Intent? = null
        // The button reads the doctor's details, which arrive after the package (before, it throws).
        Shop.waitFor("the doctor's details") { runCatching { consult.performClick() }; inquiry = Shop.started(detail); inquiry != null }
        assertEquals(CommonFragmentActivity::class.java.name, inquiry!!.component!!.className)
        assertEquals(InquiryProtocolFragment::class.java, inquiry!!.getSerializableExtra("P_FRAGMENT"))
        assertEquals(2001, inquiry!!.getIntExtra("EXTRA_DOCTOR_ID", 0))
    }
}
