/*
 * Shows one gift's delivery details: the gift and its status from a MyGiftBean passed in the
 * starting intent, the courier matched from ExpressList, and a timeline of tracking traces fetched
 * from the server. build reads the bean, attaches the list adapter and fills the gift and courier
 * views. It then loads tracking only when a tracking number exists, and pull-to-refresh reloads
 * it. loadData stores the traces in dataList and the tracking state in status, and the adapter
 * reads both, plus the expand flag, to decide between one row and the whole timeline. Confirming
 * receipt posts to the server and, on success, updates the status label in place.
 */
package com.torvitor.gardaza.component.myGift

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.common.view.AlertDialog
import com.torvitor.common.view.CircleRing
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.myGift.business.ExpressBean
import com.torvitor.gardaza.component.myGift.business.ExpressList
import com.torvitor.gardaza.component.myGift.business.LogisticBean
import com.torvitor.gardaza.component.myGift.business.MyGiftBean
import com.torvitor.gardaza.component.myGift.business.TracesList
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.toast
import com.torvitor.gardaza.view.recycleView.ViewHolder
import kotlinx.android.synthetic.main.fragment_my_gift_detail.*
import java.text.SimpleDateFormat
import java.util.Date

class MyGiftDetailActivity : BaseActivity() {

    /**
     * Whether the timeline shows every trace or only row 0; expandView toggles it, and the
     * adapter's count and binding both read it.
     */
    var expand: Boolean = false
    var giftBean: MyGiftBean? = null
    var logisticBean: LogisticBean? = null
    var expressBean: ExpressBean? = null

    /**
     * Tracking state from the last successful loadData. It stays null until then, which keeps the
     * list at one row.
     */
    var status: Int? = null
    /**
     * Traces in reversed server order, replaced as a whole on each successful load.
     */
    private var dataList: ArrayList<TracesList> = arrayListOf()


    override fun getLayoutId(): Int {
        return R.layout.fragment_my_gift_detail
    }

    override fun build() {
        setTitle("查看物流")

        // Read before initGift and initExpress because both fill views from this bean.
        giftBean = intent?.getParcelableExtra("GIFT_BEAN")
        recycleGift.layoutManager = LinearLayoutManager(context)
        // The adapter reports one row even before data arrives, so a placeholder row shows at
        // once.
        recycleGift.adapter = adapter

        initGift()
        initExpress()

        //显示物流信息
        if (null == giftBean?.express_code || giftBean?.express_code.isNullOrEmpty()) {
            expressCode.text = "物流单号：暂无"
            expressTel.text = "官方电话：暂无"
            copyTv.visibility = View.GONE
        } else {
            loadData()

            refreshGift.setOnRefreshListener { loadData() }
            copyTv.visibility = View.VISIBLE
        }

        check_detail.setOnClickListener {
            expandView()
        }
        copyTv.setOnClickListener {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip: ClipData = ClipData.newPlainText("ExpressCode", giftBean?.express_code)
            clipboard?.setPrimaryClip(clip)
            toast(this, "复制成功")
        }
    }

    /**
     * Matches the gift's express_abbr against both abbr and newAbbr of each known courier, and the
     * first hit wins. With no match, expressBean stays null and the courier logo, name line and
     * phone keep their layout values.
     */
    private fun initExpress() {
        ExpressList.getAllList().forEach { LogUtils.log("本地Url:" + it.companyImg) }

        val find: ExpressBean? =
            ExpressList.getAllList().find { it.abbr == giftBean?.express_abbr || it.newAbbr == giftBean?.express_abbr }
        expressBean = find

        expressBean?.let {
            ImageUtils.displayRound(
                expressImg, it.companyImg, R.drawable.nim_default_img
            )

            // The courier name, four spaces, then the tracking number on one line.
            expressCode.text = it.companyName + "    " + giftBean?.express_code
            expressTel.text = "官方电话：${it.companyTel}"
        }

    }

