/*
 * Lists the questionnaires of a disease category by name. Tapping a name opens
 * DiagnosisQuestionBaseInfoActivity behind login, passing the questionnaire's id, module, name and
 * category id as extras, and reports the click to analytics. The list is held by reference, so
 * replacing it needs a notify call before the rows change.
 */
package com.torvitor.gardaza.component.diagnosis

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.business.DiseaseQuestionItemBean
import com.torvitor.gardaza.utils.ComponentUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class QuestionDetailAdapter(private val context: Context, var list: List<DiseaseQuestionItemBean>) :
    RecyclerView.Adapter<QuestionDetailAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_diagnosis_question_select, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Only the title is bound, and the click listener sits on the title view rather than the whole
     * row, so taps outside the text do nothing.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tv_title.text = list[position]?.name
        holder.tv_title.setOnClickListener {
            val intent = Intent(context, DiagnosisQuestionBaseInfoActivity::class.java)
            // id, module and category_id are force-unwrapped, so a null in any of them throws on
            // tap. The name may be null and is passed on as it is.
            intent.putExtra("disease_id" , list[position]?.id!!)
            intent.putExtra("disease_module" , list[position]?.module!!)
            intent.putExtra("disease_name" , list[position]?.name)
            intent.putExtra("disease_category" , list[position]?.category_id!!)
            ComponentUtils.openActivityOnLogin(context, intent)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The id comes from the UI kit library's R class, so item_diagnosis_question_select must
         * contain a view with that id. Otherwise the non-null TextView assignment throws when the
         * holder is created.
         */
        val tv_title: TextView = itemView.findViewById(com.netease.nim.uikit.R.id.tv_title)
    }
}
