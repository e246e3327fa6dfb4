/*
 * Binds each string item to the mContentTv view of the item_video_action_introduce row, with that
 * id taken from the com.torvitor.pinsble resource class.
 */
package com.torvitor.gardaza.component.evaluation

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R

class ActionAdapter(val title:String) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_video_action_introduce) {
    override fun convert(helper: BaseViewHolder, item: String) {
        val videoTextView = helper.getView<TextView>(com.torvitor.pinsble.R.id.mContentTv)
        videoTextView.text = item
    }
}
