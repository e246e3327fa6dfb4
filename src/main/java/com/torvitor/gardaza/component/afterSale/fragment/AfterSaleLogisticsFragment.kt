/*
 * Shows one after-sale order's product details, its deposit and repair-fee rows, a confirm-receipt
 * button and a collapsible list of shipment traces. build() reads the AfterSaleDetail argument and
 * fills the views, then passes the order's express data to initExpress, which starts loadData when
 * a waybill number exists. The loadData callback fills the shared dataList in reversed order and
 * sets status, and the adapter reads dataList, expand and status to decide how many rows to show
 * and how to draw each ring. expandView flips expand and refreshes the adapter. Confirming receipt
 * calls receiveProduct, whose success posts an AfterSaleEvent through refreshOrder.
 */
package com.torvitor.gardaza.component.afterSale.fragment

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.common.view.AlertDialog
import com.torvitor.common.view.CircleRing
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseFragment
import com.torvitor.gardaza.component.afterSale.activity.AfterSaleDetailActivity
import com.torvitor.gardaza.component.afterSale.activity.AfterSaleRecordActivity
import com.torvitor.gardaza.component.afterSale.model.AfterSaleDetail
import com.torvitor.gardaza.component.afterSale.model.AfterSaleEvent
import com.torvitor.gardaza.component.afterSale.model.AfterSaleTypeCode
import com.torvitor.gardaza.component.afterSale.model.ExpressData
import com.torvitor.gardaza.component.myGift.business.ExpressBean
import com.torvitor.gardaza.component.myGift.business.ExpressList
import com.torvitor.gardaza.component.myGift.business.LogisticBean
import com.torvitor.gardaza.component.myGift.business.TracesList
import com.torvitor.gardaza.utils.DownloadUtils
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.toast
import com.torvitor.gardaza.view.recycleView.ViewHolder

import java.text.SimpleDateFormat

import org.greenrobot.eventbus.EventBus

