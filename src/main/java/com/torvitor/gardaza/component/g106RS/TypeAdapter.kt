/*
 * Shows each EegTypeData as one TextView whose colours reflect its select flag and whose text
 * gives the name and acquisition time.
 */
package com.torvitor.gardaza.component.g106RS

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.g106RS.business.EegTypeData

class TypeAdapter : BaseQuickAdapter<EegTypeData, BaseViewHolder>(R.layout.item_eeg_select_type) {
    override fun convert(holder: BaseViewHolder, item: EegTypeData) {
        if (!item.select) {
            holder.getView<TextView>(R.id.name).setBackgroundResource(R.drawable.corner_18_5f5f5f)
            holder.getView<TextView>(R.id.name).setTextColor(Color.parseColor("#313233"))
        } else {
            holder.getView<TextView>(R.id.name).setBackgroundResource(R.drawable.corner_18_3072f6)
            holder.getView<TextView>(R.id.name).setTextColor(Color.parseColor("#FFFFFF"))
        }
        // Times under 60 are shown as minutes; larger values are divided by 60 as a Float and
        // shown as hours, so 90 becomes 1.5 and 120 becomes 2.0.
        if (item.acq_time < 60) {
            holder.getView<TextView>(R.id.name)
                .text = "${item.name}(采集时长:${item.acq_time}分钟)"
        } else {
            holder.getView<TextView>(R.id.name)
                .text = "${item.name}(采集时长:${item.acq_time / 60.toFloat()}小时)"
        }
    }
}
