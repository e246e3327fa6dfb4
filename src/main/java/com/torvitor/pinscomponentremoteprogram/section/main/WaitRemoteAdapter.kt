/*
 * Binds doctor records to a waiting-room list that shows each avatar and name. A divider view
 * appears under every row except the last.
 */
package com.torvitor.pinscomponentremoteprogram.section.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.glide.ImageUtils
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean

class WaitRemoteAdapter : BaseQuickAdapter<DirectRemoteBean, BaseViewHolder>(
    R.layout.item_wait_remote_room
) {
    override fun convert(holder: BaseViewHolder, item: DirectRemoteBean) {
        val ivDoctorImg = holder.getView<ImageView>(R.id.mDoctorImg)
        val tvView = holder.getView<View>(R.id.mView)
        // Compares the holder's adapter position with the last index of data. For example, with 3
        // items only position 2 hides the divider. Both branches set visibility, so a recycled row
        // is always reset.
        val isLast = holder.adapterPosition == data.size - 1
        if (isLast) {
            tvView.visibility = View.GONE
        } else {
            tvView.visibility = View.VISIBLE
        }
        ImageUtils.displayRound25(ivDoctorImg,item.face_url,R.drawable.icon_default_doctor)
        holder.getView<TextView>(R.id.mDoctorNameTv).text = item.doctor_name
    }
}
