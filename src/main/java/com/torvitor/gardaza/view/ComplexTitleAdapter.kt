/*
 * Binds each ChoiceItem to a rounded tag chip and picks its background and text colour from
 * status.
 */
package com.torvitor.gardaza.view

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItem

class ComplexTitleAdapter : BaseQuickAdapter<ChoiceItem, BaseViewHolder>(R.layout.item_asses_title_rv) {

    override fun convert(holder: BaseViewHolder, item: ChoiceItem) {
        val chooseButton = holder.getView<TextView>(R.id.mTagTv)
        chooseButton.text = item.choice_name
        item.status
        // Status 0 is grey, 1 is light blue with blue text, and 2 is solid blue with white text.
        // Any other status sets no style, so a recycled chip keeps the look from its previous
        // bind.
        if (item.status == 0) {
            chooseButton.setBackgroundResource(R.drawable.corner_18_e8eaed)
            chooseButton.setTextColor(Color.parseColor("#313233"))
        } else if (item.status == 1) {
            chooseButton.setBackgroundResource(R.drawable.corner_18_e6eeff)
            chooseButton.setTextColor(Color.parseColor("#3072F6"))
        }
        else if (item.status == 2) {
            chooseButton.setBackgroundResource(R.drawable.corner_18_3072f6)
            chooseButton.setTextColor(Color.parseColor("#FFFFFF"))
        }
    }
}
