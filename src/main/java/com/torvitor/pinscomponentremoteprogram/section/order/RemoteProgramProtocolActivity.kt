/*
 * Shows the reserved doctor's card on an agreement screen and lets the user reach the reservation
 * page only after agreeing. Agreement is stored per user in preferences, under a fixed prefix plus
 * the user id. build reads that flag to tick the checkbox and lock it. toReserveActivity2 writes
 * the flag, opens RemoteReserveRemoteModuleActivity2 and closes this screen. Submitting with the
 * box unticked opens a dialog, and confirming the dialog counts as agreement and takes the same
 * path.
 */
package com.torvitor.pinscomponentremoteprogram.section.order

import android.app.Activity
import android.content.Intent
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.glide.ImageUtils
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.torvitor.pinscomponentremoteprogram.webView.WebActivity
import kotlinx.android.synthetic.main.activvity_remote_program_protocol.*

class RemoteProgramProtocolActivity : BaseNewActivity() {

    override fun getLayoutId(): Int = R.layout.activvity_remote_program_protocol

    override fun build() {
        setTitleTv(getString(R.string.remote_program))
        // Once the user has agreed, the box starts ticked and is made unclickable, so it cannot be
        // unticked later; otherwise it starts unticked and stays clickable.
        if (SpTools.getBoolean("KEY_HOSPITAL_PROTOCOL_READ" + com.torvitor.pinscomponentremoteprogram.utils.getUserId(), false)) {
            cb_agree.isChecked = true
            cb_agree.isClickable = false
        } else {
            cb_agree.isChecked = false
        }
        //显示预约医生信息
        CurrentDoctorRemoteInfo.reserveDoctorBean?.let {
            showInfo(it)
        }
        privacy.setOnClickListener {
            //隐私政策
            WebActivity.start(context, getString(R.string.REMOTE_PRIVACY_PROTOCOL),
                getString(R.string.label_privacy_policy));
        }
        btn_submit.setOnClickListener {
            if (!cb_agree.isChecked) {
                // With the box unticked, only the dialog's confirm lambda ticks it and moves on;
                // the return below stops the direct call, so the next page is never opened twice.
                AlertDialog.showDialog(context as Activity, getString(R.string.agree_privacy_policy), {
                    //弹框同意了默认是同意的
                    cb_agree.isChecked = true
                    toReserveActivity2()
                    true
                }, true)
                return@setOnClickListener
            }
            toReserveActivity2()
        }
    }

    //记录已读协议并进入预约页
    private fun toReserveActivity2() {
        // The flag is saved before leaving, so the same user's next visit opens with the box
        // locked; finish keeps this screen off the back stack.
        SpTools.saveProp("KEY_HOSPITAL_PROTOCOL_READ" + com.torvitor.pinscomponentremoteprogram.utils.getUserId(), true)
        startActivity(
            Intent(context, RemoteReserveRemoteModuleActivity2::class.java)
        )
        finish()
    }

    private fun showInfo(doctorInfoBean: RemoteReserveDoctorBean) {
        ImageUtils.displayRound(
            doctor_image,
            doctorInfoBean.face_url,
            R.mipmap.icon_default_doctor
        )
        doctor_name.text = doctorInfoBean.doctor_name
        // Both parts must be present, giving for example "Chief·Neurology"; if either is null the
        // line is blank instead of containing the text "null" that string concatenation would
        // produce.
        if (doctorInfoBean.office == null || doctorInfoBean.position == null) {
            doctor_position.text = ""
        } else {
            doctor_position.text =
                doctorInfoBean.position + "·" + doctorInfoBean.office
        }

        // A missing hospital name shows as empty text.
        if (doctorInfoBean.hospital_name == null) {
            doctor_hospital.text = ""
        } else {
            doctor_hospital.text = doctorInfoBean.hospital_name
        }
    }

}
