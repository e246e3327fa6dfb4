/*
 * Fills one row of the reserve list for each OrderBean: doctor avatar and name, appointment date
 * and time, a status label with its color, and the booking content. The label comes from one of
 * two status codes, while the color always comes from service_status. The view's starting text
 * color is cached on the view so that recycled rows can go back to it.
 */
package com.torvitor.pinscomponentremoteprogram.section.order

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.glide.ImageUtils
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.AppointmentOrderStatus
import com.torvitor.pinscomponentremoteprogram.section.order.data.OrderBean
import com.torvitor.pinscomponentremoteprogram.section.order.data.OrderStatusDetailEnum
import com.torvitor.pinscomponentremoteprogram.utils.getDiseaseReplace
import java.text.SimpleDateFormat

class ReserveAdapter(context: Activity) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_reserve_list) {

    override fun convert(helper: BaseViewHolder, item: OrderBean) {
        ImageUtils.displayRound(helper.getView<ImageView>(R.id.doctor_icon),item.doctor_face_url,R.drawable.icon_default_doctor)
        helper.getView<TextView>(R.id.tv_doctor_name).text = item.doctor_name
        val resTime = helper.getView<TextView>(R.id.tv_reserve_time)
        val orderStatus = helper.getView<TextView>(R.id.order_status)
        // Only the date comes from this pattern; the appointment_time string is added after two
        // spaces.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        resTime.text = context.getString(R.string.reserve_time) + ":" + dateFormat.format(item.appointment_date)+"  "+item.appointment_time
        // From status 204 upward the label describes service_status instead, so a row with status
        // 204 shows its service stage and one with 203 shows its own order stage.
        if (item.status >= 204) {
            orderStatus.text =
                OrderStatusDetailEnum.getOrderStatusDetailByCode(item.service_status)
                    .getDescription(context)
        } else {
            orderStatus.text = OrderStatusDetailEnum.getOrderStatusDetailByCode(item.status).getDescription(context)
        }
        // The color always follows service_status, even when the label came from status. Codes in
        // neither list get the text color the layout first gave the view.
        if (orderStatus.getTag(R.id.order_status) == null) {
            // Stored only on the first bind of this view, before any color below is applied, so
            // the tag holds the layout's colors; saving it later could capture the blue or grey
            // set for an earlier row.
            orderStatus.setTag(R.id.order_status, orderStatus.textColors)
        }
        when (item.service_status) {
            AppointmentOrderStatus.TO_BE_PAID, AppointmentOrderStatus.TO_BE_CONFIRMED, AppointmentOrderStatus.TO_PROGRAM, AppointmentOrderStatus.TO_PROGRAM_START, AppointmentOrderStatus.COMPLETE, AppointmentOrderStatus.NOT_SERVICE -> orderStatus.setTextColor(Color.parseColor("#3072f6"))
            AppointmentOrderStatus.CANCELED_PAY, AppointmentOrderStatus.PAY_TIME_OUT, AppointmentOrderStatus.CHECKED_CANCLE, AppointmentOrderStatus.CANCELED_DOCTOR_AUDIT_NOT_PASSED, AppointmentOrderStatus.CANCELED_DOCTOR -> orderStatus.setTextColor(Color.parseColor("#939599"))
            else -> orderStatus.setTextColor(orderStatus.getTag(R.id.order_status) as ColorStateList)
        }
        // Null or empty content shows the nothing string; otherwise the replacement is used only
        // when non-empty, so an empty result keeps the raw content.
        var un_content_str = item.content
        if (!un_content_str.isNullOrEmpty()){
            val replaceDisease = getDiseaseReplace(context,un_content_str)
            if (replaceDisease.isNotEmpty()){ un_content_str = replaceDisease}
        } else {
            un_content_str = context.getString(R.string.nothing)
        }
        helper.getView<TextView>(R.id.tv_reserve_content).text = un_content_str
    }
}
