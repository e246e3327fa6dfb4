/*
 * Renders each answered question of an assessment result as its number and text, with a nested
 * list of answer options drawn by ItemAdapter.
 */
package com.torvitor.gardaza.component.diagnosis

import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.business.AnswerShowList
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider

class QuestionAdapter : BaseQuickAdapter<AnswerShowList, BaseViewHolder>(R.layout.item_asses_result_detail, null) {

    override fun convert(holder: BaseViewHolder, item: AnswerShowList) {
        // A fresh ItemAdapter on every bind means a recycled row never keeps the previous
        // question's answers.
        val itemAdapter = ItemAdapter()
        val answerRv = holder.getView<RecyclerView>(R.id.mItemRv)
        val numberTv = holder.getView<TextView>(R.id.mNumberTv)
        val questionTv = holder.getView<TextView>(R.id.mQuestionTv)
        answerRv.layoutManager = LinearLayoutManager(context)
        // Recycled rows already carry the divider, and adding it again would stack dividers.
        if (answerRv.itemDecorationCount == 0) {
            answerRv.addItemDecoration(RecycleViewDivider(context,RecyclerView.VERTICAL, R.color.C_E8E8E8))
        }
        answerRv.adapter = itemAdapter
        // Converted to text because setText with an Int is read as a string resource id.
        numberTv.text = item.sid.toString()
        questionTv.text = item.question
        itemAdapter.setList(item.mItemShowList)
    }
}
