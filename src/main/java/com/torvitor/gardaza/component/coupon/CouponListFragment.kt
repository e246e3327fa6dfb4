/*
 * Lists the coupons of one status from the server in a RecyclerView inside a SmartRefreshLayout,
 * with pull-to-refresh and load-more. build() wires the list and both listeners, then starts a
 * first refresh. loadData builds the request and hands the reply to CouponListLoadCallback, which
 * replaces or appends dataList and notifies the anonymous adapter. Load-more pages by cursor: it
 * sends the last loaded item's expiration_time and id. Binding turns fen amounts into yuan text,
 * picks the condition text by coupon type, greys out used or expired cards, and routes the use
 * button by android_url, cond_module and target_type.
 */
package com.torvitor.gardaza.component.coupon

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseFragment
import com.torvitor.gardaza.component.buymedicine.ui.BuyMedicineMainActivity
import com.torvitor.gardaza.component.home.MainActivity
import com.torvitor.gardaza.component.home.business.EventHome
import com.torvitor.gardaza.component.inquiry.InquiryMainActivity
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UriUtils
import com.torvitor.gardaza.view.recycleView.ViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus

/**
 * Coupon list for one status: 0 unused, 1 used, anything else expired or invalid. The status stays
 * fixed for the fragment's lifetime; it lives in the arguments, which the system hands back when it
 * recreates the fragment.
 */
class CouponListFragment() : BaseFragment() {
    constructor(status: Int) : this() {
        arguments = Bundle().apply { putInt("status", status) }
    }
    /**
     * Read again on each access. requireArguments throws if the empty constructor was used and no
     * arguments were ever set. A missing key gives 0, which is the unused status.
     */
    val status: Int get() = requireArguments().getInt("status")
    override fun getLayoutId(): Int {
        return R.layout.common_recycler_view
    }

