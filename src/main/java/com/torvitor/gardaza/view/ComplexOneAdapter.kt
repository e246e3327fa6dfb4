/*
 * Binds each ChoiceItem to a row that holds two alternative containers, each with its own
 * RadioButton pair and result text. The length of the choice name decides which container is
 * shown. The matching views, the shared icon and the adapter's type are then passed to initItem.
 */
package com.torvitor.gardaza.view

import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItem
import com.torvitor.gardaza.utils.UiUtils

/**
 * type is stored once and passed unchanged to initItem on every bind.
 */
class ComplexOneAdapter(val type: Int) :
    BaseQuickAdapter<ChoiceItem, BaseViewHolder>(R.layout.item_asses_complex_one) {

    override fun convert(holder: BaseViewHolder, item: ChoiceItem) {
        val iconImg = holder.getView<ImageView>(R.id.mAnswerImg)
        val rgAnswerChoose = holder.getView<RadioGroup>(R.id.mRadioGroup)
        val choose1 = holder.getView<ConstraintLayout>(R.id.choose_1)
        val rb_1 = holder.getView<RadioButton>(R.id.mRadio0_1)
        val rb_2 = holder.getView<RadioButton>(R.id.mRadio1_1)
        val tvResult_1 = holder.getView<TextView>(R.id.mChooseTv_1)
        val rl_choose = holder.getView<RelativeLayout>(R.id.rl_choose)
        val rb0 = holder.getView<RadioButton>(R.id.mRadio0)
        val rb1 = holder.getView<RadioButton>(R.id.mRadio1)
        val tvResult = holder.getView<TextView>(R.id.mChooseTv)
        // Long choice names use the wide row layout
        if (item.choice_name.length > 10) {
            UiUtils.show(rl_choose)
            UiUtils.hide(choose1)
            initItem(item, rb0, rb1, tvResult, iconImg, type)
        } else {
            // A name of exactly 10 characters comes here, while 11 characters goes to the branch
            // above. Each branch hides the other container, so a recycled row never shows both.
            UiUtils.show(choose1)
            UiUtils.hide(rl_choose)
            initItem(item, rb_1, rb_2, tvResult_1, iconImg, type)
        }

    }
}
