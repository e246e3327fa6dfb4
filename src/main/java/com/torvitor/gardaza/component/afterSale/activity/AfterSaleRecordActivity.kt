/*
 * Shows the processing history of one after-sale record in a refreshable list. start packs the
 * record id into the after_sale_id extra, and build reads it back. build then wires RecordAdapter
 * to the RecyclerView and loads once, and each pull-to-refresh reruns loadData.
 */
package com.torvitor.gardaza.component.afterSale.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.afterSale.model.AfterSaleRecord
import kotlinx.android.synthetic.main.activity_after_sale_record.*

class AfterSaleRecordActivity : BaseActivity() {
    var id: Int = 0
    // Assigned in build before the first loadData, so the callbacks can always use it.
    lateinit var mRecordAdapter: RecordAdapter

    override fun build() {
        title = "售后处理记录"
        id = intent.getIntExtra("after_sale_id", 0)
        mRecordRv.layoutManager = LinearLayoutManager(context)
        mRecordAdapter = RecordAdapter()
        mRecordRv.adapter = mRecordAdapter

        loadData()
        mRefresh.setOnRefreshListener { loadData() }
    }

    private fun loadData() {
        ant.run(pinsDevApiService.getSaleProcess(mapOf("id" to id)), object : Callback<List<AfterSaleRecord>>() {
            override fun onSuccess(data: List<AfterSaleRecord>?) {
                // A null or empty result leaves the previous rows in place rather than clearing
                // them.
                if (!data.isNullOrEmpty()) {
                    mRecordAdapter.setList(data)
                }
            }

            // The refresh indicator is stopped here, not in onSuccess, so it also ends when the
            // result is ignored.
            override fun onComplete() {
                mRefresh.finishRefresh()
            }
        })
    }

    companion object {
        fun start(context: Context, afterSaleId: Int) {
            val starter = Intent(
                context, AfterSaleRecordActivity::class.java
            )
            starter.putExtra("after_sale_id", afterSaleId)
            context.startActivity(starter)
        }
    }

    override fun getLayoutId() = R.layout.activity_after_sale_record
}