class AfterSaleLogisticsFragment : BaseFragment() {
    /**
     * Trace list shared with the adapter; loadData replaces its contents and reverses them, so
     * index 0 is the last trace the service returned.
     */
    private var dataList = ArrayList<TracesList>()
    /**
     * Toggled only by expandView; the adapter lists every trace only while this is true, dataList
     * is non-empty and status is outside its short-list set.
     */
    var expand = false
    var logisticBean: LogisticBean? = null
    var expressBean: ExpressBean? = null
    var mAfterSaleDetail: AfterSaleDetail? = null
    /**
     * Copied from LogisticBean.state by loadData; while it is still null the adapter shows a
     * single row.
     */
    var status: Int? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_after_sale_logistics
    }

    override fun build() {
        // The container is cleared before the activity's step view is added, so running build
        // again does not stack a second step view.
        requireView().findViewById<FrameLayout>(R.id.mStepView).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.mStepView)
            .addView((activity as AfterSaleDetailActivity).getStepView())
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycleGift)
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        // The adapter is attached before any traces arrive, so the first pass has status null and
        // shows one placeholder row.
        recyclerView.adapter = adapter
        // With no "AfterSaleDetail" argument the whole block below is skipped and every view keeps
        // its layout defaults.
        mAfterSaleDetail = arguments?.getParcelable("AfterSaleDetail")
        mAfterSaleDetail?.let {

            val mProductInfo = requireView().findViewById<View>(R.id.mProductInfo)
            ImageUtils.displayRound15(
                mProductInfo.findViewById(R.id.iv_icon),
                it.icon_url,
                R.drawable.ic_controller_default
            )
            mProductInfo.findViewById<TextView>(R.id.tv_type).setText("产品类型：" + it.product_name)
            mProductInfo.findViewById<TextView>(R.id.tv_model).setText("产品型号：" + it.model)
            mProductInfo.findViewById<TextView>(R.id.tv_num).setText("产品编号：" + it.serial)

            // The download button appears only when the invoice URL list is present and non-empty.
            if (null != it.oa_invoice_url_list && it.oa_invoice_url_list!!.size > 0) {
                mProductInfo.findViewById<ConstraintLayout>(R.id.mDownImage).visibility = View.VISIBLE
                mProductInfo.findViewById<ConstraintLayout>(R.id.mDownImage)
                    .setOnClickListener { _ ->
                        PermissionUtils().apply {
                            // The listener is registered before checkPermission runs so it
                            // receives the result; on grant every URL is saved and one toast
                            // follows, and on denial nothing happens.
                            setListener { granted ->
                                if (granted) {
                                    for (url in it.oa_invoice_url_list!!) {
                                        DownloadUtils.save(mProductInfo.context, url)
                                    }
                                    UiUtils.showToast(mProductInfo.context, "已保存到相册")
                                }
                            }
                            checkPermission(mProductInfo.context as FragmentActivity, STORAGE)
                        }
                    }
            } else {
                mProductInfo.findViewById<ConstraintLayout>(R.id.mDownImage).visibility = View.GONE
            }
            // The click reads the field mAfterSaleDetail at click time and opens the record screen
            // with that detail's id.
            mProductInfo.findViewById<RelativeLayout>(R.id.mRecordRl).setOnClickListener {
                mAfterSaleDetail?.let { it1 ->
                    AfterSaleRecordActivity.start(
                        mProductInfo.context,
                        it1.id
                    )
                }
            }

            // The deposit row shows only for BACKUP1_MONEY1 orders that carry a deposit_price; the
            // amount goes through MoneyFormat.fenToYuan and gets a " 元" suffix.
            if (it.order_type == AfterSaleTypeCode.BACKUP1_MONEY1) {
                if (it.deposit_price != null) {
                    mProductInfo.findViewById<RelativeLayout>(R.id.mPriceRl).visibility =
                        View.VISIBLE
                    mProductInfo.findViewById<TextView>(R.id.mPriceTv)
                        .setText(MoneyFormat.fenToYuan(it.deposit_price!!) + " 元")
                } else {
                    mProductInfo.findViewById<RelativeLayout>(R.id.mPriceRl).visibility = View.GONE
                }
            } else {
                mProductInfo.findViewById<RelativeLayout>(R.id.mPriceRl).visibility = View.GONE
            }

            // The repair-fee row follows whether maintenance_price is set, and its label names the
            // deposit deduction only when deductible_deposit is 1.
            if (it.maintenance_price != null) {
                mProductInfo.findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility =
                    View.VISIBLE
                mProductInfo.findViewById<TextView>(R.id.mFixPriceTv)
                    .setText(MoneyFormat.fenToYuan(it.maintenance_price!!) + " 元")
                if (it.deductible_deposit == 1) {
                    mProductInfo.findViewById<TextView>(R.id.mFixPriceText).setText("维修费（押金抵扣）")
                } else {
                    mProductInfo.findViewById<TextView>(R.id.mFixPriceText).setText("维修费")
                }
            } else {
                mProductInfo.findViewById<RelativeLayout>(R.id.mFixPriceRl).visibility = View.GONE
            }


            // The confirm-receipt button is visible only for state 105 or 110; every other state
            // hides it.
            if (it.state == 105 || it.state == 110) {
                requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.mButtonTv).text = "确认收货"
            } else {
                requireView().findViewById<RelativeLayout>(R.id.mButtonCl).visibility = View.GONE
            }

            // The inner it shadows the detail; when express is null initExpress is not called and
            // the courier views keep their layout text.
            it.express?.let { it ->
                initExpress(it)
            }

            // The listener is attached whatever the button's visibility; the dialog's lambda sends
            // the receipt only if express is non-null and returns true in both cases.
            requireView().findViewById<TextView>(R.id.mButtonTv).setOnClickListener { _ ->
                AlertDialog.showDialog(
                    context as Activity?,
                    "确认收到货了吗？",
                    {
                        it.express?.let { express ->
                            receiveProduct(express)
                        }
                        true
                    },
                    true
                )
            }
        }

    }

    /**
     * Shared by the RecyclerView and by loadData and expandView, which call notifyDataSetChanged
     * after changing dataList or expand.
     */
    val adapter: RecyclerView.Adapter<ViewHolder> = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_my_gift_detail, parent, false)
            )
        }

        // For example, status 4 gives 1 row whatever the other fields hold; a status outside the
        // list with expand true and five traces gives 5; the same with expand false gives 1.
        override fun getItemCount(): Int {
            if (status == null || status == -1 || status == 0 || status == 4 || status == 5 || status == 6) {
                return 1
            }
            if (expand && dataList.isNotEmpty()) {
                return dataList.size
            } else {
                return 1
            }
        }

        // With one row, position 0 binds dataList[0], the reversed list's first entry; an empty
        // list binds a placeholder instead.
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            var mRing = holder.get<CircleRing>(R.id.circle)
            var mTime0 = holder.get<TextView>(R.id.time_hs)
            var mTime1 = holder.get<TextView>(R.id.time_md)
            var mTextTrack = holder.get<TextView>(R.id.textTrack)
            //圆环设置
            mRing.circleSmallRColor = resources.getColor(R.color.C_FDBE3E)
            mRing.setDashWidth(UiUtils.dip2px(context, 1f))
            mRing.setIsFill(true)
            // With no traces, the times are hidden and the row reads "暂无轨迹" with a ring that has
            // only a top dash.
            if (dataList.size > 0) {
                mTime0.visibility = View.VISIBLE
                mTime1.visibility = View.VISIBLE
                val trace = dataList[position]
                mTextTrack.text = "" + trace.acceptStation
                // acceptTime must match yyyy-MM-dd HH:mm:ss; its time part is shown as HH:mm, so
                // 14:05:33 becomes 14:05, and its date part as MM月dd日.
                val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val detailtime = SimpleDateFormat("HH:mm")
                val showtime = SimpleDateFormat("MM月dd日")
                val showDetail = detailtime.format(sf.parse(trace.acceptTime))
                val showData = showtime.format(sf.parse(trace.acceptTime))
                mTime0.text = showDetail
                mTime1.text = showData
                // With several traces expanded, row 0 gets the large highlighted ring, later rows
                // turn grey, and the last row drops its bottom dash so the line ends there.
                if (dataList.size > 1) {
                    if (expand) {
                        val data = dataList[position]
                        if (position == 0) {
                            mRing.circleR = UiUtils.dip2px(context, 9f)
                            mRing.circleColor = resources.getColor(R.color.C_FFF3D9)
                            mRing.circleSmallR = UiUtils.dip2px(context, 6f)
                            mRing.setDashTopColor(resources.getColor(R.color.C_FDBE3E))
                            mRing.setDashBottomColor(resources.getColor(R.color.C_E0E0E0))
                            mRing.setDashBottom(true)
                            mRing.setDashTop(true)
                        } else {
                            //圆环设置
                            mRing.setDashBottomColor(resources.getColor(R.color.C_E0E0E0))
                            mRing.setDashTopColor(resources.getColor(R.color.C_E0E0E0))
                            mRing.circleSmallRColor = resources.getColor(R.color.C_E0E0E0)
                            mRing.circleSmallR = UiUtils.dip2px(context, 6f)
                            if (position == dataList.size - 1) {
                                mRing.setDashTop(true)
                                mRing.setDashBottom(false)
                            } else {
                                mRing.setDashTop(true)
                                mRing.setDashBottom(true)
                            }
                        }
                    } else {
                        // Collapsed with several traces, the one highlighted row keeps its bottom
                        // dash, unlike the single-trace case below.
                        mRing.circleR = UiUtils.dip2px(context, 9f)
                        mRing.circleColor = resources.getColor(R.color.C_FFF3D9)
                        mRing.circleSmallR = UiUtils.dip2px(context, 6f)
                        mRing.setDashTopColor(resources.getColor(R.color.C_FDBE3E))
                        mRing.setDashBottomColor(resources.getColor(R.color.C_E0E0E0))
                        mRing.setDashBottom(true)
                        mRing.setDashTop(true)
                    }
                } else {
                    // A lone trace draws the highlighted ring with only the top dash.
                    mRing.circleR = UiUtils.dip2px(context, 9f)
                    mRing.circleColor = resources.getColor(R.color.C_FFF3D9)
                    mRing.circleSmallR = UiUtils.dip2px(context, 6f)
                    mRing.setDashTopColor(resources.getColor(R.color.C_FDBE3E))
                    mRing.setDashBottomColor(resources.getColor(R.color.C_E0E0E0))
                    mRing.setDashBottom(false)
                    mRing.setDashTop(true)
                }
            } else {
                mTime0.visibility = View.GONE
                mTime1.visibility = View.GONE
                mRing.circleR = UiUtils.dip2px(context, 9f)
                mRing.circleColor = resources.getColor(R.color.C_FFF3D9)
                mRing.circleSmallR = UiUtils.dip2px(context, 6f)
                mRing.setDashTopColor(resources.getColor(R.color.C_FDBE3E))
                mRing.setDashBottomColor(resources.getColor(R.color.C_E0E0E0))
                mRing.setDashBottom(false)
                mRing.setDashTop(true)
                mTextTrack.text = "暂无轨迹"
            }
        }
    }

    /**
     * Posts a fresh AfterSaleEvent on the default EventBus; what it refreshes depends on its
     * subscribers.
     */
    fun refreshOrder() {
        EventBus.getDefault().post(AfterSaleEvent())
    }



    /**
     * Sends the user id with the express record's id; only the success path is handled, and it
     * calls refreshOrder.
     */
    private fun receiveProduct(express: ExpressData) {
        val param = mapOf(
            "patient_id" to userId,
            "express_id" to express.id
        )

        ant.run(pinsDevApiService.haveReceive(param),
            object : Callback<Any>() {
                override fun onSuccess(data: Any?) {
                    refreshOrder()
                }
            })
    }

    /**
     * Sets up the courier block for one express record and starts the trace request when a waybill
     * number exists.
     */
    private fun initExpress(express: ExpressData) {
        // With a waybill number the receive address is shown, loadData runs and the copy button
        // appears; without one, the placeholder texts show and the copy button is hidden.
        if (express != null && !express.mail_no.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.text_explain)
                .setText("【收货地址】" + express.receive_address)
            loadData(express)
            requireView().findViewById<TextView>(R.id.copyTv).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.expressCode).setText("物流单号：暂无")
            requireView().findViewById<TextView>(R.id.expressTel).setText("官方电话：暂无")
            requireView().findViewById<TextView>(R.id.copyTv).visibility = View.GONE
        }

        // The expand toggle is wired in both branches, although loadData is what makes it visible.
        requireView().findViewById<TextView>(R.id.check_detail).setOnClickListener {
            expandView()
        }
        // Copies mail_no as plain text under the label "ExpressCode"; the button is hidden when
        // mail_no is empty, so this normally runs with a number.
        requireView().findViewById<TextView>(R.id.copyTv).setOnClickListener {
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("ExpressCode", express.mail_no)
            clipboard?.setPrimaryClip(clip)

            toast("已复制运单号")
        }
        //设置顺丰
        expressBean = ExpressList.getAllList().firstOrNull { it.abbr == "SF" }
        expressBean?.let {
            LogUtils.log("本地URl:" + it.companyImg)
            ImageUtils.displayRound(
                requireView().findViewById<ImageView>(R.id.expressImg),
                it.companyImg,
                R.drawable.nim_default_img
            )
            // Replaces the placeholder lines only when mail_no is present, so a missing number
            // keeps the "暂无" texts set above.
            if (!express.mail_no.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.expressCode)
                    .setText(it.companyName + "    " + express?.mail_no)
                requireView().findViewById<TextView>(R.id.expressTel).setText("官方电话:   " + it.companyTel)
            }
        }

    }

    //物流列表
    private fun loadData(expressData: ExpressData) {
        // The query always uses the "SF" courier code together with the waybill number and the
        // sender's phone.
        val param = mapOf(
            "express_abbr" to "SF",
            "express_num" to expressData.mail_no,
            "tel" to expressData.sender_tel
        )
        ant.run(apiService.getLogisticInfo(param),
            object : Callback<LogisticBean>() {
                override fun onSuccess(data: LogisticBean?) {
                    data?.let {
                        // A null response is ignored and a failed one only shows data.reason; a
                        // successful one replaces the list, reverses it and redraws it.
                        if (data.success) {
                            logisticBean = data
                            status = data.state
                            dataList.clear()
                            dataList.addAll(data.traces)
                            dataList.reverse()
                            adapter.notifyDataSetChanged()
                            // The expand toggle and arrow appear only when there is more than one
                            // trace, since with one trace collapsed and expanded views match.
                            if (data.traces.size > 1) {
                                requireView().findViewById<TextView>(R.id.check_detail).visibility =
                                    View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.icon_arrow).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.check_detail).visibility =
                                    View.GONE
                                requireView().findViewById<ImageView>(R.id.icon_arrow).visibility =
                                    View.GONE
                            }
                        } else {
                            UiUtils.showToast(context, data.reason)
                        }
                    }
                }
            })
    }
    //可以点击收起
    private fun expandView() {
        // Flips expand, swaps the label and arrow to match, then refreshes so getItemCount
        // switches between one row and the full list.
        if (expand) {
            requireView().findViewById<TextView>(R.id.check_detail).setText("点击查看更多物流详情")
            requireView().findViewById<ImageView>(R.id.icon_arrow)
                .setImageResource(R.mipmap.icon_arrow_down2)
            expand = false
        } else {
            requireView().findViewById<TextView>(R.id.check_detail).setText("收起")
            requireView().findViewById<ImageView>(R.id.icon_arrow)
                .setImageResource(R.mipmap.icon_arrow_up2)
            expand = true
        }
        adapter.notifyDataSetChanged()
    }
}
