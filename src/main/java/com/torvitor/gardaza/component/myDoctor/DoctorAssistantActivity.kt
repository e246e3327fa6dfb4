/*
 * Shows the assistants for the current userId in a pull-to-refresh list and opens
 * InquiryMessageActivity when a row's inquiry area is tapped. build sets up the adapter, layout
 * manager, refresh listener and child-click handler, then calls getList for the first load.
 * getList sends the patient id, switches between the nothing-found views and the list depending on
 * whether the result is empty, and gives the data to the adapter. onComplete then ends the refresh
 * indicator.
 */
package com.torvitor.gardaza.component.myDoctor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity
import com.torvitor.gardaza.component.myDoctor.bean.AssistantBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class DoctorAssistantActivity : BaseActivity() {

    /**
     * Assigned in build before getList runs, and the callback relies on that.
     */
    lateinit var mAdapter: AssistantAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_doctor_assistant
    }

    override fun build() {
        setTitle("我的医生助理")
        mAdapter = AssistantAdapter()

        // Inflated with a null parent because the adapter attaches it itself.
        val view = layoutInflater.inflate(R.layout.empty_list, null)
        mAdapter.setEmptyView(view)
        findViewById<RecyclerView>(R.id.mAssistantRv).adapter = mAdapter
        findViewById<RecyclerView>(R.id.mAssistantRv).layoutManager = LinearLayoutManager(context)

        findViewById<SmartRefreshLayout>(R.id.mAssistantSl).setOnRefreshListener {
            getList()
        }

        // BaseQuickAdapter only reports child clicks for registered ids, so the listener below
        // only receives taps on mInquiryLl.
        mAdapter.addChildClickViewIds(R.id.mInquiryLl)
        mAdapter.setOnItemChildClickListener { adapter, view, index ->
            if (view.id == R.id.mInquiryLl) {
                // index is the tapped row's position in the adapter data; the assistant's im_id is
                // converted to Long before the activity is started.
                InquiryMessageActivity.start(context, mAdapter.data[index].im_id.toLong())
            }
        }

        // First load; later loads come only from pull-to-refresh.
        getList()
    }

    fun getList() {
        val map = mapOf<String, String>(
            "patient_id" to userId
        )

        ant.run(apiService.getAssistantList(map), object : Callback<List<AssistantBean>>() {
            override fun onSuccess(data: List<AssistantBean>) {
                // An empty list hides the RecyclerView and shows the placeholder image and text; a
                // non-empty list reverses this.
                if (data.isEmpty()) {
                    findViewById<ImageView>(R.id.image_nothing).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.text_nothing).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.mAssistantRv).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.image_nothing).visibility = View.GONE
                    findViewById<TextView>(R.id.text_nothing).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.mAssistantRv).visibility = View.VISIBLE
                }
                // setList replaces all previous rows with the new result.
                mAdapter.setList(data)
                mAdapter.notifyDataSetChanged()
            }

            override fun onComplete() {
                // Stops the pull-to-refresh animation once the request has finished.
                findViewById<SmartRefreshLayout>(R.id.mAssistantSl).finishRefresh()
            }
        })
    }
}
