/*
 * Binds a DirectRemoteBean to a doctor row with avatar, name, hospital, an online badge and a
 * badge for today's appointment. on_line picks the online badge text and colours and hides or
 * shows the mImgBack view. appointment_time decides the appointment badge and whether the time
 * line is shown, and the two flags together decide whether mRemoteRl appears.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.ImageUtils

/**
 * 医生头像、姓名、医院、在线、离线、预约状态
 */
class ToRemoteAdapter : BaseQuickAdapter<DirectRemoteBean, BaseViewHolder>(R.layout.item_to_remote_doctor_list) {


    /**
     * Each branch sets text, colour, background and visibility together because rows are recycled,
     * and any field left unset would keep the previous item's state.
     */
    override fun convert(holder: BaseViewHolder, item: DirectRemoteBean) {
        val mOnlineTv = holder.getView<TextView>(R.id.mOnlineTv)
        val mHaveReserveTv = holder.getView<TextView>(R.id.mHaveReserve)
        val mRemoteTimeTv = holder.getView<TextView>(R.id.mRemoteTimeTv)
        val mRemoteRl = holder.getView<RelativeLayout>(R.id.mRemoteRl)

        val mImgBack = holder.getView<View>(R.id.mImgBack)
        ImageUtils.displayRound25(holder.getView<ImageView>(R.id.mImgHead), item.face_url ,R.drawable.icon_default_doctor)

        holder.getView<TextView>(R.id.mDoctorName).text = item.doctor_name
        holder.getView<TextView>(R.id.mHospital).text =  item.hospital_name
        // Online hides mImgBack; offline shows it.
        if (item.on_line){

            mOnlineTv.text = "在线"
            mOnlineTv.setTextColor(Color.parseColor("#FFFFFF"))
            mOnlineTv.setBackgroundResource(R.drawable.corner_8_1fccaa)
            mImgBack.visibility = View.GONE

        } else {

            mOnlineTv.text = "离线"
            mOnlineTv.setTextColor(Color.parseColor("#626466"))
            mOnlineTv.setBackgroundResource(R.drawable.corner_8_e8eaed)
            mImgBack.visibility = View.VISIBLE

        }
        // Null and empty appointment_time both count as no appointment, so the time line is
        // hidden.
        if (item.appointment_time.isNullOrEmpty()){
            mHaveReserveTv.setTextColor(Color.parseColor("#FF9800"))
            mHaveReserveTv.text = "今日未预约"
            mHaveReserveTv.setBackgroundResource(R.drawable.corner_2_fff8ed)
            mRemoteTimeTv.visibility = View.GONE
        }  else {
            mHaveReserveTv.setTextColor(Color.parseColor("#3072F6"))
            mHaveReserveTv.text = "今日已预约"
            mHaveReserveTv.setBackgroundResource(R.drawable.corner_2_f0f5ff)
            mRemoteTimeTv.visibility = View.VISIBLE
            mRemoteTimeTv.text = "程控时间： ${item.appointment_time}"


        }
        // Hidden only when the doctor is offline and has no appointment; an offline doctor with an
        // appointment time still shows mRemoteRl.
        mRemoteRl.visibility = if (item.on_line || !item.appointment_time.isNullOrEmpty()){
            View.VISIBLE
        }  else {
            View.GONE
        }
    }
}
