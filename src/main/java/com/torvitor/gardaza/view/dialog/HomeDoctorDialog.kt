/*
 * Full-screen, non-cancelable dialog that presents a doctor card built from a URI's query
 * parameters. After onCreate sets the layout, showDoctorInfo fills the photo, name, position and
 * hospital views. It also makes the card open the doctor's detail screen when an id is present.
 * Only the close image or a tap on the card dismisses the dialog.
 */
package com.torvitor.gardaza.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.imageview.ShapeableImageView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.coupon.CouponListActivity
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity
import com.torvitor.gardaza.utils.ImageUtils

import java.net.URLDecoder

class HomeDoctorDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_home_doctor)
        // Transparent window background, so only the layout's own content is drawn.
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)

        findViewById<ImageView>(R.id.cancelImg).setOnClickListener {
            dismiss()
        }

        this.setCancelable(false)
    }

    /**
     * Needs the layout from onCreate, so call it after the dialog is shown. Any exception while
     * reading the URI or filling the views is caught and printed, and the dialog stays up.
     */
    fun showDoctorInfo(uri: Uri) {
        try {
            val doctorFacePath = uri.getQueryParameter("face_path")
            val name = uri.getQueryParameter("name")
            val officePosition = uri.getQueryParameter("office_position")
            val doctorHospital = uri.getQueryParameter("hospital")
            val doctorId = uri.getQueryParameter("id")
            // `getQueryParameter` already decodes once, so `face_path` is decoded a second time
            // here. A missing or undecodable `face_path` falls back to the raw value (or empty),
            // so the remaining views are still set.
            val decodeFacePath = runCatching { URLDecoder.decode(doctorFacePath, "utf-8") }
                .getOrDefault(doctorFacePath.orEmpty())
            ImageUtils.display(
                findViewById<ShapeableImageView>(R.id.doctorImg),
                decodeFacePath,
                R.drawable.icon_default_doctor
            )
            // Absent parameters come back as null, which TextView shows as empty text.
            findViewById<TextView>(R.id.doctorNameTv).text = name
            findViewById<TextView>(R.id.doctorPositionTv).text = officePosition
            findViewById<TextView>(R.id.doctorHospitalTv).text = doctorHospital
            findViewById<ConstraintLayout>(R.id.doctorCl).setOnClickListener {
                val intent = Intent(context, CouponListActivity::class.java)
                // Without an id, the tap still dismisses the dialog but opens nothing.
                if (doctorId != null) {
                    DoctorInfoNewActivity.startActivity(context, doctorId.toInt())
                }
                dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
