/*
 * Binds appointment records to list rows. Each row shows the doctor's name, a formatted date
 * followed by the time string, and a status label. The label is looked up by number in the
 * collection that getStatusName returns.
 */
package com.torvitor.pinscomponentremoteprogram.section.main

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.pinscomponentremoteprogram.section.data.getStatusName
import java.util.Date

class ReserveAdapter : BaseQuickAdapter<DirectRemoteBean, BaseViewHolder>(
    R.layout.item_remote_reserve
) {
    override fun convert(holder: BaseViewHolder, item: DirectRemoteBean) {
        val tvDoctorNameTv = holder.getView<TextView>(R.id.mDoctorNameTv)
        val tvRemoteTimeTv = holder.getView<TextView>(R.id.mRemoteTimeTv)
        val tvStatusTv = holder.getView<TextView>(R.id.mStatusTv)
        tvDoctorNameTv.text = item.doctor_name
        // Calls toLong on appointment_date and treats the result as epoch milliseconds for Date,
        // so a string that is not a number throws.
        tvRemoteTimeTv.text =
            DateFormatUtils.formatDateDFWeek(Date(item.appointment_date.toLong())) + " " + item.appointment_time
        // Below 204 the label is keyed by order_status, and from 204 upward by appointment_state.
        // For example, order_status 203 shows the label stored under 203. order_status 204 shows
        // the label stored under the appointment_state value.
        tvStatusTv.text = if (item.order_status < 204)
            getStatusName.getStatusName(context)[item.order_status]
        else
            getStatusName.getStatusName(context)[item.appointment_state];

    }
}
