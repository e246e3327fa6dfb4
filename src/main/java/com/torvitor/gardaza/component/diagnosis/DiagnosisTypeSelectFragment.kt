/*
 * Fetches the disease category list for the current user when the fragment is built. If the list
 * is not empty, it shows the list vertically, with rows bound by DiseaseTypeAdapter.
 */
package com.torvitor.gardaza.component.diagnosis

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseFragment
import com.torvitor.gardaza.component.diagnosis.business.DiseaseCategoryListBean
import com.torvitor.gardaza.utils.ComponentUtils

class DiagnosisTypeSelectFragment: BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_diagnosis_disease_type_select

    override fun build() {
        loadData()
    }

    private fun loadData() {
        // The request is sent through ant with user_id as its only parameter. Only success is
        // handled, so a failed call leaves the list without an adapter.
        ant.run(apiService.getCategoryList(newParam().addParam("user_id",userId)), object :
            Callback<List<DiseaseCategoryListBean>>() {
            override fun onSuccess(t: List<DiseaseCategoryListBean>) {
                // An empty result sets neither a layout manager nor an adapter on the
                // RecyclerView.
                t.takeIf { it.isNotEmpty() }?.apply {
                    view!!.findViewById<RecyclerView>(R.id.rv_disease_list).layoutManager = LinearLayoutManager(activity)
                    // The adapter gets the application context. If the fragment is no longer
                    // attached, the adapter is null and nothing is shown.
                    val adapter = activity?.applicationContext?.let { DiseaseTypeAdapter(it, t) }
                    view!!.findViewById<RecyclerView>(R.id.rv_disease_list).adapter = adapter

                }

            }
        })
    }


    private fun toDiagnosisRecord(){
        // The extra marks that the record screen was reached from diagnosis; the opener only
        // proceeds after login.
        val intent = Intent(context, DiagnosisRecordActivity::class.java)
        intent.putExtra("form_diagnosis_to_record", true)
        ComponentUtils.openActivityOnLogin(context,intent)
    }
}
