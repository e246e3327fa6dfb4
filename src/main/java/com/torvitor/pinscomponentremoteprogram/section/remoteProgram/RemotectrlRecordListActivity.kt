/*
 * Shows a paged list of remote-control records for the patient held in RemoteContext, with
 * pull-to-refresh and load-more. build sets up the RecyclerView, the refresh layout listeners and
 * item clicks, then starts the first load. loadData requests pages of 10 by user id, optionally
 * after a createdate cursor. Its callback either appends to or replaces mDataList, which it then
 * hands to the adapter. Tapping a record opens the detail screen with that record.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_net.network.Callback
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail
import com.torvitor.pinscomponentremoteprogram.section.data.RemotectrlRecord
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.util.Date

class RemotectrlRecordListActivity : BaseNewActivity() {
    /**
     * Read once when the activity is created; its user_real_id selects whose records are fetched.
     */
    val patientDetail: RemotePatientDetail =
        RemoteContext.share.remotePatientDetail
    /**
     * Holds every page loaded so far; its last element supplies the load-more cursor.
     */
    val mDataList: MutableList<RemotectrlRecord> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_remote_record
    }

    override fun build() {
        val title = getString(R.string.remote_programming_report)
        setTitleTv(title)
        // Assigned before the first loadData call, since the callback uses this lateinit adapter.
        mRecordAdapter = RemoteRecordAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mRecordAdapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // No cursor, so the response replaces the list; isRefresh makes onComplete stop the
            // refresh indicator.
            loadData(true, null)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // a full page (10 items) means there may be more; page by the last record's date
            if (mDataList.size >= 10) {
                val lastDate = mDataList.last().createdate
                loadData(false, lastDate)
            } else {
                // A short list means no further page, so the indicator stops without a request.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        }
        // First load: neither refresh nor cursor, so onComplete finishes no indicator.
        loadData(false, null)
        mRecordAdapter.setOnItemClickListener { adapter, view, position ->
            val record = adapter.data[position] as RemotectrlRecord
            val intent = Intent(context, RemotectrlRecordDetailActivity::class.java)
            intent.putExtra(RemotectrlRecordDetailActivity.P_DATA, record)
            startActivity(intent)
        }
    }


    /**
     * Accessing this before build assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var mRecordAdapter: RemoteRecordAdapter

    private fun loadData(isRefresh: Boolean, createDate: Date?) {
        val map = newParam()
            .addParam("user_id", patientDetail.user_real_id)
            .addParam("size", 10)
        // The cursor is sent only on load-more, for example the 10th record's createdate after a
        // first page of 10.
        if (createDate != null) {
            map.addParam("createdate", createDate)
        }
        ant.run(pinsDevApiService?.getRemoteCtrlRecord(map), object : Callback<List<RemotectrlRecord>>() {
            override fun onSuccess(data: List<RemotectrlRecord>) {
                // A cursor means a later page, which is appended; otherwise the list is replaced,
                // or the empty background is shown and the list left unchanged.
                if (createDate != null) {
                    mDataList.addAll(data)
                } else {
                    if (data.isEmpty()) {
                        findViewById<RelativeLayout>(R.id.emptyBg).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
                    } else {
                        mDataList.clear()
                        mDataList.addAll(data)
                        findViewById<RelativeLayout>(R.id.emptyBg).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                    }
                }
                mRecordAdapter.setList(mDataList)
            }

            override fun onComplete() {
                super.onComplete()
                // Only the indicator that started this request is finished.
                if (isRefresh) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
                if (createDate != null) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }
        })
    }
}
