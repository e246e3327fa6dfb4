/*
 * Binds a grid of numbered question cells, one per QuestionList entry, and each cell shows its
 * 1-based position. A cell is highlighted when its position equals mCurrentIndex. Otherwise it is
 * marked answered or unanswered by searching the question's choice_item text for an answered
 * status. Tapping a cell passes its position to the function given to setListener. setIndex only
 * stores the new index, so the highlight moves when cells are next bound.
 */
package com.torvitor.gardaza.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItem
import com.torvitor.gardaza.component.diagnosis.business.QuestionBean
import com.torvitor.utils.JsonTools
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import org.apache.commons.lang3.StringEscapeUtils

class GridAdapter(var context: Context, var QuestionList: List<QuestionBean>) :
    RecyclerView.Adapter<GridAdapter.MyViewHolder>() {

    /**
     * Position of the highlighted cell. It starts at 0, so the first cell is highlighted until
     * setIndex changes it.
     */
    var mCurrentIndex = 0

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_index: TextView = itemView.findViewById(R.id.tv_index)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_question_select_index, parent, false)
        return MyViewHolder(itemView)
    }

    fun setIndex(index: Int) {
        mCurrentIndex = index
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Position 0 shows "1", position 4 shows "5".
        holder.tv_index.text = (position + 1).toString()//填入对应那个view里的值
       // This check comes first, so the current cell stays highlighted even when it is already
       // answered.
       if (mCurrentIndex == position) {
           showState(2, holder)
       } else {
           // For type 103, choice_item is parsed as a JSON list of ChoiceItem, starting from the
           // unanswered style. The cell switches to answered at the first item whose unescaped
           // text contains "status":1, and an empty list leaves it unanswered.
           if(QuestionList[position].question_type == 103){
               showState(0,holder)
               var choiceItems:MutableList<ChoiceItem> = JsonTools.fromJson(QuestionList[position].choice_item,object : TypeToken<List<ChoiceItem>>(){}) as MutableList<ChoiceItem>
               for(choiceItem in choiceItems){
                   val answerContent = StringEscapeUtils.unescapeJava(choiceItem.items)
                   if (answerContent.contains("\"status\":1")) {
                       showState(1, holder)
                       break
                   }
               }
           }else{
               // For other types, the whole choice_item string is unescaped and searched once for
               // the exact text "status":1.
               val answerContent = StringEscapeUtils.unescapeJava(QuestionList[position].choice_item)

               if (answerContent.contains("\"status\":1")) {
                   showState(1, holder)
               } else {
                   showState(0, holder)
               }
           }
       }

        // A new listener replaces the old one on each bind, and it passes the position captured at
        // bind time.
        holder.tv_index.setOnClickListener {
            mListen(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Any value other than 1 or 2 falls through to the unanswered style.
     */
    private fun showState(states: Int, holder: MyViewHolder) {
        //0为未作答，1为已作答，2为当前题高亮状态
        when (states) {
            1 -> {
                holder.tv_index.setBackgroundResource(R.drawable.corner_5_e6eeff)
                holder.tv_index.setTextColor(context.resources.getColor(R.color.C_3072F6))
            }
            2 -> {
                holder.tv_index.setBackgroundResource(R.drawable.corner_5_3072f6)
                holder.tv_index.setTextColor(context.resources.getColor(R.color.C_ffffff))
            }
            else -> {
                holder.tv_index.setBackgroundResource(R.drawable.corner_5_e8eqed)
                holder.tv_index.setTextColor(context.resources.getColor(R.color.C_313233))
            }
        }
    }

    override fun getItemCount(): Int {
        return QuestionList.size
    }

    fun setListener(listener: (Int) -> Unit) {
        mListen = listener
    }

    /**
     * Because it is lateinit, a tap before setListener has been called throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mListen: (Int) -> Unit


}
