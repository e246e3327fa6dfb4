/*
 * Shows the operation guides for the external device as a list, and plays a guide's video when its
 * row is tapped. build creates the adapter, starts the first load and connects pull-to-refresh to
 * the same initData. Each load either replaces the list or, if the result is empty, shows the
 * empty view instead, and it ends the refresh animation when the call completes.
 */
package com.torvitor.gardaza.component.device

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.component.device.business.ControllerExplainBean
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 *
 *体外设备操作指导列表
 */
class ControllerExplainListActivity : BaseActivity() {
    lateinit var mControllerAdapter: ControllerAdapter
    override fun build() {
        setTitle("体外设备操作指导")
        mControllerAdapter = ControllerAdapter()
        // The adapter is created before this call, so a result that arrives later can be set on
        // it.
        initData()
        findViewById<SmartRefreshLayout>(R.id.mRefresh).setOnRefreshListener {
            initData()
        }
        findViewById<RecyclerView>(R.id.mControllerRv).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.mControllerRv).addItemDecoration(RecycleViewDivider(context,LinearLayoutManager.HORIZONTAL))
        findViewById<RecyclerView>(R.id.mControllerRv).adapter = mControllerAdapter
        // The row's video_url is passed to the player under the extra key path.
        mControllerAdapter.setOnItemClickListener { adapter, view, i ->
            val item = adapter.data[i] as ControllerExplainBean
            val intent = Intent(context, VideoPlayNewActivity::class.java)
            intent.putExtra("path", item.video_url)
            context.startActivity(intent)
        }
    }

    /**
     * 获取列表数据
     */
    private fun initData() {
        // A user who is not logged in still gets the list, requested with an empty patient_id.
        val userId1 = if (UserUtils.isLogin()) userId else ""
        ant.run(
            pinsDevApiService.getGuidanceVideoList(mapOf(Pair("patient_id", userId1))),
            object : Callback<List<ControllerExplainBean>>() {
                override fun onSuccess(data: List<ControllerExplainBean>?) {
                    // A null or empty result hides the list container and shows the empty view; a
                    // later non-empty refresh reverses both.
                    if (data.isNullOrEmpty()) {
                        findViewById<RelativeLayout>(R.id.mNothingRv).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.mCl).visibility = View.GONE
                    } else {
                        mControllerAdapter.setList(data)
                        findViewById<RelativeLayout>(R.id.mNothingRv).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.mCl).visibility = View.VISIBLE
                    }
                }

                // Ends the pull-to-refresh animation that the refresh listener started.
                override fun onComplete() {
                    findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_controller_expalain_list
    }
}
