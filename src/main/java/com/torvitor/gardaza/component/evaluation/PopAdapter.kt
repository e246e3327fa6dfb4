/*
 * Renders a list of strings for a selection popup, showing the entry equal to mSelect in blue and
 * every other entry in the layout's default text color.
 */
package com.torvitor.gardaza.component.evaluation

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R

class PopAdapter(val mSelect:String?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_popwindow_select, null) {
  override fun convert(holder: BaseViewHolder, item: String) {
    holder.getView<TextView>(com.torvitor.pinsble.R.id.mContentTv).text = item
    val tv = holder.getView<TextView>(com.torvitor.pinsble.R.id.mContentTv)
    // The first bind stores the view's original ColorStateList in its tag. A recycled view that
    // was painted blue can then be restored when it is rebound to an unselected item.
    if (tv.tag == null) tv.tag = tv.textColors
    if (mSelect == item)
      holder.getView<TextView>(com.torvitor.pinsble.R.id.mContentTv).setTextColor(Color.parseColor("#3072f6"))
    else
      tv.setTextColor(tv.tag as ColorStateList)
  }
}
