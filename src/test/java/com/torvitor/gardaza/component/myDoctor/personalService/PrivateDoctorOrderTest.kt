package com.torvitor.gardaza.component.myDoctor.personalService

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.DoctorsKit
import com.torvitor.gardaza.component.person.order.OrderListActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.UserUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A private-doctor order picked in the order list shows that order: the list hands its id on as the Long the detail reads. */
@RunWith(RobolectricTestRunner::class)
class PrivateDoctorOrderTest {
    @Test
    fun orderListOpensThePrivateDoctorOrder() {
        val host = DoctorsKit.login("13970001018")
        RetrofitTools.createApi(ApiService::class.java).submitPrivateDoctor(ParamMap().addParam("doctor_id", 2011)
            .addParam("patient_id", UserUtils.getUserId()).addParam("package_id", 1)).blockingFirst()
        val list = DoctorsKit.open(Intent(host, OrderListActivity::class.java)).get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        DoctorsKit.waitFor("the order") { rows.adapter!!.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        rows.getChildAt(0).findViewById<android.view.View>(R.id.constraintLayout).performClick()
        val detail = DoctorsKit.open(DoctorsKit.nextStarted("the order's detail")).get()
        DoctorsKit.waitFor("the order's doctor") { DoctorsKit.shows(detail, "张伟") }
    }
}
