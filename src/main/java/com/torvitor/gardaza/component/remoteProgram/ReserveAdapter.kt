/*
 * Binds each reservation row of a BaseQuickAdapter list, showing the doctor name, the appointment
 * day followed by the time text, and a status label looked up in getStatusName.sparseArray.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.remoteProgram.business.getStatusName
import java.util.Date

class ReserveAdapter : BaseQuickAdapter<DirectRemoteBean, BaseViewHolder>(R.layout.item_remote_reserve) {
    override fun convert(holder: BaseViewHolder, item: DirectRemoteBean) {
        holder.getView<TextView>(R.id.item_remote_tv_name).text = item.doctor_name
        holder.getView<TextView>(R.id.mRemoteTimeTv).text = DateFormatUtils.formatDateDFWeek(Date(item.appointment_date)) + " " + item.appointment_time
        // Codes below 204 take the label from order_status, and from 204 up appointment_state
        // decides it; for example, order_status 203 shows the label for 203, while 204 shows the
        // label for appointment_state.
        holder.getView<TextView>(R.id.mStatusTv).text = if (item.order_status < 204) {
            getStatusName.sparseArray[item.order_status]
        } else {
            getStatusName.sparseArray[item.appointment_state]
        }
    }
}
