/*
 * Binds after-sale record rows for a BaseQuickAdapter list, filling each AfterSaleList item's
 * product name, model, serial, formatted apply date and icon into item_after_sale_product_item.
 * The status label text comes from one of four title tables, chosen by order_type and indexed by
 * state. first_state then restyles that label and toggles a second status view.
 */
package com.torvitor.gardaza.component.afterSale.activity

import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.afterSale.model.AfterSaleList
import com.torvitor.gardaza.component.afterSale.model.AfterSaleStateNameCode
import com.torvitor.gardaza.component.afterSale.model.AfterSaleTypeCode
import com.torvitor.gardaza.component.afterSale.model.FirstStatusCode
import com.torvitor.gardaza.utils.dpToPx
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UiUtils

import java.text.SimpleDateFormat

class RecordListAdapter :
    BaseQuickAdapter<AfterSaleList, BaseViewHolder>(R.layout.item_after_sale_product_item) {
    /**
     * Runs for every bound or rebound row. Each branch below therefore sets both the colour and
     * size of tv_state and the visibility of tv_state_0; otherwise a recycled holder would keep
     * the previous row's stopped styling.
     */
    override fun convert(holder: BaseViewHolder, item: AfterSaleList) {
        holder.getView<TextView>(R.id.tv_type).text = "产品类型：${item.product_name}"
        holder.getView<TextView>(R.id.tv_model).text = "产品型号：${item.model}"
        holder.getView<TextView>(R.id.tv_num).text = "产品编号：${item.serial}"

        // A new formatter is built on each bind, and its pattern gives year-month-day with a
        // zero-padded month and day.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        holder.getView<TextView>(R.id.tv_time).text = "申请日期：${sdf.format(item.createdate)}"

        // Picks the title table by order type. For example, BUY_PART reads list_record_title_104,
        // and any unlisted type falls back to the same table as BACKUP1_MONEY1.
        when (item.order_type) {
            AfterSaleTypeCode.BACKUP1_MONEY1 -> holder.getView<TextView>(R.id.tv_state).text =
                AfterSaleStateNameCode.list_record_title_101[item.state]
            AfterSaleTypeCode.BACKUP1_MONEY0 -> holder.getView<TextView>(R.id.tv_state).text =
                AfterSaleStateNameCode.list_record_title_102[item.state]
            AfterSaleTypeCode.BACKUP0_MONEY0 -> holder.getView<TextView>(R.id.tv_state).text =
                AfterSaleStateNameCode.list_record_title_103[item.state]
            AfterSaleTypeCode.BUY_PART -> holder.getView<TextView>(R.id.tv_state).text =
                AfterSaleStateNameCode.list_record_title_104[item.state]
            else -> holder.getView<TextView>(R.id.tv_state).text =
                AfterSaleStateNameCode.list_record_title_101[item.state]
        }

        if (item.first_state == FirstStatusCode.HAVE_STOP) {
            UiUtils.show(holder.getView(R.id.tv_state_0))
            holder.getView<TextView>(R.id.tv_state).setTextColor(context.resources.getColor(R.color.C_939599))
            // The unit is COMPLEX_UNIT_PX, so the dpToPx result is applied as raw pixels.
            holder.getView<TextView>(R.id.tv_state).setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpToPx().toFloat())
            // Runs after the when above has set fresh text, so the parentheses wrap only this
            // bind's title and never stack across rebinds.
            holder.getView<TextView>(R.id.tv_state).text =
                "(" + holder.getView<TextView>(R.id.tv_state).text + ")"
        } else {
            UiUtils.hide(holder.getView(R.id.tv_state_0))
            holder.getView<TextView>(R.id.tv_state).setTextColor(context.resources.getColor(R.color.C_3072F6))
            holder.getView<TextView>(R.id.tv_state).setTextSize(TypedValue.COMPLEX_UNIT_PX, 15.dpToPx().toFloat())
        }

        ImageUtils.displayRound15(
            holder.getView(R.id.iv_icon),
            item.icon_url,
            R.drawable.corner_12_ffffff
        )
    }
}
