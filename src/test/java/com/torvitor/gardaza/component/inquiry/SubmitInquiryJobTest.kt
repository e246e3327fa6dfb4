package com.torvitor.gardaza.component.inquiry

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.DoctorsKit
import com.torvitor.gardaza.component.inquiry.order.InquiryOrderDetailActivity
import com.torvitor.gardaza.component.inquiry.submit.InquiryConfirmFragment
import com.torvitor.gardaza.component.inquiry.submit.InquirySubmit1Fragment
import com.torvitor.gardaza.component.inquiry.submit.InquirySubmit2Fragment
import com.torvitor.gardaza.component.inquiry.submit.InquirySubmit3Fragment
import com.torvitor.gardaza.component.inquiry.submit.InquirySubmitAllergyFragment
import com.torvitor.gardaza.component.inquiry.submit.InquiryPatientInfoFragment1
import com.torvitor.gardaza.component.videoInquiry.submit.VideoInquiryProtocolFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The doctor's services lead into the inquiry form: a complete profile straight to the medicines step and on to submitInquiry, a new patient first to their identity. */
@RunWith(RobolectricTestRunner::class)
class SubmitInquiryJobTest {
    @Test
    fun submitsAnInquiryAndOpensItsOrder() {
        val host = DoctorsKit.login("13970001014")
        DoctorsKit.completeProfile()
        val protocol = DoctorsKit.open(DoctorsKit.inquiryIntent(host, R.id.mGraphicLl)).get()
        DoctorsKit.top(protocol).requireView().apply {
            findViewById<CheckBox>(R.id.cb_agree).isChecked = true
            findViewById<View>(R.id.btn_submit).performClick()
        }
        val form = DoctorsKit.open(DoctorsKit.nextStarted("the form")).get()
        val medicines = DoctorsKit.top(form)
        assertTrue(medicines is InquirySubmit1Fragment)
        val allergy = DoctorsKit.next(form) {
            medicines.requireView().findViewById<View>(R.id.radio2).performClick()
            medicines.requireView().findViewById<View>(R.id.button).performClick()
        }
        assertTrue(allergy is InquirySubmitAllergyFragment)
        val content = DoctorsKit.next(form) {
            allergy.requireView().apply {
                findViewById<View>(R.id.radio_2).performClick()
                findViewById<View>(R.id.radio_4).performClick()
                findViewById<View>(R.id.button).performClick()
            }
        }
        assertTrue(content is InquirySubmit2Fragment)
        val questions = DoctorsKit.next(form) {
            content.requireView().findViewById<EditText>(R.id.edit_text).setText("双手震颤加重，夜间翻身困难已有两周")
            content.requireView().findViewById<View>(R.id.button).performClick()
        }
        assertTrue(questions is InquirySubmit3Fragment)
        val confirm = DoctorsKit.next(form) { questions.requireView().findViewById<View>(R.id.button).performClick() }
        assertTrue(confirm is InquiryConfirmFragment)
        DoctorsKit.waitFor("the inquiry coupon, read with its dates") { DoctorsKit.shows(form, "只需付 10 元") }
        confirm.requireView().findViewById<View>(R.id.mCommitTv).performClick()

        val order = DoctorsKit.nextStarted("the new order")
        assertEquals(InquiryOrderDetailActivity::class.java.name, order.component!!.className)
        val detail = DoctorsKit.open(order).get()
        DoctorsKit.waitFor("the order's doctor") { DoctorsKit.shows(detail, "王明") }
    }

    @Test
    fun videoServiceAsksANewPatientForIdentityFirst() {
        val host = DoctorsKit.login("13970001019")
        val protocol = DoctorsKit.open(DoctorsKit.inquiryIntent(host, R.id.mVideoLl)).get()
        assertTrue(DoctorsKit.top(protocol) is VideoInquiryProtocolFragment)
        DoctorsKit.top(protocol).requireView().apply {
            findViewById<CheckBox>(R.id.cb_agree).isChecked = true
            findViewById<View>(R.id.btn_submit).performClick()
        }
        val form = DoctorsKit.open(DoctorsKit.nextStarted("the form")).get()
        assertTrue(DoctorsKit.top(form) is InquiryPatientInfoFragment1)
    }
}
