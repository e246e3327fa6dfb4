package com.torvitor.gardaza.component.diagnosis

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R

/**
 * The medicine rows of an assessment result: one line of text each.
 */
class DrugAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_text, null) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv, item)
    }
}
