package com.torvitor.gardaza.component.inquiry

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.DoctorsKit
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The inquiry home's search finds a doctor by skill, and the found doctor's row opens their page. */
@RunWith(RobolectricTestRunner::class)
class FindDoctorJobTest {
    @Test
    fun searchFindsDoctorAndOpensTheirPage() {
        val host = DoctorsKit.login("13970001013")
        val main = DoctorsKit.open(Intent(host, InquiryMainActivity::class.java)).get()
        main.findViewById<android.view.View>(R.id.tv_search).performClick()
        val list = DoctorsKit.open(DoctorsKit.nextStarted("the search screen")).get()
        list.findViewById<EditText>(R.id.et_search).setText("癫痫")
        list.findViewById<android.view.View>(R.id.tv_search).performClick()
        val result = DoctorsKit.open(DoctorsKit.nextStarted("the results")).get()
        val rows = result.findViewById<RecyclerView>(R.id.rv_doctor)
        DoctorsKit.waitFor("the found doctors") { rows.adapter!!.itemCount > 0 }
        assertEquals(1, rows.adapter!!.itemCount)
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        rows.getChildAt(0).performClick()
        val page = DoctorsKit.nextStarted("the doctor's page")
        assertEquals(DoctorInfoNewActivity::class.java.name, page.component!!.className)
        assertEquals(2002, page.getIntExtra(DoctorInfoNewActivity.EXTRA_DOCTOR_ID, 0))
    }
}
