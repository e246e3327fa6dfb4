package com.torvitor.gardaza.component.myDoctor

import android.content.Intent
import android.hardware.Camera
import android.view.View
import com.google.android.material.tabs.TabLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.gardaza.component.home.HomeDoctorFragment
import com.torvitor.gardaza.component.home.MainActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.UserUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.DoctorsKit
import com.torvitor.gardaza.view.zxingview.ZXingView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** A doctor's QR code seen by the scanner adds the doctor, whose page then unfollows and follows again; the doctor tab lists the followed doctors. */
@RunWith(RobolectricTestRunner::class)
class MyDoctorsJobTest {

    /** An NV21 camera frame showing the QR code of [text]. */
    private fun frame(text: String, w: Int, h: Int): ByteArray {
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, minOf(w, h), minOf(w, h))
        val out = ByteArray(w * h * 3 / 2) { 128.toByte() }
        for (y in 0 until h) for (x in 0 until w) out[y * w + x] = if (x < code.width && y < code.height && code[x, y]) 0 else 255.toByte()
        return out
    }

    @Test
    fun addByQrCodeThenUnfollowAndFollow() {
        val host = DoctorsKit.login("13970001012")
        // as ContactsFragment's scan button starts it
        val scanner = DoctorsKit.open(Intent(host, AddDoctorQrcodeActivity::class.java).putExtra("fromList", true))
        val camera: Camera = ReflectionHelpers.getField(scanner.get().findViewById<ZXingView>(R.id.zxingview), "camera")
        val size = camera.parameters.previewSize
        DoctorsKit.waitFor("the scanner to look") { ReflectionHelpers.getField<Any?>(shadowOf(camera), "previewCallback") != null }
        shadowOf(camera).invokePreviewCallback(frame("https://doctor.example/qrcode?doctor_id=2002", size.width, size.height))

        val page = DoctorsKit.open(DoctorsKit.nextStarted("the doctor's page")).get() as DoctorInfoNewActivity
        assertEquals(2002, page.doctorId)
        // the follow buttons are both shown until the doctor's info comes; a tap before it only toasts "网络异常,请稍后再试"
        DoctorsKit.waitFor("the doctor shown as followed") { page.isdoctorInfoBeanInitiazled() && page.findViewById<View>(R.id.mFocusRv).isShown }

        page.findViewById<View>(R.id.mFocusRv).performClick()
        DoctorsKit.okInDialog()
        DoctorsKit.waitFor("the doctor unfollowed") { page.findViewById<View>(R.id.mNoFocusRv).isShown }
        page.findViewById<View>(R.id.mNoFocusRv).performClick()
        DoctorsKit.waitFor("the doctor followed") { page.findViewById<View>(R.id.mFocusRv).isShown }

        // the backend kept it: a new page of the doctor shows them followed
        val again = DoctorsKit.doctorPage(host, 2002)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.mFocusRv).visibility)
    }

    @Test
    fun followedDoctorIsListedInTheDoctorTab() {
        val host = DoctorsKit.login("13970001021")
        RetrofitTools.createApi(ApiService::class.java).addDoctorWithId(ParamMap().addParam("doctor_id", 2011)
            .addParam("patient_id", UserUtils.getUserId())).blockingFirst() // followed earlier, as DoctorInfoNewActivity does
        val main = DoctorsKit.open(Intent(host, MainActivity::class.java)).get() as MainActivity
        main.changeFragment(1)
        var tab: HomeDoctorFragment? = null
        DoctorsKit.waitFor("the doctor tab") { tab = main.supportFragmentManager.fragments.filterIsInstance<HomeDoctorFragment>().firstOrNull(); tab?.view != null }
        tab!!.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select() // 我关注的医生
        var list: MyDoctorFragment? = null
        DoctorsKit.waitFor("the followed doctor listed") {
            list = tab!!.childFragmentManager.fragments.filterIsInstance<MyDoctorFragment>().firstOrNull()
            (list?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount ?: 0) > 0
        }
        val rows = list!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        assertEquals("张伟", rows.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        rows.getChildAt(0).performClick()
        assertEquals(2011, DoctorsKit.nextStarted("the doctor's page", DoctorInfoNewActivity::class.java)
            .getIntExtra(DoctorInfoNewActivity.EXTRA_DOCTOR_ID, 0))
    }
}
