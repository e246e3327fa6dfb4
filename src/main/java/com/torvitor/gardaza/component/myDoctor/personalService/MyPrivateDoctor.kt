/*
 * Lists the signed-in patient's private doctors and opens a detail screen when a row is tapped.
 * build attaches the adapter, wires pull-to-refresh to loadData and then loads once. loadData
 * requests the list for userId, shows either the empty placeholder or the list, hands the result
 * to setDataList and stops the refresh indicator in onComplete. buildAdapterView fills one row per
 * bean and passes that bean to MyPersonalDoctorDetailActivity as a JSON string.
 */
package com.torvitor.gardaza.component.myDoctor.personalService

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseRecyclerViewActivity
import com.torvitor.gardaza.component.myDoctor.business.MyPrivateDoctorBean
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.view.recycleView.ViewHolder
import com.torvitor.utils.JsonTools
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 我的私人医生
 */
class MyPrivateDoctor : BaseRecyclerViewActivity<MyPrivateDoctorBean>() {

    /**
     * The layout must provide the recyclerView, refreshLayout and mNothingRv ids, because build
     * and loadData look them up on every call.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_my_private_doctor
    }

    override fun build() {
        setTitle("我的私人医生")
        // RecyclerView lays out no rows without a layout manager, so it is set here alongside
        // attaching the adapter.
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context))
        setAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        // Each pull asks for the whole list again through the same loadData used for the first
        // load.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { this.loadData() }

        loadData()
    }

    private fun loadData() {
        val map = ParamMap().addParam("patient_id", userId)

        // The request carries only patient_id, so the list always belongs to the current userId.
        ant.run(apiService.getMyPrivateDoctorList(map), object : Callback<List<MyPrivateDoctorBean>>() {
            override fun onSuccess(data: List<MyPrivateDoctorBean>?) {
                // Null and empty results are handled alike: the placeholder is shown and the list
                // is hidden.
                if (data.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.mNothingRv).setVisibility(View.VISIBLE)
                    findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE)
                } else {
                    findViewById<LinearLayout>(R.id.mNothingRv).setVisibility(View.GONE)
                    findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.VISIBLE)
                }
                // This runs in both branches, so the adapter gets the latest result even when it
                // is null or empty.
                setDataList(data)
            }

            // The refresh indicator is finished here rather than in onSuccess, and this call also
            // runs after the first load, when no pull is active.
            override fun onComplete() {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        })
    }

    override fun getAdapterLayout(): Int {
        return R.layout.item_my_private_doctor
    }

    /**
     * If holder or bean is null, the row is left untouched and keeps whatever a recycled view last
     * showed.
     */
    override fun buildAdapterView(holder: ViewHolder?, bean: MyPrivateDoctorBean?, position: Int) {
        if (holder != null && bean != null) {
            ImageUtils.displayRound(holder.get(R.id.doctor_image) as ImageView, bean.doctor_face_url, R.mipmap.icon_default_doctor)
            (holder.get(R.id.doctor_name) as TextView).setText(bean.doctor_name)

            // The position and office line is set only when both are present. Otherwise the view
            // is cleared.
            if (bean.position != null && bean.office != null) {
                (holder.get(R.id.doctor_describe) as TextView).setText(bean.position + " " + bean.office)
            } else {
                (holder.get(R.id.doctor_describe) as TextView).setText("")
            }

            // Optional fields are cleared when missing, so a recycled row does not keep another
            // doctor's hospital or skill text.
            if (bean.hospital_name != null) {
                (holder.get(R.id.doctor_hospital) as TextView).setText(bean.hospital_name)
            } else {
                (holder.get(R.id.doctor_hospital) as TextView).setText("")
            }

            // The label prefix is added only when skill is present, so a missing skill leaves a
            // blank line instead of a bare label.
            if (bean.skill != null) {
                (holder.get(R.id.skilledIn) as TextView).setText("擅长：" + bean.skill)
            } else {
                (holder.get(R.id.skilledIn) as TextView).setText("")
            }
            (holder.get(R.id.service_date) as TextView).setText("服务期：" + DateFormatUtils.formatDateDot(bean.start_time) + " ~ " + DateFormatUtils.formatDateDot(bean.end_time))

            (holder.get(R.id.inquiryCount) as TextView).setText(bean.inquiry_count.toString())
            (holder.get(R.id.videoRemoteCount) as TextView).setText(bean.video_count.toString())

            (holder.get(R.id.constraintLayout) as ConstraintLayout).setOnClickListener { _ ->
                val intent = Intent(this.context, MyPersonalDoctorDetailActivity::class.java)
                // The whole bean travels as a JSON string under the EXTRA_BEAN key, which the
                // detail screen must read back.
                intent.putExtra("EXTRA_BEAN", JsonTools.toString(bean))
                startActivity(intent)
            }
        }
    }
}
