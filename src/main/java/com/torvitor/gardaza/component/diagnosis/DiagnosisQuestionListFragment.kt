/*
 * Shows the scales for one disease category. build reads the category id, name and icon from the
 * fragment arguments, shows the name and icon, then loadData requests getPatientScaleList with the
 * id as "category_id" and fills the RecyclerView when the list is not empty.
 */
package com.torvitor.gardaza.component.diagnosis

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseSupportFragment
import com.torvitor.gardaza.component.diagnosis.business.DiseaseQuestionItemBean
import com.torvitor.gardaza.utils.ImageUtils

class DiagnosisQuestionListFragment : BaseSupportFragment() {

    /**
     * The fallback of 1 applies only when arguments is null; with arguments present but no key,
     * getInt gives 0.
     */
    private var diseaseId = 1
    private var diseaseName = ""
    private var diseaseIcon = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_diagnosis_question_list
    }

    override fun build() {
        diseaseId = arguments?.getInt("disease_id") ?: 1
        // A missing name or icon turns into the text "null" through toString().
        diseaseName = arguments?.getString("disease_name").toString()
        diseaseIcon = arguments?.getString("disease_icon").toString()
        setTitle(diseaseName)
        view!!.findViewById<TextView>(R.id.tv_title).text = diseaseName
        ImageUtils.display(view!!.findViewById<ImageView>(R.id.iv_icon), diseaseIcon)
        loadData()
    }

    private fun loadData() {
        val params =
            newParam()
                .addParam("category_id", diseaseId)
        ant.run(apiService.getPatientScaleList(params), object :
            Callback<List<DiseaseQuestionItemBean>>() {
            override fun onSuccess(value: List<DiseaseQuestionItemBean>) {
                // An empty result leaves the list with no layout manager or adapter, so nothing is
                // shown.
                if (value.isNotEmpty()) {
                    val layoutManager = LinearLayoutManager(activity)
                    view!!.findViewById<RecyclerView>(R.id.rv_question_list).layoutManager = layoutManager
                    // The adapter is built only while the fragment has an activity; otherwise a
                    // null adapter is set.
                    val adapter = activity?.let {
                        QuestionDetailAdapter(
                            it.applicationContext, value
                        )
                    }
                    view!!.findViewById<RecyclerView>(R.id.rv_question_list).adapter = adapter

                }
            }
        })
    }

}
