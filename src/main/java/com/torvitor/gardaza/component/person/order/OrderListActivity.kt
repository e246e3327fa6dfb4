/*
 * Lists the patient's orders in one RecyclerView and switches between consultation orders
 * (item_order rows from getAllList) and medicine orders (item_medicine_order rows from
 * getMedicineOrderList). Both lists page ten at a time, using the createdate of the last loaded
 * row as the cursor. initView reads the intent extras to pick the mode, title, order type and
 * starting tab, and onResume then loads the first page. The type chips, status tabs and pull
 * gestures reload later pages. The isLoadMedicineOrder flag records which loader currently owns
 * the SmartRefreshLayout listeners, so each loader takes them over when the mode changes. Each
 * response replaces or extends dataList or medicineOrderList, toggles the empty view and ends the
 * refresh or load-more animation.
 */
package com.torvitor.gardaza.component.person.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.inquiry.order.InquiryMarkActivity
import com.torvitor.gardaza.component.inquiry.order.InquiryOrderDetailActivity
import com.torvitor.gardaza.component.inquiry.order.InquiryType
import com.torvitor.gardaza.component.medicine.MedicineEvaluateActivity
import com.torvitor.gardaza.component.medicine.MedicineOrderDetailActivity
import com.torvitor.gardaza.component.medicine.business.MedicineOrderStatus
import com.torvitor.gardaza.component.myDoctor.personalService.PrivateDoctorOrderDetailActivity
import com.torvitor.gardaza.component.person.order.adapter.MedicineAdapter
import com.torvitor.gardaza.component.person.order.business.MedcineOrderStatusEnum
import com.torvitor.gardaza.component.person.order.business.MedicineOrderModel
import com.torvitor.gardaza.component.person.order.business.OrderBean
import com.torvitor.gardaza.component.person.order.business.OrderStatusDetailEnum
import com.torvitor.gardaza.component.person.order.business.OrderStatusEnum
import com.torvitor.gardaza.component.person.order.business.OrderType
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.recycleView.ViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.Serializable

/**
 * Key of the int extra that holds the tab index to select at start; initTab reads the same literal
 * string.
 */
const val TAB_INDEX = "com.torvitor.gardaza2.TAB_INDEX"

/**
 * Key of the int extra that holds the starting OrderStatusEnum code; initView reads the same
 * literal string.
 */
const val ORDER_STATUS = "com.torvitor.gardaza2.ORDER_STATUS"

/**
 * Key of the int extra that holds the starting order type; initOrderType reads the same literal
 * string, with a default of 500.
 */
const val ORDER_TYPES = "com.torvitor.gardaza2.ORDER_TYPES"

