/*
 * Binds bookable-doctor records to list rows: avatar, name, position and office, hospital, and a
 * booking area. The position and office pair collapses into a single text field when either value
 * is missing. The booking area appears only when the doctor has an arrangement with slots left.
 * Otherwise a message in its place says why it is missing.
 */
package com.torvitor.pinscomponentremoteprogram.section.main

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.glide.ImageUtils
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean

class ReserveDoctorAdapter : BaseQuickAdapter<RemoteReserveDoctorBean, BaseViewHolder>(
    R.layout.item_remote_reserve_doctor
) {
    override fun convert(holder: BaseViewHolder, item: RemoteReserveDoctorBean) {
        val rlReserve = holder.getView<RelativeLayout>(R.id.mReserveRl)
        val mNumberTv = holder.getView<TextView>(R.id.mNumberTv)

        ImageUtils.displayRound25(holder.getView<ImageView>(R.id.mDoctorImg),item.face_url,R.drawable.icon_default_doctor)
        holder.getView<TextView>(R.id.mDoctorNameTv).text = item.doctor_name

        val tvPosition = holder.getView<TextView>(R.id.mPositionTv)
        val tvIcon = holder.getView<View>(R.id.mView)
        val tvDept = holder.getView<TextView>(R.id.mOffice)
        // When either value is null or empty, the office field is cleared and the separator view
        // is hidden. If position is missing, the position field shows the office instead. If both
        // are missing, it receives the office's null or empty value.
        if (item.position.isNullOrEmpty() || item.office.isNullOrEmpty()) {
            tvDept.text = ""
            if (item.position.isNullOrEmpty()) {
                tvPosition.text = item.office
                tvIcon.visibility = View.GONE
            } else if (item.office.isNullOrEmpty()) {
                tvPosition.text = item.position
                tvIcon.visibility = View.GONE
            }
        } else {
            tvPosition.text = item.position
            tvIcon.visibility = View.VISIBLE
            tvDept.text = item.office
        }
        holder.getView<TextView>(R.id.mHospitalTv).text = item.hospital_name
        // There are three outcomes. An arrangement with available_count above 0 shows the booking
        // area. An arrangement with 0 or fewer shows the expired message. No arrangement at all
        // shows the no-number message.
        if (item.appointment_arrange) {
            if (item.available_count > 0) {
                rlReserve.visibility = View.VISIBLE
                mNumberTv.visibility = View.GONE
            } else {
                rlReserve.visibility = View.GONE
                mNumberTv.visibility = View.VISIBLE
                mNumberTv.text = context.getString(R.string.appointment_expired)

            }
        } else {
            rlReserve.visibility = View.GONE
            mNumberTv.visibility = View.VISIBLE
            mNumberTv.text = context.getString(R.string.no_number)
        }
    }
}
