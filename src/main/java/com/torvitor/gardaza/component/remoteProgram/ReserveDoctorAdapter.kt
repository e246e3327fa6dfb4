/*
 * Binds one doctor row of the reservation list: avatar, name, title and office, hospital, and
 * either a booking control or a text badge. Every branch sets each view it touches, including both
 * visibilities, so a recycled holder never keeps the state of a previous row.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.ImageUtils

class ReserveDoctorAdapter : BaseQuickAdapter<RemoteReserveDoctorBean, BaseViewHolder>(R.layout.item_remote_reserve_doctor) {

    override fun convert(holder: BaseViewHolder, item: RemoteReserveDoctorBean) {
        val mReserveRl = holder.getView<RelativeLayout>(R.id.mReserveRl)
        val mNumberTv = holder.getView<TextView>(R.id.mNumberTv)
        ImageUtils.displayRound25(
            holder.getView<ImageView>(R.id.item_remote_iv_pic),
            item.face_url,
            R.drawable.icon_default_doctor,
        )
        holder.getView<TextView>(R.id.item_remote_tv_name).text = item.doctor_name

        val mPositionTv = holder.getView<TextView>(R.id.item_remote_tv_positon)
        val mView = holder.getView<View>(com.netease.nim.uikit.R.id.mView)
        val mOffice = holder.getView<TextView>(R.id.mOffice)

        // With either field empty, the divider is hidden, the office text is cleared, and
        // whichever field has text goes into the position view; if both are empty, the office
        // value (null or empty) goes there and the row shows no title.
        if (item.position.isNullOrEmpty() || item.office.isNullOrEmpty()) {
            mOffice.text = ""
            if (item.position.isNullOrEmpty()) {
                mPositionTv.text = item.office
                mView.visibility = View.GONE
            } else if (item.office.isNullOrEmpty()) {
                mPositionTv.text = item.position
                mView.visibility = View.GONE
            }
        }else{
            mPositionTv.text = item.position
            mView.visibility = View.VISIBLE
            mOffice.text = item.office
        }
        holder.getView<TextView>(R.id.mHospitalName).text = item.hospital_name

        // A doctor with an arrangement and available_count above zero gets the booking control;
        // available_count 0 or less shows 约满 instead, and no arrangement shows 无号 whatever the
        // count.
        if (item.appointment_arrange) {
            if (item.available_count > 0) {
                mNumberTv.visibility = View.GONE
                mReserveRl.visibility = View.VISIBLE
            } else {
                mNumberTv.visibility = View.VISIBLE
                mReserveRl.visibility = View.GONE
                mNumberTv.text = "约满"
            }
        } else {
            mNumberTv.visibility = View.VISIBLE
            mReserveRl.visibility = View.GONE
            mNumberTv.text = "无号"
        }
    }
}
