/*
 * Binds each PickerSelect to a TimePickerHour row, preselects the entry equal to strSelect, and
 * forwards picker changes to a PickerSelectListener with the row position and questionType. The
 * unit label is visible only when questionType is 108, and it holds the item's unit only when
 * strSelect matches an entry.
 */
package com.torvitor.gardaza.view

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.business.PickerSelect
import com.torvitor.gardaza.utils.LogUtils

/**
 * 动态picker适配器
 */
class PickerAnswerAdapter(
    val questionType: Int,
    val mPickerSelect: PickerSelectListener
) : BaseQuickAdapter<PickerSelect, BaseViewHolder>(R.layout.item_picker_view, null) {
    override fun convert(holder: BaseViewHolder, item: PickerSelect) {
        val mTimePickerHour = holder.getView<TimePickerHour>(R.id.mTimePickerHour)
        val mUnitTv = holder.getView<TextView>(R.id.mUnitTv)
        if(questionType==108){
            mUnitTv.visibility = View.VISIBLE
        }else{
            mUnitTv.visibility = View.GONE
        }
        // The listener is reassigned on every bind, so a recycled view reports the layoutPosition
        // of the item it currently shows.
        mTimePickerHour.mListener = { strSelect, index ->
            mPickerSelect.updateSelect(strSelect, index, holder.layoutPosition,questionType)
        }
        // Stays 0 when strSelect is not in strItem; with duplicates the last match wins, and the
        // unit text is set only on a match and cleared otherwise.
        var index = 0
        mUnitTv.text = ""
        for (i in 0..<item.strItem.size) {
            if (item.strItem[i] == item.strSelect){
                index = i
                mUnitTv.text = item.unit
            }
        }

        // An empty choice_value uses the two-argument setData. A value of 100 or more on any row
        // except the first also passes the row position.
        if (item.choice_value == "") mTimePickerHour.setData(item.strItem, index)
        else if (item.choice_value.toInt() >= 100 && holder.layoutPosition > 0)
            mTimePickerHour.setData(item.strItem, index, holder.layoutPosition)
        else {
            mTimePickerHour.setData(item.strItem, index)
            LogUtils.log("item.choice_value" + holder.layoutPosition)
        }
    }


}
