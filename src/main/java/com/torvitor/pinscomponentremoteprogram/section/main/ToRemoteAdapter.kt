/*
 * Binds doctor records to rows of a remote-consultation list. Each row shows the avatar, name and
 * hospital, an online or offline badge, and a badge saying whether the doctor has an appointment
 * today. The remote action area is shown only when the doctor is online or has an appointment
 * time.
 */
package com.torvitor.pinscomponentremoteprogram.section.main

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.glide.ImageUtils
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean

class ToRemoteAdapter : BaseQuickAdapter<DirectRemoteBean, BaseViewHolder>(
    R.layout.item_to_remote_doctor_list
) {
    override fun convert(holder: BaseViewHolder, item: DirectRemoteBean) {
        val tvOnline = holder.getView<TextView>(R.id.mOnlineTv)
        val tvHavaReserve = holder.getView<TextView>(R.id.mHaveReserve)
        val tvRemoteTime = holder.getView<TextView>(R.id.mRemoteTimeTv)
        val rlRemote = holder.getView<RelativeLayout>(R.id.mRemoteRl)
        val ivImgBack = holder.getView<View>(R.id.mImgBack)



        ImageUtils.displayRound25(holder.getView<ImageView>(R.id.mDoctorImg),item.face_url,R.drawable.icon_default_doctor)
        holder.getView<TextView>(R.id.mDoctorNameTv).text = item.doctor_name
        holder.getView<TextView>(R.id.mHospitalTv).text = item.hospital_name
        // Every branch sets text, colour, background and visibility together, because recycled
        // rows keep the values of the item they showed before.
        if (item.on_line) {
            tvOnline.text = context.getString(R.string.online)
            tvOnline.setTextColor(Color.parseColor("#FFFFFF"))
            tvOnline.setBackgroundResource(R.drawable.corner_8_1fccaa)
            // The back overlay view is visible only for offline doctors.
            ivImgBack.visibility = View.GONE
        } else {
            tvOnline.text = context.getString(R.string.offline)
            tvOnline.setTextColor(Color.parseColor("#626466"))
            tvOnline.setBackgroundResource(R.drawable.corner_8_e8eaed)
            ivImgBack.visibility = View.VISIBLE
        }
        // A null or empty appointment_time counts as no booking today and hides the time line.
        // Otherwise the time is passed into the remote_time format string.
        if (item.appointment_time.isNullOrEmpty()) {
            tvHavaReserve.setTextColor(Color.parseColor("#FF9800"))
            tvHavaReserve.text = context.getString(R.string.no_appoint_tody)
            tvHavaReserve.setBackgroundResource(R.drawable.corner_2_fff8ed)
            tvRemoteTime.visibility = View.GONE
        } else {
            tvHavaReserve.setTextColor(Color.parseColor("#3072F6"))
            tvHavaReserve.text = context.getString(R.string.already_booked_today)
            tvHavaReserve.setBackgroundResource(R.drawable.corner_2_f0f5ff)
            tvRemoteTime.visibility = View.VISIBLE
            tvRemoteTime.text =
                    context.getString(R.string.remote_time, item.appointment_time)
        }
        // Either condition alone is enough. An offline doctor with an appointment time of "10:00"
        // still shows the area. An offline doctor with no time hides it.
        if (item.on_line || !item.appointment_time.isNullOrEmpty()) {
            rlRemote.visibility = View.VISIBLE
        } else {
            rlRemote.visibility = View.GONE
        }
    }

}
