/*
 * Binds each TimeSelectData to one row of the time popup's list, showing its mTime text and
 * styling the row by mSelect.
 */
package com.torvitor.gardaza.component.afterSale

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R

class TimeSlectAdapter : BaseQuickAdapter<TimeSelectData, BaseViewHolder>(R.layout.item_popup_window_time_select) {
    override fun convert(holder: BaseViewHolder, item: TimeSelectData) {
        val textView = holder.getView<TextView>(R.id.mTimeTv)
        val paint: TextPaint = textView.paint
        textView.text = item.mTime
        // Both branches set the color and typeface, because a recycled row would otherwise keep
        // the styling of the row it showed before.
        if (item.mSelect){
            textView.setTextColor(Color.parseColor("#FF4E3A"))
            paint.typeface = Typeface.DEFAULT_BOLD
        } else {
            textView.setTextColor(Color.parseColor("#313233"))
            paint.typeface = Typeface.DEFAULT
        }
    }
}