    /**
     * Fills the address, image, name, count and description, then sets the status label and
     * confirm button from status.
     */
    private fun initGift() {
        //快递图片及姓名
        text_explain.text = "【收货地址】${giftBean?.address}"
        giftBean?.let { it ->
            if (it.gift_id == 18) {
                ImageUtils.displayRound(gift_expressImg, giftBean?.img_url, R.drawable.img_medical_card)
            } else {
                ImageUtils.displayRound(gift_expressImg, giftBean?.img_url, R.drawable.img_gift_defult)
            }
            findViewById<TextView>(R.id.gift_name)?.text = it.gift_name
            findViewById<TextView>(R.id.gift_count)?.text = "数量：" + it.count
            findViewById<TextView>(R.id.gift_describe)?.text = "礼品说明 ：" + it.gift_describe
            //快递状态
            val statusTv = findViewById<TextView>(R.id.status_name)
            // Only 1, 2 and 3 are handled. Any other status leaves the label and the button as the
            // layout defines them.
            when (it.status) {
                1 -> {//待发货
                    confirmReceiveBt.visibility = View.GONE
                    statusTv?.setTextColor(Color.parseColor("#3072F6"))
                    statusTv?.text = "待发货"
                }

                2 -> {
                    statusTv?.setTextColor(Color.parseColor("#FE7074"))
                    statusTv?.text = "待收货"

                    confirmReceiveBt.visibility = View.VISIBLE
                    // The dialog's positive action sends confirmReceive with the gift's id. The
                    // view switches to the received look only in onSuccess, so a failed call
                    // leaves the button visible for another try.
                    confirmReceiveBt.setOnClickListener { _ ->
                        AlertDialog.showDialog(context,
                            "是否确认收货？",
                            {
                                ant.run(apiService.confirmReceive(
                                    newParam().addParam("id", it.id)), object : Callback<Any>() {
                                    override fun onSuccess(data: Any?) {
                                        it.status
                                        confirmReceiveBt.visibility = View.GONE
                                        statusTv?.setTextColor(Color.parseColor("#BABABD"))
                                        statusTv?.text = "已收货"
                                    }
                                })
                                true
                            },
                            true
                        )
                    }


                }

                3 -> {//已签收
                    confirmReceiveBt.visibility = View.GONE
                    statusTv?.setTextColor(Color.parseColor("#BABABD"))
                    statusTv?.text = "已收货"
                }
                else -> {
                }
            }

            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            contactServerBt.setOnClickListener {
                val intent = Intent(
                    Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000")
                )
                val context = context
                context?.startActivity(intent)
            }

        }
    }

    /**
     * Flips expand and swaps the label and arrow. notifyDataSetChanged makes the adapter re-read
     * getItemCount, so rows appear or vanish.
     */
    private fun expandView() {
        if (expand) {
            check_detail.text = "点击查看更多物流详情"
            icon_arrow.setImageResource(R.mipmap.icon_arrow_down2)
            expand = false
        } else {
            check_detail.text = "收起"
            icon_arrow.setImageResource(R.mipmap.icon_arrow_up2)
            expand = true
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Sends the courier abbreviation, the tracking number and the receiver's phone. Null fields go
     * into the map as null values.
     */
    private fun loadData() {
        val param = mapOf(
            "express_abbr" to giftBean?.express_abbr,
            "express_num" to giftBean?.express_code,
            "tel" to giftBean?.receiver_tel
        )
        ant.run(apiService.getLogisticInfo(param), object : Callback<LogisticBean>() {
            override fun onSuccess(data: LogisticBean?) {
                if (null != data) {
                    if (data.success) {
                        logisticBean = data
                        status = data.state
                        // Clear, add, then reverse: whatever the server lists last becomes row 0,
                        // the only row shown when collapsed.
                        dataList.clear()
                        dataList.addAll(data.traces)
                        dataList.reverse()
                        adapter.notifyDataSetChanged()

                        // The expand toggle only appears for more than one trace, because with a
                        // single trace the collapsed and expanded views are identical.
                        if (data.traces.size > 1) {
                            check_detail.visibility = View.VISIBLE
                            icon_arrow.visibility = View.VISIBLE
                        } else {
                            check_detail.visibility = View.GONE
                            icon_arrow.visibility = View.GONE
                        }

                    } else {
                        // A reply with success false keeps the previous list and status and only
                        // shows the reason.
                        UiUtils.showToast(context, data.reason)
                    }
                }
            }

            override fun onAppError(response: HttpResponse<LogisticBean>?): Boolean {
                UiUtils.showToast(context, response?.message)
                return true
            }

            // Runs after success or error alike, so the refresh spinner always stops.
            override fun onComplete() {
                refreshGift.finishRefresh()
            }
        })
    }

    val adapter: RecyclerView.Adapter<ViewHolder> = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context)
            return ViewHolder(
                view.inflate(
                    R.layout.item_my_gift_detail, parent, false
                )
            )
        }