@Route(path = "/gardaZa/orderListActivity")
class OrderListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set to 1 from the ONLYREMOTE extra. This forces order type 503, hides the tabs and type
     * chips, and leaves the status filter out of consultation requests.
     */
    var onlyRemote = 0
    /**
     * Set to 1 from the ONLYMEDCINE extra. This builds the medicine tabs, makes onResume use
     * loadMedicineData, and enables the status filter for medicine requests.
     */
    var onlymedcine = 0
    /**
     * Indexed by tab position, so the order of this list must match the order in which initTab
     * adds the consultation tabs.
     */
    val orderStatusList = listOf(
        OrderStatusEnum.ALL,
        OrderStatusEnum.TO_BE_PAID,
        OrderStatusEnum.CHECKED,
        OrderStatusEnum.ONGOING,
        OrderStatusEnum.FINISHED
    )

    /**
     * Also indexed by tab position; both lists have five entries, so any tab position is a valid
     * index into either list.
     */
    val medcineOrderStatusList = listOf(
        MedcineOrderStatusEnum.ALL,
        MedcineOrderStatusEnum.TO_BE_PAID,
        MedcineOrderStatusEnum.TO_BE_SEND,
        MedcineOrderStatusEnum.TO_BE_COMFIRM,
        MedcineOrderStatusEnum.FINISHED
    )
    /**
     * Stays false until initView finishes, so the tab selected inside initTab only records a
     * status and does not start a request before the mode and order type are set.
     */
    var hasBuilt = false
    var orderStatus = OrderStatusEnum.ALL //订单状态
    var medcineorderStatus = MedcineOrderStatusEnum.ALL //订单状态
    /**
     * 500 stands for all consultation types and is sent as modules 501, 502 and 503; the value 505
     * routes every reload to loadMedicineData.
     */
    var orderType = 500//默认为全部订单类型
    /**
     * Consultation rows shown by adapter; replaced on refresh and extended on load-more.
     */
    var dataList = arrayListOf<OrderBean>()
    /**
     * Medicine rows shown by medicineOrderAdapter; replaced on refresh and extended on load-more.
     */
    var medicineOrderList = arrayListOf<MedicineOrderModel>()
    /**
     * When true, the next loadData installs the consultation adapter and pull listeners and sets
     * this to false. When false, the next loadMedicineData installs the medicine listeners and
     * sets this back to true. It starts true, and initView sets it to false in medicine mode.
     */
    var isLoadMedicineOrder = true

    @JvmField
    var bundle: Bundle? = null

    override fun build() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_order_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs ARouter injection before initView reads the intent extras.
        ARouter.getInstance().inject(this)
        initView()
    }

    /**
     * Reloads the first page every time the screen returns, so changes made on a detail or
     * evaluation screen appear. The loader is chosen by the mode flag, not by the selected chip.
     */
    override fun onResume() {
        super.onResume()
        if (onlymedcine == 1) {
            loadMedicineData(null, true)
        } else {
            loadData(null, true)
        }

    }

    /**
     * Loads one page of consultation orders. A null createdate asks for the first page, and
     * refresh true replaces the list instead of appending to it.
     */
    private fun loadData(createdate: Long?, refresh: Boolean) {
        // The listeners are installed once per switch to consultation mode. Otherwise pulling
        // would keep calling whichever loader installed the listeners last.
        if (isLoadMedicineOrder) {
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
                loadData(null, true)
            }
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
                if (dataList.size > 0) {
                    // Load-more continues from the createdate of the last loaded order; with no
                    // rows yet it only ends the animation.
                    loadData(dataList[dataList.size - 1]?.createdate, false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }
            isLoadMedicineOrder = false
        }
        val params = ParamMap()
            .addParam("patient_id", userId)
            .addParam("size", 10)
            .addParam("createdate", createdate)
            .addParam("patient_id", userId)
        // Code 0 is the "all" status and sends no type. Remote-only mode never sends a status
        // filter.
        if (orderStatus.code != 0 && onlyRemote != 1) {
            params.addParam("type", orderStatus.code)
        }
        // Example: orderType 500 sends module_array [501, 502, 503], while orderType 503 sends
        // [503].
        if (orderType == 500) {
            params.addParam("module_array", arrayOf(501, 502, 503))
        } else {
            params.addParam("module_array", arrayOf(orderType))
        }
        ant.run(apiService.getAllList(params), object : Callback<List<OrderBean>>() {
            override fun onSuccess(data: List<OrderBean>?) {
                if (data != null) {
                    // Only an empty first page shows ll_empty. An empty later page keeps the list
                    // visible and shows the "no more data" toast below.
                    if (refresh && data.isEmpty()) {
                        findViewById<View>(R.id.refreshLayout).visibility = View.INVISIBLE
                        findViewById<View>(R.id.ll_empty).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.refreshLayout).visibility = View.VISIBLE
                        findViewById<View>(R.id.ll_empty).visibility = View.INVISIBLE
                    }
                    // Both branches notify the whole adapter, because adapter has one view type
                    // per position.
                    if (refresh) {
                        dataList.clear()
                        dataList.addAll(data)
                        adapter.notifyDataSetChanged()
                    } else {
                        dataList.addAll(data)
                        adapter.notifyDataSetChanged()
                    }
                }

                // A null response shows no toast, because null?.size is null and never equals 0.
                if (!refresh && data?.size == 0) {
                    UiUtils.showToast(context, "没有更多数据了")
                }

            }

            // Ends the animation that matches how this request was started: refresh or load-more.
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
     * Loads one page of medicine orders (module 505), with the same cursor, refresh and empty-view
     * rules as loadData.
     */
    private fun loadMedicineData(createdate: Long?, refresh: Boolean) {
        // Takes over the pull listeners when they were last set by loadData, or when initView has
        // just cleared the flag in medicine mode.
        if (!isLoadMedicineOrder) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
                loadMedicineData(null, true)
            }
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
                if (medicineOrderList.size > 0) {
                    loadMedicineData(medicineOrderList[medicineOrderList.size - 1]?.createdate, false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }
            isLoadMedicineOrder = true
        }
        // Unlike loadData, this sets the adapter on every call, so choosing the medicine chip
        // always shows medicine rows.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = medicineOrderAdapter

        val params = ParamMap()
            .addParam("patient_id", userId)
            .addParam("size", 10)
            .addParam("module_array", arrayOf(505))
            .addParam("createdate", createdate)
        // The medicine status filter is sent only in medicine mode and only for a status other
        // than ALL (code 0).
        if (medcineorderStatus.code != 0 && onlymedcine == 1) {
            params.addParam("type", medcineorderStatus.code)
        }
        ant.run(apiService.getMedicineOrderList(params), object : Callback<List<MedicineOrderModel>>() {
            override fun onSuccess(data: List<MedicineOrderModel>?) {
                if (data != null) {
                    if (refresh && data.isEmpty()) {
                        findViewById<View>(R.id.refreshLayout).visibility = View.INVISIBLE
                        findViewById<View>(R.id.ll_empty).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.refreshLayout).visibility = View.VISIBLE
                        findViewById<View>(R.id.ll_empty).visibility = View.INVISIBLE
                    }
                    if (refresh) {
                        medicineOrderList.clear()
                        medicineOrderList.addAll(data)
                        medicineOrderAdapter.notifyDataSetChanged()
                    } else {
                        medicineOrderList.addAll(data)
                        medicineOrderAdapter.notifyDataSetChanged()
                    }
                }

                if (!refresh && data?.size == 0) {
                    UiUtils.showToast(context, "没有更多数据了")
                }

            }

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
     * Draws consultation orders: status label and colour, rating button, doctor, dates, prices and
     * a title, with a click that opens the detail screen for the order's module.
     */
    val adapter: RecyclerView.Adapter<ViewHolder> = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_order, parent, false))
        }

        // Giving every position its own view type means a holder is only reused for the same row
        // index.
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val bean = dataList[position]
            // The rating button starts hidden on every bind; only service statuses 217 and 218
            // show it.
            UiUtils.hide(holder.get(R.id.tv_to_rate) as View)
            if (bean != null) {
                (holder.get(R.id.order_id) as TextView).text = "订单号：${bean.order_sn}"

                if (bean.refund_status == 1) {
                    UiUtils.show(holder.get(R.id.status_name))
                } else {
                    UiUtils.hide(holder.get(R.id.status_name))
                }
                // Status 204 and above counts as paid, so the label comes from service_status;
                // below 204 it comes from status. Example: status 205, service_status 214 and a
                // REMOTE module show "待程控" instead of the looked-up description.
                if (bean.status >= 204) { //已支付
                    (holder.get(R.id.doctor_status) as TextView).text =
                        OrderStatusDetailEnum.getOrderStatusDetailByCode(bean.service_status).description
                    when (bean.service_status) {
                        211 -> {
                            (holder.get(R.id.doctor_status) as TextView).setTextColor(Color.parseColor("#3072f6"))
                        }
                        212, 213, 216 -> {
                            (holder.get(R.id.doctor_status) as TextView).setTextColor(Color.parseColor("#939599"))
                        }
                        214 -> { //待接诊 待程控
                            (holder.get(R.id.doctor_status) as TextView).setTextColor(Color.parseColor("#3072f6"))
                            if (bean.module == InquiryType.REMOTE) {
                                (holder.get(R.id.doctor_status) as TextView).text = "待程控"
                            } else {
                                (holder.get(R.id.doctor_status) as TextView).text = "待接诊"
                            }
                        }
                        215 -> { //问诊当天
                            (holder.get(R.id.doctor_status) as TextView).setTextColor(Color.parseColor("#3072f6"))
                            if (bean.module == InquiryType.REMOTE) {
                                (holder.get(R.id.doctor_status) as TextView).text = "程控当天"
                            } else {
                                (holder.get(R.id.doctor_status) as TextView).text = "问诊中"
                            }
                        }
                        // Finished services show the rating button. comment_status 1 gets the
                        // "rated" style, and any other value gets the "rate now" style. Either
                        // style opens InquiryMarkActivity for relation_id.
                        217, 218 -> {
                            (holder.get(R.id.doctor_status) as TextView).setTextColor(Color.parseColor("#3072f6"))
                            UiUtils.show(holder.get(R.id.tv_to_rate) as View)
                            when (bean.comment_status) {
                                1 -> {
                                    (holder.get(R.id.tv_to_rate) as TextView).text = "已评价"
                                    (holder.get(R.id.tv_to_rate) as TextView).setTextColor(context.resources.getColor(R.color.C_262626))
                                    (holder.get(R.id.tv_to_rate) as TextView).setBackgroundResource(R.drawable.corner_18_f5f5f5)
                                }
                                else -> {
                                    (holder.get(R.id.tv_to_rate) as TextView).text = "去评价"
                                    (holder.get(R.id.tv_to_rate) as TextView).setTextColor(context.resources.getColor(R.color.C_ffffff))
                                    (holder.get(R.id.tv_to_rate) as TextView).setBackgroundResource(R.drawable.corner_18_3072f6)
                                }
                            }
                            (holder.get(R.id.tv_to_rate) as TextView).setOnClickListener {
                                InquiryMarkActivity.startActivity(context, bean.relation_id, bean.module)
                            }
                        }
                    }
                } else {
                    UiUtils.hide(holder.get(R.id.tv_to_rate) as View)
                    (holder.get(R.id.doctor_status) as TextView).text =
                        OrderStatusDetailEnum.getOrderStatusDetailByCode(bean.status).description
                    // Only unpaid statuses 201 to 203 set a colour here; other statuses keep the
                    // TextView's current colour.
                    when (bean.status) {
                        201 -> {
                            (holder.get(R.id.doctor_status) as TextView).setTextColor(Color.parseColor("#3072f6"))
                        }
                        202, 203 -> {
                            (holder.get(R.id.doctor_status) as TextView).setTextColor(Color.parseColor("#939599"))
                        }
                    }
                }
                ImageUtils.displayRound8(
                    holder.get(R.id.doctor_icon) as ImageView,
                    bean.doctor_face_url,
                    R.mipmap.icon_default_doctor
                )
                (holder.get(R.id.doctor_name) as TextView).text = bean.doctor_name
                (holder.get(R.id.tvDate) as TextView).text =
                    "下单时间：${DateFormatUtils.formatStandard(bean.createdate)}"
                // This local name hides the activity's orderStatus field for the rest of this
                // block.
                val orderStatus = holder.get(R.id.status_name) as TextView

                // Only refund_status 1 shows the refund label; 0 and any other value hide it.
                when (bean.refund_status) {
                    0 -> {
                        UiUtils.hide(orderStatus)
                    }
                    1 -> {
                        UiUtils.show(orderStatus)
                    }
                    else -> {
                        UiUtils.hide(orderStatus)
                    }
                }
                (holder.get(R.id.price) as TextView).text = "${MoneyFormat.fenToYuan(bean.goods_total_price)} 元"
                (holder.get(R.id.price_unit) as TextView).text = "实付：${MoneyFormat.fenToYuan(bean.price)} 元"
                // goods_name
                val title = holder.get(R.id.title) as TextView
                // goods_name wins when it is not empty. Otherwise the title comes from the module,
                // and a module other than the three listed leaves the title as it was.
                if (!TextUtils.isEmpty(bean.goods_name)) {
                    title.text = bean.goods_name
                } else {
                    when (bean.module) {
                        InquiryType.GRAPHIC -> {//图文
                            title.text = "图文问诊"
                        }
                        InquiryType.VIDEO -> {//视频
                            title.text = "视频问诊"
                        }
                        InquiryType.REMOTE -> {//程控
                            title.text = "远程程控"
                        }
                    }
                }
                (holder.get(R.id.constraintLayout) as ConstraintLayout).setOnClickListener {
                    // Graphic and video orders open InquiryOrderDetailActivity. Remote orders go
                    // through RemoteModuleUtils. Any other module opens
                    // PrivateDoctorOrderDetailActivity with the id passed as a Long.
                    when (bean.module) {
                        InquiryType.GRAPHIC -> {
                            InquiryOrderDetailActivity.startActivity(context, bean.id)
                        }
                        InquiryType.VIDEO -> {
                            InquiryOrderDetailActivity.startActivity(context, bean.id)
                        }
                        InquiryType.REMOTE -> {
                            RemoteModuleUtils.toRemoteOrder(context, bean.id)
                        }
                        else -> {
                            val intent = Intent(context, PrivateDoctorOrderDetailActivity::class.java)
                            intent.putExtra("com.torvitor.gardaza2.EXTRA_ORDER_ID", bean.id.toLong())
                            startActivity(intent)
                        }
                    }
                }
            }
        }
    }
    /**
     * Draws medicine orders: order number, status, date, freight, amount, refund mark, a nested
     * list of medicines, and one action button whose job depends on payment and delivery state.
     */
    val medicineOrderAdapter: RecyclerView.Adapter<ViewHolder> = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_medicine_order, parent, false))
        }

        // Every position gets its own view type, so holders are not shared between rows. A holder
        // can still be rebound to another order after a refresh, so the button style is reset on
        // each bind.
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemCount() = medicineOrderList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = medicineOrderList[position]
            if (model != null) {
                holder.setText(R.id.pharmacy_name_tv, "订单号：${model.order_sn}")
                holder.setText(R.id.status_name_tv, model.status_name)
                holder.setText(R.id.time_tv, "下单时间：${DateFormatUtils.formatStandard(model.createdate)}")
                // A freight of 0 is hidden with INVISIBLE, so the row keeps its layout space.
                if (model.express_fee == 0) {
                    (holder.get(R.id.express_price_tv) as TextView).visibility = View.INVISIBLE
                } else {
                    (holder.get(R.id.express_price_tv) as TextView).visibility = View.VISIBLE
                    holder.setText(R.id.express_price_tv, "运费：${MoneyFormat.fenToYuan(model.express_fee)} 元")
                }
                holder.setText(R.id.price_tv, "${MoneyFormat.fenToYuan(model.order_amount)} 元")

                if (model.refund_status == 1) {
                    (holder.get(R.id.money_back) as TextView).visibility = View.VISIBLE
                } else {
                    (holder.get(R.id.money_back) as TextView).visibility = View.GONE
                }
                // A new layout manager and a new MedicineAdapter are created on every bind, so the
                // nested list always shows this order's medicines.
                val recyclerView = holder.get(R.id.recycler_view) as RecyclerView
                recyclerView.layoutManager = LinearLayoutManager(context)
                val medicines = model.medicines
                recyclerView.adapter = MedicineAdapter(medicines, context)

                // Forward touches on the nested list to the item so the whole card stays clickable
                recyclerView.setOnTouchListener { _, motionEvent ->
                    holder.itemView.onTouchEvent(motionEvent)
                }
                val button = holder.get(R.id.button) as TextView
                button.setBackgroundResource(R.drawable.corner_18_3072f6)
                button.setTextColor(this@OrderListActivity.getResources().getColor(R.color.C_ffffff))
                // Orders below HAD_PAID never show the button. Cancelled and payment-timeout
                // orders get the grey status colour, and every other unpaid order gets the #3072F6
                // colour.
                if (model.order_state < MedicineOrderStatus.HAD_PAID) {
                    UiUtils.hide(button)
                    if (model.order_state == MedicineOrderStatus.CANCELED || model.order_state == MedicineOrderStatus.PAY_OVERTIME) {
                        (holder.get(R.id.status_name_tv) as TextView).setTextColor(
                            this@OrderListActivity.getResources().getColor(R.color.C_939599)
                        )
                    } else {
                        (holder.get(R.id.status_name_tv) as TextView).setTextColor(
                            this@OrderListActivity.getResources().getColor(R.color.C_3072F6)
                        )
                    }
                } else {
                    (holder.get(R.id.status_name_tv) as TextView).setTextColor(
                        this@OrderListActivity.getResources().getColor(R.color.C_3072F6)
                    )

                    // For paid orders, express_status picks the button: 102 confirms receipt, 103
                    // evaluates or shows the evaluation, and 104 or any other value shows no
                    // button.
                    when (model.express_status) {
                        102 -> {
                            UiUtils.show(button)
                            button.text = "确认收货"
                            button.setOnClickListener {
                                // Only the OK action of the dialog calls getConfirm; the dialog
                                // needs the activity as its host.
                                val dialog = AlertDialog.showDialog(context as Activity, "是否确认收货？") {
                                    getConfirm(model)
                                }
                                dialog.setCancelBtnLabel("取消")
                                dialog.setOkLabel("确定")
                                dialog.showCancelButton(true)
                            }
                        }
                        103 -> {
                            UiUtils.show(button)
                            // comment_status 0 opens an empty evaluation. Any other value opens
                            // the same screen with the saved scores and text, and ShowComment set
                            // to true.
                            if (model.comment_status == 0) {
                                button.text = "去评价"
                                button.setOnClickListener {
                                    val intent = Intent(context, MedicineEvaluateActivity::class.java)
                                    intent.putExtra("com.gardaza.orderSn", model.order_sn)
                                    startActivity(intent)
                                }
                            } else {
                                button.text = "已评价"
                                button.setBackgroundResource(R.drawable.corner_18_f5f5f5)
                                button.setTextColor(this@OrderListActivity.getResources().getColor(R.color.C_262626))
                                button.setOnClickListener {
                                    val intent = Intent(context, MedicineEvaluateActivity::class.java)
                                    intent.putExtra("com.gardaza.orderSn", model.order_sn)
                                    intent.putExtra("com.gardaza.express_score", model.comments?.express_score as Serializable?)
                                    intent.putExtra("com.gardaza.package_score", model.comments?.package_score as Serializable?)
                                    intent.putExtra("com.gardaza.comment", model.comments?.comment)
                                    intent.putExtra("com.gardaza.ShowComment", true)
                                    startActivity(intent)
                                }
                            }
                        }
                        104 -> {
                            (holder.get(R.id.status_name_tv) as TextView).setTextColor(
                                this@OrderListActivity.getResources().getColor(R.color.C_939599)
                            )
                            UiUtils.hide(button)
                        }
                        else -> UiUtils.hide(button)
                    }
                }

                // Tapping the card anywhere outside the button opens the order detail, keyed by
                // order_sn.
                holder.itemView.setOnClickListener {
                    val intent = Intent(context, MedicineOrderDetailActivity::class.java)
                    intent.putExtra("com.gardaza.orderSn", model.order_sn)
                    startActivity(intent)
                }
            }
        }


    }

    /**
     * The order of steps matters. The mode flags must be read before initTab, because initTab
     * chooses which status list to show. Remote and medicine mode then override the orderType that
     * initOrderType read. hasBuilt is set last so that tab selection can start loading only after
     * this point.
     */
    fun initView() {
        orderStatus = OrderStatusEnum.getOrderStatusByCode(
            intent.getIntExtra("com.torvitor.gardaza2.ORDER_STATUS", OrderStatusEnum.ALL.code)
        )
        initListener()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        //模块顶端入口判断
        onlyRemote = intent.getIntExtra("ONLYREMOTE", 0)
        onlymedcine = intent.getIntExtra("ONLYMEDCINE", 0)
        //订单类型
        initOrderType()
        //tab进入状态
        initTab()
        // Remote-only mode fixes the type to 503 whatever the ORDER_TYPES extra said.
        if (onlyRemote == 1) { //远程
            findViewById<ImageView>(R.id.ic_empty).setImageResource(R.mipmap.ic_empty_inquiry_order)
            title = "远程程控"
            orderType = 503
            UiUtils.hide(findViewById(R.id.tab_layout))
            UiUtils.hide(findViewById(R.id.order_type))
        } else if (onlymedcine == 1) {//药品
            UiUtils.hide(findViewById(R.id.order_type))
            title = "药品订单"
            orderType = 505
            // Clearing the flag makes the first loadMedicineData install the medicine pull
            // listeners.
            isLoadMedicineOrder = false
            findViewById<ImageView>(R.id.ic_empty).setImageResource(R.mipmap.ic_empty_medicine_order)
        } else {
            title = "问诊订单"
            findViewById<ImageView>(R.id.ic_empty).setImageResource(R.mipmap.ic_empty_inquiry_order)
        }
        hasBuilt = true
    }

    //订单列表点击监听
    private fun initListener() {
        findViewById<TextView>(R.id.inquiry).setOnClickListener(this)
        findViewById<TextView>(R.id.video).setOnClickListener(this)
        findViewById<TextView>(R.id.remote).setOnClickListener(this)
        findViewById<TextView>(R.id.all).setOnClickListener(this)
        findViewById<TextView>(R.id.private_doctor).setOnClickListener(this)

    }

    /**
     * Highlights the tapped chip and resets the other four. The order type is then taken from the
     * chip's text, and the first page is reloaded with the matching loader.
     */
    override fun onClick(v: View?) {
        listOf(
            findViewById<TextView>(R.id.all),
            findViewById(R.id.inquiry),
            findViewById(R.id.video),
            findViewById(R.id.remote),
            findViewById(R.id.private_doctor)
        )
            .map {
                // Comparing against v by reference means a call with a view outside this list
                // resets all five chips.
                if (it == v) {
                    it.setBackgroundResource(R.drawable.corner_4_193072f6)
                    it.setTextColor(resources.getColor(R.color.C_3072F6))
                } else {
                    it.setBackgroundResource(R.drawable.corner_4_f5f5f5)
                    it.setTextColor(resources.getColor(R.color.C_313233))
                }
            }
        //刷新数据
        if (v is TextView) {
            // This lookup depends on each chip's text equalling an OrderType description.
            val enum = OrderType.getOrderTypeByDescription(v.text.toString())
            orderType = enum.code
        }
        // Any type other than 505 goes to the consultation loader.
        if (orderType != 505) {
            loadData(null, true)
        } else {
            loadMedicineData(null, true)
        }
    }

    /**
     * 初始化订单类型
     */
    private fun initOrderType() {
        // Reads the starting type, defaulting to 500 (all), and highlights the chip for 500, 501,
        // 502 or 503. The private_doctor chip is not styled here.
        orderType = intent.getIntExtra("com.torvitor.gardaza2.ORDER_TYPES", 500)
        if (orderType == 500) {
            findViewById<TextView>(R.id.all).setBackgroundResource(R.drawable.corner_4_193072f6)
            findViewById<TextView>(R.id.all).setTextColor(resources.getColor(R.color.C_3072F6))
        } else {
            findViewById<TextView>(R.id.all).setBackgroundResource(R.drawable.corner_4_f5f5f5)
            findViewById<TextView>(R.id.all).setTextColor(resources.getColor(R.color.C_313233))
        }
        if (orderType == 501) {
            findViewById<TextView>(R.id.inquiry).setBackgroundResource(R.drawable.corner_4_193072f6)
            findViewById<TextView>(R.id.inquiry).setTextColor(resources.getColor(R.color.C_3072F6))

        } else {
            findViewById<TextView>(R.id.inquiry).setBackgroundResource(R.drawable.corner_4_f5f5f5)
            findViewById<TextView>(R.id.inquiry).setTextColor(resources.getColor(R.color.C_313233))
        }
        if (orderType == 502) {
            findViewById<TextView>(R.id.video).setBackgroundResource(R.drawable.corner_4_193072f6)
            findViewById<TextView>(R.id.video).setTextColor(resources.getColor(R.color.C_3072F6))
        } else {
            findViewById<TextView>(R.id.video).setBackgroundResource(R.drawable.corner_4_f5f5f5)
            findViewById<TextView>(R.id.video).setTextColor(resources.getColor(R.color.C_313233))
        }
        if (orderType == 503) {
            findViewById<TextView>(R.id.remote).setBackgroundResource(R.drawable.corner_4_193072f6)
            findViewById<TextView>(R.id.remote).setTextColor(resources.getColor(R.color.C_3072F6))
        } else {
            findViewById<TextView>(R.id.remote).setBackgroundResource(R.drawable.corner_4_f5f5f5)
            findViewById<TextView>(R.id.remote).setTextColor(resources.getColor(R.color.C_313233))
        }
    }

    /**
     * Adds the medicine status tabs in medicine mode and the consultation status tabs otherwise.
     * It then selects the tab given by the tab-index extra.
     */
    private fun initTab() {

        if (onlymedcine == 1) {
            medcineOrderStatusList.forEach {
                findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(it.description))
            }
        } else {
            orderStatusList.forEach {
                findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(it.description))
            }
        }
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Both statuses are updated whatever the mode; each loader reads only its own.
                    orderStatus = orderStatusList[tab.position]
                    medcineorderStatus = medcineOrderStatusList[tab.position]
                    // The tab selected below during initView returns here because hasBuilt is
                    // still false; that first load comes from onResume.
                    if (!hasBuilt) return
                    if (orderType != 505) {
                        loadData(null, true)
                    } else {
                        loadMedicineData(null, true)
                    }

                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // getTabAt returns null for an out-of-range index, and then no tab is selected here.
        val tab = findViewById<TabLayout>(R.id.tab_layout).getTabAt(intent.getIntExtra("com.torvitor.gardaza2.TAB_INDEX", 0))
        tab?.select()
    }

    /**
     * Posts the order_sn to the receive endpoint and reloads the first medicine page on success.
     * It returns true straight away, without waiting for the request.
     */
    private fun getConfirm(it: MedicineOrderModel): Boolean {
        val params = ParamMap().addParam("order_sn", it.order_sn)
        ant.run(apiService.getReceive(params), object : Callback<Any>() {
            override fun onSuccess(data: Any?) {
                loadMedicineData(null, true)
            }
        })
        return true
    }
}
