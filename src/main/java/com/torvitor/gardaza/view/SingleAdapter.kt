/*
 * Binds single-choice answer rows for a list of ChoiceItem. Each row shows choice_name, and status
 * picks its look: 0 draws a gray background, dark text and an unchecked radio icon. Any other
 * status draws a light blue background, blue text and a checked icon. Each bind sets all three
 * views, so rows recycled from another item never keep the old state.
 */
package com.torvitor.gardaza.view

import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItem

class SingleAdapter:
    BaseQuickAdapter<ChoiceItem, BaseViewHolder>(R.layout.item_asses_single_question) {
    override fun convert(holder: BaseViewHolder, item: ChoiceItem) {
        val chooseImg = holder.getView<ImageView>(R.id.mChooseImg)
        val mNameTv = holder.getView<TextView>(R.id.mChoiceName)
        val mBack = holder.getView<RelativeLayout>(R.id.mBack)
        mNameTv.text = item.choice_name
        item.status
        // Only exactly 0 counts as unselected, so any non-zero status, including negative values,
        // shows as chosen.
        if (item.status==0){
            mBack.setBackgroundResource(R.drawable.corner_5_f4f4f4)
            mNameTv.setTextColor(Color.parseColor("#313233"))
            chooseImg.setImageResource(R.mipmap.icon_radio_blue_off)
        }else{
            mBack.setBackgroundResource(R.drawable.corner_5_f2f7ff)
            mNameTv.setTextColor(Color.parseColor("#3072F6"))
            chooseImg.setImageResource(R.drawable.icon_radio_on)
        }

    }
}
