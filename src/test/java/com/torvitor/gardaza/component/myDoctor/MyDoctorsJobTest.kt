package com.torvitor.gardaza.component.myDoctor

import android.content.Intent
import android.hardware.Camera
import android.view.View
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

/** J12: a doctor's QR code seen by the scanner adds the doctor, whose page then unfollows and follows again. */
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
        val host = DoctorsKit.login("13800000012")
        // as ContactsFragment's scan button starts it
        val scanner = DoctorsKit.open(Intent(host, AddDoctorQrcodeActivity::class.java).putExtra("fromList", true))
        val camera: Camera = ReflectionHelpers.getField(scanner.get().findViewById<ZXingView>(R.id.zxingview), "camera")
        val size = camera.parameters.previewSize
        DoctorsKit.waitFor("the scanner to look") { ReflectionHelpers.getField<Any?>(shadowOf(camera), "previewCallback") != null }
        shadowOf(camera).invokePreviewCallback(frame("https://doctor.example/qrcode?doctor_id=2002", size.width, size.height))

        val page = DoctorsKit.open(DoctorsKit.nextStarted("the doctor's page")).get() as DoctorInfoNewActivity
        assertEquals(2002, page.doctorId)
        DoctorsKit.waitFor("the doctor shown as followed") { page.findViewById<View>(R.id.mFocusRv).isShown }

        page.findViewById<View>(R.id.mFocusRv).performClick()
        DoctorsKit.okInDialog()
        DoctorsKit.waitFor("the doctor unfollowed") { page.findViewById<View>(R.id.mNoFocusRv).isShown }
        page.findViewById<View>(R.id.mNoFocusRv).performClick()
        DoctorsKit.waitFor("the doctor followed") { page.findViewById<View>(R.id.mFocusRv).isShown }

        // the backend kept it: a new page of the doctor shows them followed
        val again = DoctorsKit.doctorPage(host, 2002)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.mFocusRv).visibility)
    }
}
