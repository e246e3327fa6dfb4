/*
 * Shows the patient's remote-program orders in a pull-to-refresh list, fetched page by page from
 * the order API. build() reads the intent extras, wires the type buttons and status tabs, then
 * fixes the module to 503 and hides both filter rows. onResume, pull-to-refresh, load-more, a tab
 * change and a type click all call loadData, which on its first call also attaches the adapter and
 * the refresh listeners. loadData sends the patient id, page size, a createdate cursor, an
 * optional status type and a module array, and its callback either replaces or appends to
 * dataList. The adapter binds each OrderBean into item_order_new, choosing the status label, its
 * colour and the rate button from status or service_status.
 */
package com.torvitor.pinscomponentremoteprogram.section.order

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.base_common.utils.glide.ImageUtils
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.ParamMap
import com.torvitor.base_ui.arout.JumpPage
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.section.data.InquiryType
import com.torvitor.pinscomponentremoteprogram.section.order.data.MedcineOrderStatusEnum
import com.torvitor.pinscomponentremoteprogram.section.order.data.MedicineOrderModel
import com.torvitor.pinscomponentremoteprogram.section.order.data.OrderBean
import com.torvitor.pinscomponentremoteprogram.section.order.data.OrderStatusDetailEnum
import com.torvitor.pinscomponentremoteprogram.section.order.data.OrderStatusEnum
import com.torvitor.pinscomponentremoteprogram.section.order.data.OrderTypeNew
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.torvitor.pinscomponentremoteprogram.utils.hide
import com.torvitor.pinscomponentremoteprogram.utils.show
import com.torvitor.pinscomponentremoteprogram.view.recycleView.ViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class RemoteOrderListActivity : BaseNewActivity(), View.OnClickListener {
    /**
     * Tab positions index this list in onTabSelected, so its order must match the order in which
     * initTab adds the tabs.
     */
    val orderStatusList: List<OrderStatusEnum> = listOf(
        OrderStatusEnum.ALL,
        OrderStatusEnum.TO_BE_PAID,
        OrderStatusEnum.CHECKED,
        OrderStatusEnum.ONGOING,
        OrderStatusEnum.FINISHED
    )

    /**
     * Read with the same tab position as orderStatusList, so both lists must keep the same length
     * (five each) or a tab selection goes out of bounds.
     */
    val medcineOrderStatusList: List<MedcineOrderStatusEnum> = listOf(
        MedcineOrderStatusEnum.ALL,
        MedcineOrderStatusEnum.TO_BE_PAID,
        MedcineOrderStatusEnum.TO_BE_SEND,
        MedcineOrderStatusEnum.TO_BE_COMFIRM,
        MedcineOrderStatusEnum.FINISHED
    )
    /**
     * Sent as the "type" filter unless its code is 0 or onlyRemote is 1; starts from the
     * ORDER_STATUS intent extra and changes on tab selection.
     */
    var orderStatus = OrderStatusEnum.ALL
    var medcineorderStatus = MedcineOrderStatusEnum.ALL
    /**
     * Gates onTabSelected, so tab events before build sets it do not start a load.
     */
    var hasBuilt = false
    /**
     * When 1, initTab labels the tabs from medcineOrderStatusList; any other value uses
     * orderStatusList.
     */
    var onlymedcine = 0

    // 500 means all modules (501, 502, 503)
    var orderType = 500

    // 1: only remote program orders, the status filter is not sent
    var onlyRemote = 0

    /**
     * Rows shown by the adapter: cleared and refilled on refresh, appended on load-more, and its
     * last element's createdate is the paging cursor.
     */
    var dataList: ArrayList<OrderBean?> = ArrayList<OrderBean?>()

    var medicineOrderList: ArrayList<MedicineOrderModel> = ArrayList()

    // Adapter and refresh listeners are attached on the first load only
    var isLoadMedicineOrder = true
    override fun getLayoutId(): Int {
        return R.layout.activity_remote_order_list
    }

    /**
     * Order matters here: hasBuilt is set before initTab, so selecting the TAB_INDEX tab inside
     * initTab can already trigger a load.
     */
    override fun build() {
        // Falls back to the code of ALL when the extra is missing.
        orderStatus = OrderStatusEnum.getOrderStatusByCode(
            intent.getIntExtra("com.torvitor.gardaza2.ORDER_STATUS", OrderStatusEnum.ALL.code)
        )
        initListener()
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(
            LinearLayoutManager(
                context
            )
        )
        hasBuilt = true
        onlyRemote = intent.getIntExtra("ONLYREMOTE", 0)
        initTab()
        findViewById<ImageView>(R.id.ic_empty).setImageResource(R.mipmap.ic_empty_inquiry_order)
        setTitleTv(getString(R.string.remote_program))
        // Fixes the request to the 503 module only; hiding the tab row and the type buttons keeps
        // the user from changing the status filter or the module.
        orderType = 503
        findViewById<TabLayout>(R.id.tab_layout).hide()
        findViewById<LinearLayout>(R.id.order_type).hide()
    }

    /**
     * Reloads the first page on every resume, so rows show current states after returning from the
     * detail or rating page.
     */
    override fun onResume() {
        super.onResume()
        loadData(null, true)
    }

    /**
     * A null createdate with refresh true asks for the first page; a row's createdate with refresh
     * false asks for the page after that row.
     */
    private fun loadData(createdate: Long?, refresh: Boolean) {
        // Only the first call attaches the adapter and listeners; later calls skip this block so
        // listeners are not registered twice.
        if (isLoadMedicineOrder) {
            findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
            val this2 = this
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
                this2.loadData(
                    null, true
                )
            }
            // Load-more pages from the last row's createdate; for example, with 10 rows the cursor
            // is dataList[9].createdate. With no rows it just ends the load-more indicator and
            // sends no request.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
                if (dataList.size > 0) {
                    this2.loadData(
                        dataList[dataList.size - 1]?.createdate,
                        false
                    )
                } else {
                    this2.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }
            isLoadMedicineOrder = false
        }
        // Requests pages of 10 rows.
        val paramMap: ParamMap =
            ParamMap().addParam("patient_id", com.torvitor.pinscomponentremoteprogram.utils.getUserId())
                .addParam("size", 10)
                .addParam("createdate", createdate)
                .addParam("patient_id", com.torvitor.pinscomponentremoteprogram.utils.getUserId())
        // For example, with onlyRemote 1 no "type" is sent whatever tab is chosen; with onlyRemote
        // 0 and a status code of 0 none is sent either.
        if (orderStatus.code != 0 && onlyRemote != 1) {
            paramMap.addParam(
                "type",
                orderStatus.code
            )
        }
        // 500 expands to the three modules [501, 502, 503]; any other value, such as 503, is sent
        // alone as [503].
        if (orderType == 500) {
            paramMap.addParam("module_array", arrayOf(501, 502, 503))
        } else {
            paramMap.addParam("module_array", arrayOf(orderType))
        }
        ant.run(
            apiService.getAllList(paramMap),
            object : Callback<List<OrderBean>>() {
                override fun onSuccess(data: List<OrderBean>?) {
                    if (null != data) {
                        // An empty first page hides the list and shows the empty view; an empty
                        // load-more page keeps the list visible.
                        if (refresh && data.isEmpty()) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                View.INVISIBLE
                            findViewById<LinearLayout>(R.id.ll_empty).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_empty).visibility =
                                View.INVISIBLE
                        }
                        // Refresh replaces the rows, load-more appends them; both redraw the whole
                        // list.
                        if (refresh) {
                            dataList.clear()
                            dataList.addAll(data)
                            adapter.notifyDataSetChanged()
                        } else {
                            dataList.addAll(data)
                            adapter.notifyDataSetChanged()
                        }
                    }
                    // The toast appears only when a load-more page comes back empty; null data
                    // changes neither the rows nor the views.
                    if (!refresh && data is List<*> && data.isEmpty()) {
                        showToast("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86")
                    }
                }

                // Ends whichever indicator this request started, picked by the same refresh flag.
                override fun onComplete() {
                    if (refresh) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                }
            })
    }

    /**
     * All five type buttons share onClick.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.inquiry).setOnClickListener(this)
        findViewById<TextView>(R.id.video).setOnClickListener(this)
        findViewById<TextView>(R.id.remote).setOnClickListener(this)
        findViewById<TextView>(R.id.all).setOnClickListener(this)
        findViewById<TextView>(R.id.private_doctor).setOnClickListener(this)
    }

    /**
     * Highlights the tapped button and resets the other four, then reloads the first page.
     */
    override fun onClick(v: View?) {
        val orderTypes = listOf<TextView>(
            findViewById<TextView>(R.id.all),
            findViewById<TextView>(R.id.inquiry),
            findViewById<TextView>(R.id.video),
            findViewById<TextView>(R.id.remote),
            findViewById<TextView>(R.id.private_doctor)
        )
        for (textView in orderTypes) {
            if (textView == v) {
                textView.setBackgroundResource(R.drawable.corner_4_193072f6)
                textView.setTextColor(resources.getColor(R.color.C_3072F6))
            } else {
                textView.setBackgroundResource(R.drawable.corner_4_f5f5f5)
                textView.setTextColor(resources.getColor(R.color.C_313233))
            }
        }
        if (v is TextView) {
            // The module is looked up from the button text, so the text must match an OrderTypeNew
            // description.
            orderType = OrderTypeNew.getOrderTypeByDescription(v.text.toString()).code
        }
        loadData(null, true)
    }

    /**
     * Adds one tab per status, registers the selection listener, then selects the tab from the
     * intent.
     */
    private fun initTab() {
        if (onlymedcine == 1) {
            for (mose in medcineOrderStatusList) {
                findViewById<TabLayout>(R.id.tab_layout).addTab(
                    findViewById<TabLayout>(R.id.tab_layout).newTab().setText(mose.description)
                )
            }
        } else {
            for (ose in orderStatusList) {
                findViewById<TabLayout>(R.id.tab_layout).addTab(
                    findViewById<TabLayout>(R.id.tab_layout).newTab().setText(ose.description)
                )
            }
        }
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null && hasBuilt) {
                    // The same position picks the status in both lists.
                    orderStatus = orderStatusList[tab.position]
                    medcineorderStatus = medcineOrderStatusList[tab.position]
                    loadData(null, true)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

            override fun onTabReselected(tab: TabLayout.Tab?) = Unit
        })
        // getTabAt returns null for an index outside the tabs, so nothing is selected then. Index
        // 0 is already selected when the first tab is added, so selecting it counts as a reselect
        // and starts no load.
        val tabAt: TabLayout.Tab? = (findViewById<TabLayout>(R.id.tab_layout))
            .getTabAt(intent.getIntExtra("com.torvitor.gardaza2.TAB_INDEX", 0))
        tabAt?.select()
    }

    /**
     * Binds dataList rows; a null row leaves the item views unset apart from hiding the rate
     * button.
     */
    val adapter: RecyclerView.Adapter<ViewHolder> =
        object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): ViewHolder {
                return ViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_order_new,
                        parent,
                        false
                    )
                )
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val bean = dataList[position]
                val view = holder.get<TextView>(R.id.tv_to_rate)
                // The rate button starts hidden on every bind and is shown only for service
                // statuses 217 and 218.
                view.hide()
                if (null != bean) {
                    holder.get<TextView>(R.id.order_id).text =
                        "\u8ba2\u5355\u53f7\uff1a" + bean.order_sn
                    // status_name is visible only when refund_status is 1; the same rule is
                    // applied again further down.
                    if (bean.refund_status==1){
                        holder.get<TextView>(R.id.status_name).show()
                    }else{
                        holder.get<TextView>(R.id.status_name).hide()
                    }

                    // From status 204 on, the service status decides the label
                    if (bean.status >= 204) {
                        // The label comes from the OrderStatusDetailEnum lookup of service_status;
                        // the cases below set its colour and, for 214 and 215, may replace the
                        // text.
                        holder.get<TextView>(R.id.order_status).text =
                            OrderStatusDetailEnum.getOrderStatusDetailByCode(bean.service_status).getDescription(
                                this@RemoteOrderListActivity
                            )
                        when (bean.service_status) {
                            211 -> {
                                holder.get<TextView>(R.id.order_status)
                                    .setTextColor(Color.parseColor("#3072f6"))
                            }
                            212, 213, 216 -> {
                                holder.get<TextView>(R.id.order_status)
                                    .setTextColor(Color.parseColor("#939599"))
                            }
                            // For 214 the lookup label is replaced by one fixed text for the
                            // remote module and by another for all other modules.
                            214 -> {
                                holder.get<TextView>(R.id.order_status)
                                    .setTextColor(Color.parseColor("#3072f6"))
                                // 503 is the remote program module
                                if (bean.module == InquiryType.REMOTE) {
                                    holder.get<TextView>(R.id.order_status).text = "\u5f85\u7a0b\u63a7"
                                } else {
                                    holder.get<TextView>(R.id.order_status).text = "\u5f85\u63a5\u8bca"
                                }
                            }
                            // For 215 only the remote module replaces the label; other modules
                            // keep the lookup text.
                            215 -> {
                                holder.get<TextView>(R.id.order_status)
                                    .setTextColor(Color.parseColor("#3072f6"))
                                if (bean.module == InquiryType.REMOTE) {
                                    holder.get<TextView>(R.id.order_status).text = "\u7a0b\u63a7\u5f53\u5929"
                                }
                            }
                            217, 218 -> {
                                holder.get<TextView>(R.id.order_status)
                                    .setTextColor(Color.parseColor("#3072f6"))
                                view.show()
                                // comment_status 1 gives one fixed label on a grey background; any
                                // other value gives another label in white on blue.
                                if (bean.comment_status == 1){
                                    view.text="\u5df2\u8bc4\u4ef7"
                                    view.setTextColor(context.resources.getColor(R.color.C_262626))
                                    view.setBackgroundResource(R.drawable.corner_18_f5f5f5)
                                }else{
                                    view.text="\u53bb\u8bc4\u4ef7"
                                    view.setTextColor(context.resources.getColor(R.color.C_ffffff))
                                    view.setBackgroundResource(R.drawable.corner_18_3072f6)
                                }

                                // The click opens the rating route with relation_id and module as
                                // extras, whatever comment_status is.
                                holder.get<TextView>(R.id.tv_to_rate)
                                    .setOnClickListener { v ->
                                        val bundle = Bundle()
                                        bundle.putInt("EXTRA_ORDER_ID", bean.relation_id)
                                        bundle.putInt("EXTRA_ORDER_TYPE", bean.module)
                                        JumpPage("/gardaZa/inquiryMarkActivity", bundle)

                                    }
                            }
                        }
                    } else {
                        // Below 204 the order status itself picks the label: 201 is blue, 202 and
                        // 203 are grey.
                        view.hide()
                        holder.get<TextView>(R.id.order_status).text =
                            OrderStatusDetailEnum.getOrderStatusDetailByCode(bean.status).getDescription(this@RemoteOrderListActivity)
                        when (bean.status) {
                            201 -> {
                                holder.get<TextView>(R.id.order_status)
                                    .setTextColor(Color.parseColor("#3072f6"))
                            }
                            202, 203 -> {
                                holder.get<TextView>(R.id.order_status)
                                    .setTextColor(Color.parseColor("#939599"))
                            }
                        }
                    }

                    // Loads the doctor avatar with rounded corners, falling back to the default
                    // doctor icon.
                    ImageUtils.displayRound8(
                        holder.get<ImageView>(R.id.doctor_icon),
                        bean.doctor_face_url, R.mipmap.icon_default_doctor
                    )
                    holder.get<TextView>(R.id.tv_name).text = bean.doctor_name
                    holder.get<TextView>(R.id.tvDate).text =
                        "\u4e0b\u5355\u65f6\u95f4\uff1a" + DateFormatUtils.formatStandard(bean.createdate)
                    val statue = holder.get<TextView>(R.id.status_name)
                   when( bean.refund_status)
                    {
                        1 -> statue.show()
                        else -> statue.hide()
                    }
                    // price shows goods_total_price and price_unit shows price, both passed
                    // through fenToYuan.
                    holder.get<TextView>(R.id.price).text =
                        MoneyFormat.fenToYuan(bean.goods_total_price) + " \u5143"
                    holder.get<TextView>(R.id.price_unit).text =
                        "\u5b9e\u4ed8\uff1a" + MoneyFormat.fenToYuan(bean.price) + " \u5143"
                    // The type label is always the remote program string, whatever the row's
                    // module.
                    holder.get<TextView>(R.id.tv_type)
                        .text = getString(R.string.remote_program)
                    val layout= holder.get<ConstraintLayout>(R.id.constraintLayout)
                    // Tapping the row opens the order detail for bean.id.
                    layout.setOnClickListener(
                        {
                            RemoteModuleOrderDetailActivity.startActivity(context,bean.id)
                        }
                    )
                }
            }

            // Each position is its own view type, so a holder is only reused for the same
            // position.
            override fun getItemViewType(position: Int): Int {
                return position
            }

            // Counts null entries too; they bind as rows with only the rate button hidden.
            override fun getItemCount(): Int {
                return dataList.size
            }
        }
}
