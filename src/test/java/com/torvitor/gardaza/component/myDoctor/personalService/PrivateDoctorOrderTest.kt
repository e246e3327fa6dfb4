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
import com.torvitor.standin.backend.BackendStandin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A private doctor picked in the list shows its detail; a private-doctor order picked in the order list shows that order. */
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

    /** The list hands the doctor on to the detail, which lists the package's services (type 102 rows) under their titles. */
    @Test
    fun privateDoctorListOpensItsDetail() {
        val host = DoctorsKit.login("13970001019")
        BackendStandin.store().addFor("13970001019", "private_doctor", "{\"id\":1,\"doctor_id\":\"2002\",\"doctor_name\":\"李华\","
            + "\"start_time\":0,\"end_time\":0,\"inquiry_count\":3,\"video_count\":1,\"doctor_assistant\":0,\"doctor_assistant_name\":\"\","
            + "\"assistant_tel\":\"\",\"package_introduce\":\"[{\\\"type\\\":102,\\\"id\\\":3,\\\"title\\\":\\\"专属医生助理\\\"}]\"}")
        val list = DoctorsKit.open(Intent(host, MyPrivateDoctor::class.java)).get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        DoctorsKit.waitFor("the private doctor") { rows.adapter!!.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        rows.getChildAt(0).findViewById<android.view.View>(R.id.constraintLayout).performClick()
        val detail = DoctorsKit.open(DoctorsKit.nextStarted("the private doctor's detail")).get()
        val services = detail.findViewById<RecyclerView>(R.id.recycler_view)
        services.measure(0, 0); services.layout(0, 0, 1080, 1920)
        DoctorsKit.waitFor("the package's service") { DoctorsKit.shows(detail, "专属医生助理") }
    }
}
