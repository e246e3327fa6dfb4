/*
 * Binds a DirectRemoteBean to a waiting-room row showing only the doctor's avatar and name; every
 * other bean field is ignored here.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.ImageUtils

/**
 *医生头像、姓名
 */
class WaitRemoteAdapter : BaseQuickAdapter<DirectRemoteBean, BaseViewHolder>(R.layout.item_old_wait_remote_room) {



    override fun convert(holder: BaseViewHolder, item: DirectRemoteBean) {
        // Same avatar call as ToRemoteAdapter, passing icon_default_doctor as the third argument.
        ImageUtils.displayRound25(holder.getView<ImageView>(R.id.mImgHead), item.face_url,R.drawable.icon_default_doctor)

        holder.getView<TextView>(R.id.mDoctorName).text = item.doctor_name

    }
}
