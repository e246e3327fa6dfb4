/*
 * Shows the chain of regions already chosen as a vertical timeline of CircleRing markers in
 * item_address_have_select. While fewer than three regions are chosen, one trailing prompt row
 * asks for the next level. getItemCount decides whether that prompt row exists, and
 * onBindViewHolder recognises it by a position at or past the end of dataList1. Taps on chosen
 * rows report their position through OnClickListener, and the region list is copied once at
 * construction.
 */
package com.torvitor.gardaza.component.person.business

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvitor.common.view.CircleRing
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.recycleView.ViewHolder

// 显示当前选中地区
class AddressArea(context: Context, data : ArrayList<AddressNewBean>) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Used only to convert the 1dp dash width and 6dp circle radius to pixels on every bind.
     */
    var context1: Context? = context
    /**
     * Holds its own copy of the chosen regions, in chain order; the constructor's list is not
     * kept.
     */
    var dataList1: ArrayList<AddressNewBean> = arrayListOf()


    var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun onClick(position: Int)
    }

    init {
        dataList1.clear()
        dataList1.addAll(data)
        notifyDataSetChanged()
    }


    fun setOnClick(onClickListener: OnClickListener?) {
        this.onClickListener = onClickListener
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_address_have_select, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // Ring width, colours and radius are set again on every bind, since a recycled holder may
        // come from any row.
        val circleView = holder.get(R.id.circleView) as CircleRing
        val haveSelect = holder.get<TextView>(R.id.have_select) // 已选地区名称或提示

        circleView.setDashWidth(UiUtils.dip2px(context1, 1f)) // 1dp
        circleView.setDashTopColor(Color.parseColor("#3072F6"))
        circleView.setDashBottomColor(Color.parseColor("#3072F6"))

        circleView.setCircleR(UiUtils.dip2px(context1, 6f)) // 6dp

        circleView.setCircleColor(Color.parseColor("#3072F6"))

        // A position past the data can only be the extra prompt row added by getItemCount.
        if ( dataList1.size > position ) {
            val bean : AddressNewBean? = dataList1[position] // 数据

            // The dashes join markers into one line: the first row draws only its lower dash, the
            // second both dashes, and any later row only its upper dash. Example with three
            // regions: rows 0, 1, 2 draw bottom only, both, and top only.
            when ( position ) {
                0 -> {
                    circleView.setDashTop(false)
                    circleView.setDashBottom(true)
                    circleView.setIsFill(true)
                }
                1 -> {
                    circleView.setDashTop(true)
                    circleView.setDashBottom(true)
                    circleView.setIsFill(true)
                }
                else -> {
                    circleView.setDashTop(true)
                    circleView.setDashBottom(false)
                    circleView.setIsFill(true)
                }
            }

            haveSelect.text = bean?.name.toString()
            haveSelect.setTextColor(Color.parseColor("#292f38"))

            // The lambda captures the position from this bind, so the listener receives the row
            // index at the time it was bound.
            holder.itemView.setOnClickListener {
                onClickListener?.onClick(position)
            }
        }else{
            circleView.setDashTop(true)
            circleView.setDashBottom(false)
            circleView.setIsFill(false)

            haveSelect.setTextColor(Color.parseColor("#3072F6"))

            // With one region chosen the prompt asks for a city; with two it asks for a district
            // or county.
            if (dataList1.size == 1) {
                haveSelect.text = "请选择城市"
            }else{
                haveSelect.text = "请选择区/县"
            }

        }


    }


    /**
     * Adds the prompt row unless the list is empty or already holds three regions. Example: sizes
     * 0, 1, 2, 3 give 0, 2, 3, 3 rows.
     */
    override fun getItemCount(): Int {
        return if ( dataList1.isNotEmpty() ) {
            if ( dataList1.size == 3 ) {
                dataList1.size
            }else{
                dataList1.size + 1
            }
        }else{
            dataList1.size
        }
    }

}
