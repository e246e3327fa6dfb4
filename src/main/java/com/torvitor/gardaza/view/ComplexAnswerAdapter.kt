/*
 * Binds each ChoiceItemPart to a radio-style option row. A status of 0 gives the grey unselected
 * look, and any other value gives the blue selected look.
 */
package com.torvitor.gardaza.view

import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItemPart

class ComplexAnswerAdapter :
    BaseQuickAdapter<ChoiceItemPart, BaseViewHolder>(R.layout.item_asses_single_question) {

    override fun convert(holder: BaseViewHolder, item: ChoiceItemPart) {
        val imgView = holder.getView<ImageView>(R.id.mChooseImg)
        val tv = holder.getView<TextView>(R.id.mChooseTv)
        val chooseBack = holder.getView<RelativeLayout>(R.id.mBack)
        tv.text = item.choice_name
        item.status
        // Both branches set the background, text colour and image, so a recycled row never keeps
        // the previous item's style. Any non-zero status, such as 1 or 2, takes the selected
        // branch.
        if (item.status == 0) {
            chooseBack.setBackgroundResource(R.drawable.corner_5_f4f4f4)
            tv.setTextColor(Color.parseColor("#313233"))
            imgView.setImageResource(R.mipmap.icon_radio_blue_off)
        } else {
            chooseBack.setBackgroundResource(R.drawable.corner_5_f2f7ff)
            tv.setTextColor(Color.parseColor("#3072F6"))
            imgView.setImageResource(R.drawable.icon_radio_on)
        }
    }
}
