package com.torvitor.gardaza.component.person.SCSPackage

import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.CommonFragmentActivity
import com.torvitor.gardaza.component.Account
import com.torvitor.gardaza.component.Shop
import com.torvitor.gardaza.component.inquiry.submit.InquiryProtocolFragment
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteProtocolActivity
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SCSPackageTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    /**
     * The package list opens the package; its inquiry service starts an inquiry with the package's doctor.
     * A package without a doctor lists the doctors, each with its 问诊 to choose it: for an inquiry, and (with the
     * implant card) for the remote service, which the package's doctors may give. The detail scrolls to its lower half,
     * hides the doctor's and the assistant's blocks with all their views when the package has none, and names each count.
     */
    @Test
    fun packageServicesStartWithItsDoctorOrTheChosenOne() {
        val me = Shop.signIn()
        val phone = SpTools.getString("KEY_LOGIN_NAME")
        BackendStandin.store().addFor(phone, "patient_card", "{}")
        // the profile with the card's registered id, as the app loads it
        UserUtils.putUserDetail(RetrofitTools.createApi(ApiService::class.java).getUserDetail(me.patientId).blockingFirst().data)
        val list = Shop.open(SCSPackageListActivity::class.java)
        Shop.tap(Shop.shown(list, "术后随访服务包"))
        val detail = Shop.open(SCSPackageDetailActivity::class.java, Shop.started(list)!!)
        Shop.shown(detail, "王明")
        // the page scrolls to its lower half: the package, its order and the 联系客服 line
        val contact = detail.findViewById<android.view.View>(R.id.contact_service_tv)
        val page = generateSequence(contact.parent) { it.parent }.first { it is androidx.core.widget.NestedScrollView } as android.view.View
        page.scrollTo(0, contact.bottom)
        assertTrue(contact.getGlobalVisibleRect(android.graphics.Rect()))
        val consult = Shop.find(Shop.shown(detail, "图文问诊").parent as android.view.View) { it.id == R.id.consulation_button_tv }!!
        var inquiry: android.content.Intent? = null
        // The button reads the doctor's details, which arrive after the package (before, it says so).
        Shop.waitFor("the doctor's details") { runCatching { consult.performClick() }; inquiry = Shop.started(detail); inquiry != null }
        assertEquals(CommonFragmentActivity::class.java.name, inquiry!!.component!!.className)
        assertEquals(InquiryProtocolFragment::class.java, inquiry!!.getSerializableExtra("P_FRAGMENT"))
        assertEquals(2001, inquiry!!.getIntExtra("EXTRA_DOCTOR_ID", 0))

        // a package bought without a doctor (the newest, first in a new list)
        BackendStandin.store().addFor(phone, "package_order", """{"id":963,"status":204,"order_sn":"PK9630003","provider_id":null,"goods_name":"康复随访服务包",
            "pgoods_list":[{"gname":"图文问诊","gcount":2,"gusable_count":2,"gtype":101},{"gname":"远程程控","gcount":1,"gusable_count":1,"gtype":103}]}""")
        val list2 = Shop.open(SCSPackageListActivity::class.java)
        Shop.tap(Shop.shown(list2, "康复随访服务包"))
        val pkg = Shop.started(list2)!!
        val open = Shop.open(SCSPackageDetailActivity::class.java, pkg)
        Shop.shown(open, "PK9630003")
        // no doctor and no assistant: their pictures are hidden with their blocks
        assertTrue(!open.findViewById<android.view.View>(R.id.doctor_header_iv).isShown && !open.findViewById<android.view.View>(R.id.assistant_qr_iv).isShown)
        fun use(service: String) = Shop.find(Shop.shown(open, service).parent as android.view.View) { it.id == R.id.consulation_button_tv }!!.performClick()
        use("图文问诊")
        // the list is capped at about 70% of the screen's height, so its last row is scrolled to
        var doctors: androidx.recyclerview.widget.RecyclerView? = null
        Shop.waitFor("the doctors listed") {
            doctors = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView?.findViewById(R.id.mListRv)
            (doctors?.adapter?.itemCount ?: 0) > 0
        }
        doctors!!.scrollToPosition(doctors!!.adapter!!.itemCount - 1)
        Shop.tapInPopup("请选择问诊医生", "问诊") // the last row's
        Shop.waitFor("the inquiry with the chosen doctor") { inquiry = Shop.started(open); inquiry != null }
        assertEquals(2011, inquiry!!.getIntExtra("EXTRA_DOCTOR_ID", 0))
        use("远程程控")
        Shop.tapInPopup("请选择远程程控医生", "问诊")
        var remote: android.content.Intent? = null
        Shop.waitFor("the remote appointment with the chosen doctor") { remote = Shop.started(open); remote != null }
        assertEquals(RemoteProtocolActivity::class.java.name, remote!!.component!!.className)

        // each order made through the package (discount 103, its id as coupon) uses one count: after two inquiries none is left
        repeat(2) {
            RetrofitTools.createApi(ApiService::class.java).submitInquiry(ParamMap().addParam("doctor_id", 2011).addParam("type", 501)
                .addParam("discount_type", 103).addParam("coupon_id", 963)).blockingFirst()
        }
        val spent = Shop.open(SCSPackageDetailActivity::class.java, pkg)
        val row = Shop.shown(spent, "图文问诊").parent as android.view.View
        assertEquals(listOf("总次数：", "2"), Account.texts(Shop.find(row) { it.id == R.id.total_ll }!!))
        assertEquals(listOf("可用次数：", "0"), Account.texts(Shop.find(row) { it.id == R.id.usable_ll }!!))
        Shop.find(row) { it.id == R.id.consulation_button_tv }!!.performClick()
        assertTrue(Account.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("已无可用剩余次数"))
    }

    /** A package bound to provider 0, whose doctor's details are never loaded: its service says so and the page stays. */
    @Test
    fun serviceOfAPackageWithoutTheDoctorsDetailsSaysSo() {
        Shop.signIn()
        BackendStandin.store().addFor(SpTools.getString("KEY_LOGIN_NAME"), "package_order", """{"id":964,"status":204,"order_sn":"PK9640004","provider_id":0,"goods_name":"康复随访服务包",
            "pgoods_list":[{"gname":"图文问诊","gcount":2,"gusable_count":2,"gtype":101}]}""")
        val list = Shop.open(SCSPackageListActivity::class.java)
        Shop.tap(Shop.shown(list, "康复随访服务包"))
        val open = Shop.open(SCSPackageDetailActivity::class.java, Shop.started(list)!!)
        Shop.shown(open, "PK9640004")
        Shop.tap(Shop.find(Shop.shown(open, "图文问诊").parent as android.view.View) { it.id == R.id.consulation_button_tv }!!)
        assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast())
        assertFalse(open.isFinishing)
    }
}
