/*
 * Shows the logged-in patient's gifts in a pull-to-refresh RecyclerView, ten per request. dataList
 * is the one store: loadData fills it and the anonymous adapter reads it. Each onResume reloads
 * the first page with a null createdate, while load-more sends the last item's createdate as the
 * cursor and appends. A refresh replaces the list and switches the empty-state views, and
 * onComplete stops whichever spinner the request started. Tapping a row opens MyGiftDetailActivity
 * with that row's bean.
 */
package com.torvitor.gardaza.component.myGift

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.myGift.business.MyGiftBean
import com.torvitor.gardaza.component.user.LoginNewActivity2
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.torvitor.gardaza.view.recycleView.ViewHolder
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.fragment_my_gift_list.*

class MyGiftListActivity : BaseActivity() {

    // Grows by appending on load-more and is cleared only by a successful refresh. Its order
    // decides which createdate is sent as the next cursor.
    internal val dataList: ArrayList<MyGiftBean> = ArrayList()

    override fun build() {
        // Users who are not logged in are sent to the login screen, and this activity is closed.
        if (!UserUtils.isLogin()) {
            startActivity(Intent(this@MyGiftListActivity, LoginNewActivity2::class.java))
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_gift_list
    }

    override fun onResume() {
        super.onResume()
        setTitle("我的礼品")
        loadData(null, true)
        recycleGift.setLayoutManager(LinearLayoutManager(context))
        // onResume runs every time the screen returns, so this check stops dividers from stacking
        // up. The layout manager, adapter and listeners are simply replaced each time.
        if (recycleGift.itemDecorationCount == 0) {
            recycleGift.addItemDecoration(RecycleViewDivider(context, RecyclerView.HORIZONTAL))
        }
        recycleGift.setAdapter(adapter)
        refreshGift.setOnRefreshListener(OnRefreshListener { loadData(null, true) })
        refreshGift.setOnLoadMoreListener(OnLoadMoreListener {
            // An empty list has no cursor, so no request is made. The toast is shown and the
            // load-more spinner is stopped here, because no onComplete will run to stop it.
            if (dataList.size>0){
                loadData(dataList.get(dataList.size-1).createdate,false)
            }else{
                UiUtils.showToast(context, "没有更多数据了")
                refreshGift.finishLoadMore()
            }
        })
    }

    val adapter: RecyclerView.Adapter<ViewHolder> = object :
        RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType:
        Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_my_gift_list, viewGroup,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val bean = dataList[position]

            holder.itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v:View) {
                    val intent = Intent(context, MyGiftDetailActivity::class.java)
                    // The whole bean goes into the intent under "GIFT_BEAN", so MyGiftBean must be
                    // a type that putExtra accepts.
                    intent.putExtra("GIFT_BEAN", bean)
                    startActivity(intent)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })

            // Gift 18 uses the medical card image as its placeholder
            if (bean!!.gift_id==18){
                ImageUtils.displayRound(holder.get<ImageView>(R.id.gift_image),
                    bean!!.img_url,R.drawable.img_medical_card)
            }else{
                ImageUtils.displayRound(holder.get<ImageView>(R.id.gift_image),
                    bean!!.img_url,R.drawable.img_gift_defult)
            }


            holder.setText(R.id.gift_name,bean!!.gift_name)
            holder.setText(R.id.gift_count,"数量："+bean!!.count)
            holder.setText(R.id.gift_content,bean!!.gift_describe)

            val statusTv = holder.get<View>(R.id.gift_status) as TextView
            // Status 1 shows "awaiting shipment", 2 shows "awaiting receipt" and 3 shows
            // "received", each in its own text colour.
            when(bean!!.status){
                1->{
                    statusTv.setTextColor(Color.parseColor("#3072F6"))
                    statusTv.text = "待发货"
                }
                2->{
                    statusTv.setTextColor(Color.parseColor("#FE7074"))
                    statusTv.text = "待收货"
                }
                3->{
                    statusTv.setTextColor(Color.parseColor("#BABABD"))
                    statusTv.text = "已收货"
                }
            }
        }
    }

    private fun loadData(createdate:Long?,isRefresh: Boolean) {
        // The page size is fixed at 10. createdate is null for the first page and is the last
        // loaded item's createdate otherwise.
        val map = ParamMap().addParam("patient_id", userId).addParam("size", 10).addParam("createdate", createdate)
        ant.run(
            apiService.getMyGiftList(map),
            object : Callback<List<MyGiftBean>?>() {
                override fun onSuccess(data: List<MyGiftBean>?) {
                    if (isRefresh){
                        // Only a refresh sets the empty state: a null or empty first page shows
                        // the placeholder text and image and hides the list.
                        if (data == null || data.isEmpty()) {
                            findViewById<TextView>(R.id.show_text).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.recycleGift).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.show_text).visibility = View.GONE
                            findViewById<ImageView>(R.id.image).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.recycleGift).visibility = View.VISIBLE
                        }

                        dataList.clear()
                        // A null response counts as an empty page, so a refresh that returns null
                        // clears the list.
                        dataList.addAll(data ?: listOf())
                    }else{
                        dataList.addAll(data ?: listOf())
                    }

                    adapter.notifyDataSetChanged()
                    // An empty load-more page keeps the existing rows and only tells the user
                    // there is no more data.
                    if (!isRefresh){
                        if (data == null || data.isEmpty()) {
                            UiUtils.showToast(this@MyGiftListActivity.context, "没有更多数据了")
                        }
                    }
                }

                override fun onComplete() {
                    // isRefresh chooses which spinner to stop, so it matches the gesture or
                    // onResume call that started this request.
                    if (isRefresh){
                        refreshGift.finishRefresh()
                    }else{
                        refreshGift.finishLoadMore()
                    }

                }
            }
        )
    }

}
