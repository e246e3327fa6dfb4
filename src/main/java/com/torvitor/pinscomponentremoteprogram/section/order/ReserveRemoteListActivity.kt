/*
 * Shows the patient's reservation orders in a paged list with pull-to-refresh, load-more and
 * tap-to-open-detail. build wires the list and listeners and starts the first load. initData
 * fetches ten orders, either from the start or after a createdate cursor, then replaces or extends
 * dataList and hands it to the adapter. An empty first page swaps the list for the empty view.
 */
package com.torvitor.pinscomponentremoteprogram.section.order

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.ParamMap
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.section.order.data.OrderBean
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ReserveRemoteListActivity : BaseNewActivity() {

    lateinit var mReserveAdapter: ReserveAdapter

    override fun getLayoutId() = R.layout.activity_reserve_remote_list

    /**
     * First-page results replace this list's contents and later pages are appended to it.
     */
    var dataList: MutableList<OrderBean> = mutableListOf()

    override fun build() {
        setTitleTv(getString(R.string.reserve_list))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mReserveAdapter = ReserveAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mReserveAdapter

        // The first load passes isRefresh false, so onComplete stops no refresh animation for it.
        initData(false,null)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener{initData(true,null)}
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The next page is keyed on the createdate of the last loaded item; with nothing
            // loaded there is no next page to fetch.
            val lastItem = dataList.lastOrNull()
            if (lastItem == null) it.finishLoadMore() else initData(false,lastItem.createdate)
        }
        mReserveAdapter.setOnItemClickListener{adapter,view,position->
            val item = adapter.data[position] as OrderBean
            // Opens the detail screen with the tapped order's id.
            RemoteReserveDetailActivity.startActivity(context,item.id)
        }
    }

    /**
     * A null createTime loads from the first page and a value asks for orders after that
     * createdate. isRefresh only decides whether onComplete closes the refresh animation.
     */
    private fun initData(isRefresh:Boolean,createTime:Long?){
        val params = ParamMap()
            .addParam("patient_id", com.torvitor.pinscomponentremoteprogram.utils.getUserId())
            .addParam("size", 10)
            .addParam("patient_id", com.torvitor.pinscomponentremoteprogram.utils.getUserId())
            .addParam("module_array", arrayOf(503))
        // Sent only when paging, so a first-page request carries no cursor.
        createTime?.let { params.addParam("createdate", it) }

        ant.run(apiService.getOverseaOrderList(params), object : Callback<List<OrderBean>>(){
            override fun onSuccess(data: List<OrderBean>?) {
                // On a first page the old rows are dropped even when the response is empty, which
                // is how a refresh clears the list.
                if (createTime == null) {
                    dataList.clear()
                    if (data.isNullOrEmpty()) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                        dataList.addAll(data)
                    }
                }else{
                    // A later page always keeps the list shown; an empty page adds nothing and
                    // leaves the rows as they were.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                    if (!data.isNullOrEmpty()) dataList.addAll(data)
                }
                mReserveAdapter.setList(dataList)
            }

            // Stops the spinner this request started: refresh for a pull, load-more for a paged
            // request.
            override fun onComplete() {
                super.onComplete()
                if (isRefresh)findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (createTime != null) findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        })
    }
}