    /**
     * Uses requireView throughout, so it must run only after the fragment's view exists.
     */
    override fun build() {

        requireView().findViewById<RecyclerView>(R.id.couponRecycle).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.couponRecycle).adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                loadData(true, null, null)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                // With nothing loaded, no request is sent, so no callback will finish the
                // indicator. The listener must end the load-more animation itself.
                if (dataList.isNullOrEmpty()) {
                    showToast("没有很多数据了")
                    it.finishLoadMore()
                } else {
                    // The cursor is taken from the current last item. For example, after a refresh
                    // returns 20 coupons, the 20th coupon's expiration_time and id ask for the
                    // next 10.
                    loadData(false, dataList.last()?.expiration_time, dataList.last()?.id)
                }
            }
        loadData(true, null, null)
    }

    /**
     * A refresh asks for the first 20 items with no cursor. A load-more asks for 10 items after
     * the given expiration_time and id.
     */
    private fun loadData(refresh: Boolean, expiration_time: Long?, id: Int?) {
        val paramsMap = newParam()
        paramsMap.addParam("patient_id", userId)
        // status: 0:未使用;1:已使用;2:已过期/失效
        paramsMap.addParam("status", status)
        // Joins only the first three dot-separated parts of versionNameSplitArray, so the current
        // value sends "3.23.79".
        paramsMap.addParam(
            "version",
            "${versionNameSplitArray[0]}.${versionNameSplitArray[1]}.${versionNameSplitArray[2]}"
        )
        if (refresh) {
            paramsMap.addParam("size", 20)
        } else {
            paramsMap.addParam("expiration_time", expiration_time)
            paramsMap.addParam("id", id)
            paramsMap.addParam("size", 10)
        }
        // The refresh flag goes to the callback, which uses it to choose between replacing and
        // appending and to pick which indicator to finish.
        ant?.run(
            apiService.getCouponAllList(paramsMap),
            CouponListLoadCallback(refresh, this)

        )
    }

    /**
     * Shared with CouponListLoadCallback, which clears and fills it. The adapter reads its size
     * and items directly from it, so the callback must call notifyDataSetChanged after each
     * change.
     */
    var dataList: ArrayList<CouponBean> = ArrayList()
    val versionNameSplitArray = "3.23.79.2026.11.13".split(".")
    val adapter = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            dataList[position]?.run {


                val timeView = holder.get<TextView>(R.id.time)
                val priceNoRefund = MoneyFormat.fenToYuan(cond_limit_price).toString()
                val condition = holder.get<TextView>(R.id.price)
                val typeLabel = holder.get<TextView>(R.id.text_view)
                val num = holder.get<TextView>(R.id.number)
                val priceUnit = holder.get<TextView>(R.id.price_unit)
                val buy = holder.get<Button>(R.id.use_card)
                val detail = holder.get<TextView>(R.id.detail)
                val priceRule = holder.get<TextView>(com.lihang.R.id.text)
                val stateImg = holder.get<ImageView>(com.lihang.R.id.image)
                val arrow = holder.get<ImageView>(R.id.arrow)
                val view = holder.get<View>(R.id.view)
                val name = holder.get<TextView>(R.id.card_name)
                val description = holder.get<TextView>(R.id.doctor_select)
                var number1 = ""
                // special_price is in fen. For a multiple of 100, such as 1500, the last three
                // characters of the fenToYuan text are cut off. Other amounts go through
                // FormatUtils.getMoneyFormatTwoSymbol.
                val yuanText = MoneyFormat.fenToYuan(special_price).toString()
                if (special_price % 100 == 0) {
                    number1 = yuanText.substring(0, yuanText.length - 3)
                    num.text = number1
                } else {
                    number1 = FormatUtils.getMoneyFormatTwoSymbol(special_price)
                    num.text = number1
                }
                // Inside run, the bare names resolve to the CouponBean, so this.name and
                // this.description pick the bean's fields rather than the local views of the same
                // name.
                name.text = this.name
                description.text = subtitle


                // Type 1 shows the limit as a ceiling on the amount and type 2 as a minimum spend.
                // In both, a cond_limit_price of 0 shows the no-threshold text instead.
                if (type == 1) {
                    typeLabel.text = "只需付"

                    if (cond_limit_price == 0) {
                        condition.text = "无门槛使用"
                    } else {
                        condition.text =
                            "${FormatUtils.getMoneyFormatTwoSymbol(cond_limit_price)}元以内可用"
                    }
                } else if (type == 2) {
                    typeLabel.text = "减"
                    if (cond_limit_price == 0) {
                        condition.text = "无门槛使用"
                    } else {
                        condition.text =
                            "满${FormatUtils.getMoneyFormatTwoSymbol(cond_limit_price)}元可用"
                    }
                }

                val startDay = DateFormatUtils.formatDateDot(cond_start_date)
                val endDay = DateFormatUtils.formatDateDot(cond_end_date)

                // Compares the formatted day strings, not the raw timestamps. Start and end times
                // on the same calendar day therefore show the single-day text.
                if (startDay == endDay) {
                    timeView.text =
                        "${DateFormatUtils.formatDateDot(cond_start_date)} 当天有效"
                } else {
                    timeView.text =
                        "${DateFormatUtils.formatDateDot(cond_start_date)}" + "~" + "${DateFormatUtils.formatDateDot(cond_end_date)}"
                }

                // Each bind resets the rule text to collapsed with the down arrow, so a recycled
                // holder never keeps another coupon's expanded state.
                priceRule.text = this.description
                UiUtils.hide(priceRule)
                UiUtils.hide(view)
                arrow.setImageResource(R.mipmap.icon_arrow_down2)


                // status: 0 unused, 1 used, otherwise expired/invalid
                if (status == 0) {
                    UiUtils.show(buy)
                    UiUtils.hide(stateImg)
                    description.setTextColor(Color.parseColor("#626366"))
                } else {
                    description.setTextColor(Color.parseColor("#939599"))
                    UiUtils.hide(buy)
                    UiUtils.show(stateImg)
                    // The grey colours are set only in this branch. Because one fragment has one
                    // fixed status, its holders never switch between the two branches.
                    typeLabel.setTextColor(resources.getColor(R.color.gray_919499))
                    num.setTextColor(resources.getColor(R.color.gray_919499))
                    priceUnit.setTextColor(resources.getColor(R.color.gray_919499))
                    name.setTextColor(resources.getColor(R.color.gray_919499))
                    condition.setTextColor(resources.getColor(R.color.gray_919499))

                    if (status == 1) {
                        stateImg.setImageResource(R.drawable.icon_coupon_have_use)
                    } else {
                        stateImg.setImageResource(R.drawable.icon_coupon_timeout)
                    }
                }

                // The detail text and the arrow run the same toggle, keyed on priceRule's
                // visibility, so tapping either one flips the same expanded state.
                detail.setOnClickListener {
                    if (priceRule.visibility == View.VISIBLE) {
                        UiUtils.hide(priceRule)
                        UiUtils.hide(view)
                        arrow.setImageResource(R.mipmap.icon_arrow_down2)
                    } else {
                        UiUtils.show(priceRule)
                        UiUtils.show(view)
                        arrow.setImageResource(R.mipmap.icon_arrow_up2)
                    }
                }
                arrow.setOnClickListener {
                    if (priceRule.visibility == View.VISIBLE) {
                        UiUtils.hide(priceRule)
                        UiUtils.hide(view)
                        arrow.setImageResource(R.mipmap.icon_arrow_down2)
                    } else {
                        UiUtils.show(priceRule)
                        UiUtils.show(view)
                        arrow.setImageResource(R.mipmap.icon_arrow_up2)
                    }
                }
                // Only unused coupons get a click handler. For other statuses the button is hidden
                // above.
                if (status == 0) {

                    // A non-empty android_url takes priority and goes through UriUtils.parseUri.
                    // Otherwise cond_module 5 opens the medicine screen with the coupon extra, and
                    // 0 opens MainActivity and posts EventHome(0). Any other module is routed by
                    // target_type.
                    buy.setOnClickListener { view ->
                        if (android_url.isNullOrEmpty()) {
                            if (cond_module == 5) {
                                val intent = Intent(context, BuyMedicineMainActivity::class.java)
                                intent.putExtra("com.gardaza.coupon", true)
                                startActivity(intent)
                            } else if (cond_module == 0) {
                                ComponentUtils.openActivity(context, MainActivity::class.java)
                                EventBus.getDefault().post(EventHome(0))
                            } else {
                                if (target_type == 1) {
                                    // A target_id with an ASCII or a full-width comma lists
                                    // several targets and opens the inquiry screen. A single id is
                                    // parsed with toInt and opens that doctor's page.
                                    if (target_id?.contains(",")!! || target_id.contains("，")) {
                                        ComponentUtils.openActivity(
                                            context,
                                            InquiryMainActivity::class.java
                                        )
                                    } else {
                                        DoctorInfoNewActivity.startActivity(
                                            context,
                                            target_id.toInt()
                                        )
                                    }
                                } else {
                                    ComponentUtils.openActivity(context, InquiryMainActivity::class.java)
                                }
                            }

                        } else {
                            UriUtils.parseUri(context, android_url, false)
                        }
                    }
                }
            }

        }
    }


}
