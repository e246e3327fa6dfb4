/*
 * Binds each TypeScore to a score row showing the title, a ProportionLineView filled to score
 * divided by total_score, and that same ratio as a rounded percentage.
 */
package com.torvitor.gardaza.component.evaluation

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.evaluation.Business.TypeScore
import com.torvitor.gardaza.view.ProportionLineView
import kotlin.math.roundToInt

class ScoreAdapter : BaseQuickAdapter<TypeScore, BaseViewHolder>(R.layout.item_evaluate_score) {

    override fun convert(holder: BaseViewHolder, item: TypeScore) {
        holder.getView<TextView>(com.torvitor.pinsble.R.id.mContentTv).text = item.title1
        val lineView = holder.getView<ProportionLineView>(R.id.mWeldingLine)
        val scoreTv = holder.getView<TextView>(R.id.mScoreTv)
        lineView.setColor("#F1F8FF", "#3072F6")
        lineView.showCircle(true)
        // A total_score of zero would make the ratio NaN or infinite, so it is shown as zero
        // instead.
        val ratio = if (item.total_score.toFloat() == 0f) 0f else item.score.toFloat() / item.total_score.toFloat()
        lineView.proportion = ratio
        // A score of 2 out of a total of 3 gives 0.6667, shown as 67%, and 1 out of 8 gives 12.5,
        // which rounds to 13%.
        scoreTv.text = "${(ratio * 100).roundToInt()}%"
    }
}
