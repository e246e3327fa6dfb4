package com.torvitor.gardaza.component.person.order

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Shop
import com.torvitor.gardaza.component.inquiry.order.InquiryOrderDetailActivity
import com.torvitor.gardaza.component.medicine.MedicineOrderDetailActivity
import com.torvitor.gardaza.component.myDoctor.personalService.PrivateDoctorOrderDetailActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderListTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    /** Each order in the lists opens the detail screen of its type; the type filter picks private-doctor orders. */
    @Test
    fun eachOrderOpensTheDetailOfItsType() {
        Shop.signIn()
        val api = RetrofitTools.createApi(ApiService::class.java)
        fun order(module: Int, name: String) = ParamMap().addParam("doctor_id", 2001).addParam("module", module).addParam("goods_name", name)
        api.submitInquiry(order(501, "图文问诊")).blockingFirst()
        api.submitAppointment(order(503, "远程程控")).blockingFirst()
        api.submitPrivateDoctor(order(504, "私人医生服务")).blockingFirst()
        val sn = api.createMedicineOrder(ParamMap().addParam("pres_id", 3001)).blockingFirst().data

        val orders = Shop.open(OrderListActivity::class.java) // the Profile tab's order rows, newest first
        Shop.tap(Shop.shown(orders, "远程程控"))
        assertTrue(Shop.started(orders)!!.component!!.className.endsWith("OrderDetailActivity"))
        orders.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(1)
        Shop.tap(Shop.shown(orders, "图文问诊"))
        assertEquals(InquiryOrderDetailActivity::class.java.name, Shop.started(orders)!!.component!!.className)
        Shop.tap(Shop.shown(orders, "私人医生"))
        Shop.tap(Shop.shown(orders, "私人医生服务"))
        assertEquals(PrivateDoctorOrderDetailActivity::class.java.name, Shop.started(orders)!!.component!!.className)

        val medicine = Shop.open(OrderListActivity::class.java, Intent().putExtra("ONLYMEDCINE", 1))
        Shop.tap(Shop.shown(medicine, "订单号：$sn"))
        val detail = Shop.started(medicine)!!
        assertEquals(MedicineOrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(sn, detail.getStringExtra("com.gardaza.orderSn"))
    }
}