        override fun getItemCount(): Int {
            // Statuses null, 0, 4, 5, 6 and -1 always give one row, whatever expand is. Any other
            // status gives the full list only when expanded and non-empty. Example: status 2 with
            // five traces gives 1 row collapsed and 5 expanded.
            return when (status) {
                null, 0, 4, 5, 6, -1 -> 1
                else -> {
                    if (expand && dataList.isNotEmpty()) dataList.size else 1
                }
            }
        }


        @SuppressLint("SimpleDateFormat")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val circle = holder.get<CircleRing>(R.id.circle)
            val timeHs = holder.get<TextView>(R.id.time_hs)
            val timeMd = holder.get<TextView>(R.id.time_md)
            val explain = holder.get<TextView>(R.id.text_explain)


            // Set on every bind because holders are recycled. Non-top rows below override this
            // colour with gray.
            circle.circleSmallRColor = resources.getColor(R.color.C_FDBE3E)
            circle.dashWidth = UiUtils.dip2px(context, 1f)
            circle.setIsFill(true)

            // An empty list means the single placeholder row. Otherwise position is always below
            // dataList.size, because the count never exceeds it.
            if (dataList.size > 0) {
                timeHs.visibility = View.VISIBLE
                timeMd.visibility = View.VISIBLE
                val tracesList = dataList[position]
                explain.text = tracesList.acceptStation.toString()

                // acceptTime is parsed in this pattern, then split into an hour:minute label and a
                // month/day label.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val hsFormat = SimpleDateFormat("HH:mm")
                val mdFormat = SimpleDateFormat("MM月dd日")

                val parse: Date = dateFormat.parse(tracesList.acceptTime)
                val hourMinute: String = hsFormat.format(parse)
                val monthDay: String = mdFormat.format(parse)
                timeHs.text = hourMinute
                timeMd.text = monthDay

                if (expand) {
                    val item = dataList[position]
                    // Row 0 gets the large ringed circle with a coloured top dash. Later rows get
                    // a gray small dot, and the last row drops its bottom dash so the line ends
                    // there.
                    if (position == 0) {
                        circle.setCircleR(UiUtils.dip2px(context, 9f))
                        circle.setCircleColor(resources.getColor(R.color.C_FFF3D9))
                        circle.circleSmallR = UiUtils.dip2px(context, 6f)
                        circle.dashTopColor = resources.getColor(R.color.C_FDBE3E)
                        circle.dashBottomColor = resources.getColor(R.color.C_E0E0E0)
                        circle.setDashBottom(true)
                        circle.isDashTop = true
                    } else {
                        circle.dashBottomColor = resources.getColor(R.color.C_E0E0E0)
                        circle.dashTopColor = resources.getColor(R.color.C_E0E0E0)
                        circle.circleSmallRColor = resources.getColor(R.color.C_E0E0E0)
                        circle.circleSmallR = UiUtils.dip2px(context, 6f)

                        if (position == dataList.size - 1) {
                            circle.isDashTop = true
                            circle.setDashBottom(false)
                        } else {
                            circle.isDashTop = true
                            circle.setDashBottom(true)
                        }
                    }
                } else {
                    // When collapsed, the one visible row is drawn like the top row of the
                    // expanded list.
                    circle.setCircleR(UiUtils.dip2px(context, 9f))
                    circle.setCircleColor(resources.getColor(R.color.C_FFF3D9))
                    circle.circleSmallR = UiUtils.dip2px(context, 6f)
                    circle.dashTopColor = resources.getColor(R.color.C_FDBE3E)
                    circle.dashBottomColor = resources.getColor(R.color.C_E0E0E0)
                    circle.setDashBottom(true)
                    circle.isDashTop = true
                }
            } else {
                timeHs.visibility = View.GONE
                timeMd.visibility = View.GONE

                circle.setCircleR(UiUtils.dip2px(context, 9f))
                circle.setCircleColor(resources.getColor(R.color.C_FFF3D9))
                circle.circleSmallR = UiUtils.dip2px(context, 6f)
                circle.dashTopColor = resources.getColor(R.color.C_FDBE3E)
                circle.dashBottomColor = resources.getColor(R.color.C_E0E0E0)
                // The placeholder row turns its bottom dash off because no rows follow it.
                circle.setDashBottom(false)
                circle.isDashTop = true

                explain.text = "暂无轨迹"
            }
        }
    }
}
