/*
 * Renders one answer option of an assessment result: an optional image, the choice text with its
 * unit, and a score with a unit label. The score appears only when the question carries points and
 * the answer has a non-negative score. QuestionAdapter creates one of these per question and hands
 * it that question's answer items.
 */
package com.torvitor.gardaza.component.diagnosis

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.business.AnswerItem
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UiUtils

class ItemAdapter : BaseQuickAdapter<AnswerItem, BaseViewHolder>(R.layout.item_asses_result_detail_son, null) {
    override fun convert(holder: BaseViewHolder, item: AnswerItem) {
        val answerImg = holder.getView<ImageView>(R.id.mAnswerImg)
        val scoreTv = holder.getView<TextView>(R.id.mScoreTv)
        val answerTv = holder.getView<TextView>(R.id.mAnswerTv)
        val unitTv = holder.getView<TextView>(R.id.mUnit)
        // Both branches set visibility because recycled rows keep the state of the item they
        // showed before.
        if (item.choice_image.isNullOrEmpty()) {
            answerImg.visibility = View.GONE
        } else {
            answerImg.visibility = View.VISIBLE
            ImageUtils.displayNoScaleType(answerImg, item.choice_image)
        }
        when {
            item.total_score <= 0f -> {
                scoreTv.visibility = View.GONE
                unitTv.visibility = View.GONE
            }
            item.score != null && item.score!! >= 0f -> {
                scoreTv.text = UiUtils.changeFloatInt2String(item.score!!)
                scoreTv.visibility = View.VISIBLE
                unitTv.visibility = View.VISIBLE
            }
            else -> {
                scoreTv.visibility = View.GONE
                unitTv.visibility = View.GONE
            }
        }
        // The unit is appended with no space, so choice_name "5" and unit "kg" show "5kg".
        if (item.unit.isNotEmpty()) {
            answerTv.text = item.choice_name + item.unit
        } else {
            answerTv.text = item.choice_name
        }
    }
}
