/*
 * Shows one medicine order fetched by its order number and lets the user act on it according to
 * its state. initData requests the detail, stores the response in model, refreshes the medicine
 * list adapter and calls initView, which fills every field and picks which sections and buttons to
 * show from order_state and, once paid, express_status. The two bottom buttons, cancel and active,
 * route to the cancel API, the payment screen, receipt confirmation or phone dialogs, and each
 * successful action calls initData again. The order is also reloaded on every onResume and on each
 * EventMedicine event, and all handlers read the shared model field at click time.
 */
package com.torvitor.gardaza.component.medicine

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean
import com.torvitor.gardaza.component.buymedicine.model.EventMedicine
import com.torvitor.gardaza.component.inquiry.InquiryFormDetailActivity
import com.torvitor.gardaza.component.medicine.business.ExpressData
import com.torvitor.gardaza.component.medicine.business.MedicineOrderDetailModel
import com.torvitor.gardaza.component.medicine.business.MedicineOrderStatus
import com.torvitor.gardaza.component.pay.PayInfoActivity
import com.torvitor.gardaza.component.prescription.PrescriptionDetailActivity
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.AssistantDialog
import com.torvitor.gardaza.utils.ChickenRibsUtils
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.recycleView.ViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import java.util.Date

import kotlinx.android.synthetic.main.activity_medicine_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MedicineOrderDetailActivity : BaseActivity() {

    /**
     * Latest order detail from the server; it stays null until the first successful response, and
     * every view method and click handler reads it rather than a captured copy.
     */
    var model: MedicineOrderDetailModel? = null
    // Payment deadline: 30 minutes after the order was created
    private val END_TIME: Long = 30 * 60 * 1000
    /**
     * Taken from the "com.gardaza.orderSn" intent extra in build and sent as order_sn on each
     * detail request.
     */
    var orderSn: String? = ""
    /**
     * Copied from the response's pay_sn on each successful load.
     */
    var paySn: String? = ""
    /**
     * Backs expressAdapter; nothing in this class fills it, so that adapter reports zero rows
     * unless entries are added elsewhere.
     */
    var expressList = ArrayList<ExpressData>()

    /**
     * Order matters here: orderSn must be read before initData builds its request, and the adapter
     * must be attached before a response calls notifyDataSetChanged.
     */
    override fun build() {
        setTitle("订单详情")
        orderSn = intent.getStringExtra("com.gardaza.orderSn")
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = adapter
        assistant()
        // Builds the refund notice with its tappable phone span; the offsets it uses are tied to
        // the literal text.
        returnMoney()
        initData()
        // Registered after the first request, so an EventMedicine posted later triggers another
        // reload through onEvent.
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_medicine_detail
    }

    /**
     * Runs after build on first start too, so the order is requested again each time the screen
     * returns to the foreground, for example after the payment screen closes.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    /**
     * Any EventMedicine reloads the order; the event's contents are not read.
     */
    @Subscribe
    fun onEvent(event: EventMedicine) {
        initData()
    }

    /**
     * Fetches the detail asynchronously through ant.run; only onSuccess is handled here, so on
     * failure model keeps its previous value and the screen is left unchanged.
     */
    fun initData() {
        ant.run(apiService.getMedicineOrderDetail(ParamMap().addParam("order_sn", orderSn)),
                object : Callback<MedicineOrderDetailModel>() {
                    override fun onSuccess(data: MedicineOrderDetailModel?) {
                        model = data
                        paySn = data?.pay_sn
                        // The list refresh comes before initView so the medicine rows and the
                        // header fields show the same response.
                        adapter.notifyDataSetChanged()
                        initView()
                    }
                })
    }

    /**
     * Rebuilds the whole screen from model and rebinds every click listener; it is called after
     * each load, so it must set each view both ways and not rely on earlier visibility.
     */
    private fun initView() {
        if (model != null) {
            // The deadline is createdate plus END_TIME, treated as epoch milliseconds: an order
            // created at 10:00:00 gets a pay-before time of 10:30:00.
            val date = Date(model!!.createdate + END_TIME)
            pay_alert.text = getString(R.string.please_pay_before, DateFormatUtils.formatHHmmss(date))
            order_status.text = model!!.status_name
            patient_name_tv.text = model!!.receipt_name
            patient_tel_tv.text = " " + model!!.receipt_telephone
            patient_detail_address_tv.text = model!!.receipt_province + model!!.receipt_city + model!!.receipt_area + model!!.receipt_address
            val patient_info = model!!.medicine_user
            if (patient_info != null) {
                // Shortens the name in place on the model, so later code sees the shortened form:
                // any name of six or more characters becomes its first six plus "...", e.g. seven
                // characters "ABCDEFG" turns into "ABCDEF...".
                if (patient_info.patient_name.length >= 6) {
                    patient_info.patient_name = patient_info.patient_name.substring(0, 6) + "..."
                }
                patient_info_detail.text = patient_info.patient_name + " " + patient_info.sex + " " + patient_info.age + "岁"
                patient_info_medcine.text = patient_info.diseases_name
                val allergy_info = patient_info.allergy
                // A null or blank allergy value hides the row; only a non-blank value is shown.
                if (allergy_info == null) {
                    UiUtils.hide(patient_info_allergy)
                } else if (allergy_info.isNotBlank()) {
                    UiUtils.show(patient_info_allergy)
                    // Drops the first and last characters, then strips double quotes and turns
                    // commas into the list separator, so a value such as ["A","B"] is shown as
                    // A、B; a one-character value makes substring throw because the end index falls
                    // below the start.
                    patient_info_allergy.text = "过敏药物：" + allergy_info.substring(1, allergy_info.length - 1).replace("\"", "").replace(",", "、")
                } else {
                    UiUtils.hide(patient_info_allergy)
                }
            }

            // The inquiry form opens only for a non-zero relate_id; a medicine_user whose id is 0
            // selects the overload taking true, any other user the one taking 2.
            check_bill.setOnClickListener {
                if (model?.relate_id == null|| model?.relate_id == 0){
                }
                else if (model?.medicine_user != null && model?.medicine_user?.id == 0){
                    InquiryFormDetailActivity.startActivity(context, model!!.relate_id, true)
                }else{
                    InquiryFormDetailActivity.startActivity(context, model!!.relate_id, 2)
                }
            }

            distribute_medicine_store_tv.text = model!!.store_name
            order_number_tv.text = model!!.order_sn
            order_time_tv.text = DateFormatUtils.formatStandard(model!!.createdate)
            // Pay type 102 is labelled Alipay, any other non-zero type WeChat Pay, and 0 leaves
            // the label as it was.
            if (model!!.pay_type == 102) {
                pay_type_tv.text = "支付宝支付"
            } else if (model!!.pay_type != 0) {
                pay_type_tv.text = "微信支付"
            }
            model!!.receipt_time
            pay_time_tv.text = DateFormatUtils.formatStandard(model!!.pay_time)
            // The goods line adds the shipping fee back before formatting, and the next line
            // states that fee separately: goods_amount 1000 plus express_fee 500 formats 1500.
            medicine_price_tv.text = MoneyFormat.fenToYuan(model!!.goods_amount.toDouble() + model!!.express_fee) + " 元"
            transport_price_tv.text = "（含运费" + MoneyFormat.fenToYuan(model!!.express_fee.toDouble()) + "元）"
            all_price_tv.text = MoneyFormat.fenToYuan(model!!.order_amount.toDouble()) + " 元"
            // The discount row appears only for a non-zero discount_amount, shown with a leading
            // minus.
            if (model!!.discount_amount != 0) {
                coupon_price_tv.text = "-" + MoneyFormat.fenToYuan(model!!.discount_amount.toDouble()) + " 元"
                UiUtils.show(linearLayout18)
            } else {
                UiUtils.hide(linearLayout18)
            }


            // Reads model when tapped, so the prescription opened is the one from the latest load.
            check_prescription_tv.setOnClickListener { v ->
                PrescriptionDetailActivity.startActivity(context, model!!.pres_id)
            }
            // The rating screen gets the same order number under the same extra key this screen
            // reads.
            rl_to_rate.setOnClickListener { v ->
                val intent = Intent(context, MedicineEvaluateActivity::class.java)
                intent.putExtra("com.gardaza.orderSn", orderSn)
                startActivity(intent)
            }

            // Coupon text depends on type: type 1 shows the special price to pay, any other type
            // shows a plain reduction when the threshold is 0, or a spend-X-save-Y text when a
            // threshold is set.
            if (!model?.coupon_name.isNullOrBlank()) {
                linearLayout_coupon_detail.visibility = View.VISIBLE

                if (model?.coupon_type == 1) {
                    tv_coupon_detail.text = model!!.coupon_name + "，只需付" + MoneyFormat.fenToYuan(model!!.coupon_special_price)
                } else {
                    if (model!!.coupon_cond_limit_price == 0) {
                        tv_coupon_detail.text = model!!.coupon_name + "，减" + MoneyFormat.fenToYuan(model!!.coupon_special_price)
                    } else {
                        tv_coupon_detail.text = model!!.coupon_name + "，满" + MoneyFormat.fenToYuan(model!!.coupon_cond_limit_price) + "减" + MoneyFormat.fenToYuan(model!!.coupon_special_price)
                    }
                }

            } else {
                linearLayout_coupon_detail.visibility = View.GONE
            }

            if (!model?.discount_type_name.isNullOrBlank()) {
                linearLayout_coupon.visibility = View.VISIBLE
                tv_coupon.text = model?.discount_type_name
            } else {
                linearLayout_coupon.visibility = View.GONE
            }

            // Expanding hides the more control and shows the full total block; tag false records
            // that the user expanded it.
            linearLayout_more.setOnClickListener {
                linearLayout_more.visibility = View.GONE
                show_more_detail.visibility = View.GONE
                ll_more_total.visibility = View.VISIBLE
                hide_more_detail.visibility = View.VISIBLE
                linearLayout_hide.visibility = View.VISIBLE
                linearLayout_more.tag = false
            }

            // Collapsing restores the short view; tag true records that the user collapsed it.
            linearLayout_hide.setOnClickListener {
                linearLayout_more.visibility = View.VISIBLE
                show_more_detail.visibility = View.VISIBLE
                ll_more_total.visibility = View.GONE
                hide_more_detail.visibility = View.GONE
                linearLayout_hide.visibility = View.GONE
                linearLayout_more.tag = true
            }

            // States below HAD_PAID are the unpaid ones; the when below handles TO_BE_PAID,
            // CANCELED and PAY_OVERTIME, and any other state in this range gets only the shared
            // hiding steps.
            if (model!!.order_state < MedicineOrderStatus.HAD_PAID) {
                // With both a coupon and a discount name, the extra rows start collapsed behind
                // the more toggle and the paid-only rows are hidden; otherwise the toggle and
                // total block are hidden entirely.
                if (!model?.coupon_name.isNullOrBlank() && !model?.discount_type_name.isNullOrEmpty()) {
                    ll_more_total.visibility = View.GONE
                    linearLayout_more.visibility = View.VISIBLE
                    show_more_detail.visibility = View.VISIBLE
                    hide_more_detail.visibility = View.GONE
                    linearLayout_hide.visibility = View.GONE
                    linearLayout14.visibility = View.GONE
                    pay_time_ll.visibility = View.GONE

                } else {
                    linearLayout_more.visibility = View.GONE
                    show_more_detail.visibility = View.GONE
                    hide_more_detail.visibility = View.GONE
                    linearLayout_hide.visibility = View.GONE
                    ll_more_total.visibility = View.GONE
                }

                // Rating, review and tracking sections never apply before payment.
                evaluate_ll.visibility = View.GONE
                transport_ll.visibility = View.GONE
                rl_to_rate.visibility = View.GONE
                transport_ll.visibility = View.GONE
                when (model!!.order_state) {
                    // Awaiting payment: show the deadline and the bottom bar with cancel-order and
                    // go-to-pay buttons.
                    MedicineOrderStatus.TO_BE_PAID -> {
                        iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait)
                        order_status.setTextColor(resources.getColor(R.color.C_18191A))
                        pay_alert.visibility = View.VISIBLE
                        contact_service.visibility = View.VISIBLE
                        cancel.visibility = View.VISIBLE
                        active.visibility = View.VISIBLE
                        refund_notice.visibility = View.GONE
                        cancel.text = "取消订单"
                        active.text = "去支付"
                        linearLayout8.visibility = View.VISIBLE
                    }
                    // Canceled: the bottom bar is hidden, and the scroll view gets a 10dp bottom
                    // margin in its place.
                    MedicineOrderStatus.CANCELED -> {
                        iv_order_status.setImageResource(R.mipmap.ic_order_detail_done)
                        order_status.setTextColor(resources.getColor(R.color.C_939599))
                        refund_notice.visibility = View.VISIBLE
                        pay_alert.visibility = View.GONE
                        contact_service.visibility = View.GONE
                        cancel.visibility = View.GONE
                        active.visibility = View.GONE
                        linearLayout8.visibility = View.GONE
                        val params = scroll_view.layoutParams as ConstraintLayout.LayoutParams
                        params.setMargins(0, 0, 0, UiUtils.dip2px(applicationContext, 10f))
                        scroll_view.layoutParams = params
                        // The appended suffix is five characters long, so a span from length − 5
                        // to length colors exactly that suffix: a 20-character coupon text becomes
                        // 25 characters and the span covers 20 to 25.
                        if (model!!.patient_coupon_id != 0 || !model!!.discount_type_name.isNullOrEmpty()) {
                            val tvCoupon = tv_coupon_detail.text.toString() + "(已退回)"
                            val tvCouponBuilder = SpannableStringBuilder(tvCoupon)
                            val textCoupon = ForegroundColorSpan(resources.getColor(R.color.C_FF4E3A))
                            tvCouponBuilder.setSpan(textCoupon, tvCoupon.length - 5, tvCoupon.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            tv_coupon_detail.text = tvCouponBuilder
                        }
                    }

                    // Payment timed out: same terminal look as canceled; the coupon suffix is
                    // added when a coupon id is set or discount_type_name is non-null.
                    MedicineOrderStatus.PAY_OVERTIME -> {
                        iv_order_status.setImageResource(R.mipmap.ic_order_detail_done)
                        order_status.setTextColor(resources.getColor(R.color.C_939599))
                        pay_alert.visibility = View.GONE
                        refund_notice.visibility = View.VISIBLE
                        contact_service.visibility = View.GONE
                        if (model!!.patient_coupon_id != 0 || model!!.discount_type_name != null) {
                            val tvCoupon = tv_coupon_detail.text.toString() + "(已退回)"
                            val tvCouponBuilder = SpannableStringBuilder(tvCoupon)
                            val textCoupon = ForegroundColorSpan(resources.getColor(R.color.C_FF4E3A))
                            tvCouponBuilder.setSpan(textCoupon, tvCoupon.length - 5, tvCoupon.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            tv_coupon_detail.text = tvCouponBuilder
                        }
                        cancel.visibility = View.GONE
                        active.visibility = View.GONE
                        linearLayout8.visibility = View.GONE
                        val params = scroll_view.layoutParams as ConstraintLayout.LayoutParams
                        params.setMargins(0, 0, 0, UiUtils.dip2px(applicationContext, 10f))
                        scroll_view.layoutParams = params
                    }
                }

            } else {
                // For paid orders the default collapsed layout is applied only while tag is still
                // null, so once the user has expanded or collapsed the section, reloads keep that
                // choice.
                pay_alert.visibility = View.GONE
                if (linearLayout_more.tag == null) {
                    linearLayout_more.visibility = View.VISIBLE
                    show_more_detail.visibility = View.VISIBLE
                    hide_more_detail.visibility = View.GONE
                    linearLayout_hide.visibility = View.GONE
                    ll_more_total.visibility = View.GONE
                    linearLayout14.visibility = View.VISIBLE
                    pay_time_ll.visibility = View.VISIBLE

                }
                // Paid orders take their state from express_status; values outside 100 to 104
                // leave the status views as the layout or a previous load left them.
                when (model!!.express_status) {
                    // For 100 and 101 only a single contact-service button is offered; the active
                    // handler sends these to afterSale.
                    100, 101 -> {
                        iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait)
                        order_status.setTextColor(resources.getColor(R.color.C_18191A))
                        refund_notice.visibility = View.GONE
                        contact_service.visibility = View.VISIBLE
                        rl_to_rate.visibility = View.GONE
                        evaluate_ll.visibility = View.GONE
                        transport_ll.visibility = View.GONE
                        linearLayout8.visibility = View.VISIBLE
                        cancel.visibility = View.GONE
                        active.visibility = View.VISIBLE
                        active.text = "联系客服"
                    }
                    // For 102 the bar offers contact service on the left and confirm receipt on
                    // the right, which the active handler turns into the receive request.
                    102 -> {
                        iv_order_status.setImageResource(R.mipmap.ic_order_detail_wait)
                        order_status.setTextColor(resources.getColor(R.color.C_18191A))
                        rl_to_rate.visibility = View.GONE
                        evaluate_ll.visibility = View.GONE
                        refund_notice.visibility = View.GONE
                        contact_service.visibility = View.VISIBLE
                        linearLayout8.visibility = View.VISIBLE
                        cancel.visibility = View.VISIBLE
                        active.visibility = View.VISIBLE
                        cancel.text = "联系客服"
                        active.text = "确认收货"
                        showTransportLl(model!!)
                    }
                    // For 103 the rate entry appears only when comment_status is 0 and no comment
                    // with a non-zero createdate exists; otherwise the stored scores are shown,
                    // which requires comments and both scores to be non-null.
                    103 -> {
                        iv_order_status.setImageResource(R.mipmap.ic_order_detail_compltet)
                        order_status.setTextColor(resources.getColor(R.color.C_18191A))
                        refund_notice.visibility = View.GONE
                        contact_service.visibility = View.VISIBLE
                        val comment = model!!.comments
                        if (model!!.comment_status == 0 &&
                                (comment == null || comment.createdate == 0L)) {
                            rl_to_rate.visibility = View.VISIBLE
                            evaluate_ll.visibility = View.GONE
                        } else {
                            rl_to_rate.visibility = View.GONE
                            evaluate_ll.visibility = View.VISIBLE
                            rb_rate1.rating = comment!!.package_score!!
                            rb_rate2.rating = comment.express_score!!
                            if (!comment.comment.isNullOrBlank()) {
                                et_opinion.text = model!!.comments!!.comment
                                et_opinion.visibility = View.VISIBLE
                            } else {
                                et_opinion.visibility = View.GONE
                            }
                        }

                        showTransportLl(model!!)
                        linearLayout8.visibility = View.VISIBLE
                        cancel.visibility = View.GONE
                        active.visibility = View.VISIBLE
                        active.text = "联系客服"
                    }
                    // For 104 the bottom bar is hidden and the scroll margin set as for canceled
                    // orders; order_status_detail appears only when refund_status is 1.
                    104 -> {
                        iv_order_status.setImageResource(R.mipmap.ic_order_detail_done)
                        order_status.setTextColor(resources.getColor(R.color.C_939599))
                        refund_notice.visibility = View.VISIBLE
                        contact_service.visibility = View.GONE
                        rl_to_rate.visibility = View.GONE
                        evaluate_ll.visibility = View.GONE
                        showTransportLl(model!!)
                        linearLayout8.visibility = View.GONE
                        val params = scroll_view.layoutParams as ConstraintLayout.LayoutParams
                        params.setMargins(0, 0, 0, UiUtils.dip2px(applicationContext, 10f))
                        scroll_view.layoutParams = params
                        cancel.visibility = View.GONE
                        active.visibility = View.VISIBLE
                        active.text = "联系客服"
                        if (model!!.refund_status == 1) {
                            order_status_detail.visibility = View.VISIBLE
                        } else {
                            order_status_detail.visibility = View.GONE
                        }
                    }
                }
            }

            // Before payment the left button cancels after a confirmation dialog and then reloads;
            // in every other state it opens the after-sale contact dialog.
            cancel.setOnClickListener { v ->
                if (model == null) {
                    return@setOnClickListener
                }
                if (model!!.order_state == MedicineOrderStatus.TO_BE_PAID) {
                    AlertDialog.showDialog(context as Activity, "取消订单后 , 处方失效 , 将无法购买药品 , 确定取消订单吗 ？", {
                        ant.run(apiService.cancelMedicineOrder(ParamMap()
                                .addParam("order_sn", model!!.order_sn)
                                .addParam("patient_id", userId)),
                                object : Callback<Any>() {
                                    override fun onSuccess(data: Any?) {
                                        UiUtils.showToast(context, "取消订单成功")
                                        initData()
                                    }
                                })
                        true
                    }, true)
                } else {
                    afterSale(model!!)
                }
            }
            // Unpaid orders awaiting payment start a silent payment check and open the payment
            // screen with the deadline text; paid orders in express status 102 confirm receipt;
            // every other case opens the after-sale dialog.
            active.setOnClickListener { v ->
                if (model == null) {
                    return@setOnClickListener
                }
                if (model!!.order_state < MedicineOrderStatus.HAD_PAID) {
                    if (model!!.order_state == MedicineOrderStatus.TO_BE_PAID) {
                        checkPay(false, false)
                        // pay_alert's text was set from getString, so the cast to String holds
                        // while initView has run for this model.
                        PayInfoActivity.startActivity(this@MedicineOrderDetailActivity,
                                PayInfoActivity.OrderType.TYPE_MEDICINE,
                                model?.order_sn,
                                model?.medicine_user?.id.toString(),
                                model?.order_amount!!,
                                pay_alert.text as String)
                    } else {
                        afterSale(model!!)
                    }
                } else {
                    if (model!!.express_status == 102) {
                        val dialog = AlertDialog.showDialog(context as Activity, "是否确认收货？") { getConfirm(model!!) }
                        dialog.setCancelBtnLabel("取消")
                        dialog.setOkLabel("确定")
                        dialog.showCancelButton(true);
                    } else {
                        afterSale(model!!)
                    }
                }

            }

        }
    }

    /**
     * Sends the receive request and returns true at once as the dialog's result; the screen
     * refreshes only when the request succeeds.
     */
    private fun getConfirm(it: MedicineOrderDetailModel): Boolean {
        ant.run(apiService.getReceive(ParamMap().addParam("order_sn", it.order_sn)), object : Callback<Any>() {
            override fun onSuccess(data: Any?) {
                initData()
            }
        })

        return true
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the catch shows a toast when no
     * app can handle the intent.
     */
    private fun showServiceDialog() {
        val dialog = AlertDialog.showDialog(context as Activity, "确定要拨打客服电话：\n400-000-0000吗？") {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"))
            try {
                context.startActivity(intent)
            } catch (e: java.lang.Exception) {
                UiUtils.showToast(context, "无法拨打电话")
            }
            true
        }
        dialog.setOkLabel("确定")
        dialog.setCancelBtnLabel("取消")
    }

    /**
     * The tracking row and copy button are shown only when express_code is non-empty.
     */
    private fun showTransportLl(it: MedicineOrderDetailModel) {
        if (it.express_code.isNullOrEmpty()) {
            transport_ll.visibility = View.GONE
            copyTv.visibility = View.GONE
        } else {
            transport_ll.visibility = View.VISIBLE
            copyTv.visibility = View.VISIBLE

            wuliudanhao.text = it.express_code
            // Copies model's express_code at tap time, which equals the shown code as long as the
            // view is rebuilt after each load.
            copyTv.setOnClickListener { v: View? ->
                val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("Label", model?.express_code))
                UiUtils.showToast(context, "复制成功！")
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
    }


    /**
     * With a store phone the dialog offers three buttons: OK dials the pharmacy, neutral dials
     * customer service, cancel returns; without one it falls back to the customer-service dialog.
     */
    private fun afterSale(it: MedicineOrderDetailModel) {
        if (model == null) {
            return
        }
        val phone = it.store_phone
        if (!phone.isNullOrEmpty()) {
            val dialog = AlertDialog.showDialog(context as Activity,
                    "1. 快递物流 , 发票等问题 , 可联系药房\n" +
                            "2. 其他问题联系客服\n" +
                            "( 工作日 9:00 ~ 18:00 )",
                    {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + it.store_phone))
                        try {
                            context.startActivity(intent)
                        } catch (e: java.lang.Exception) {
                            UiUtils.showToast(context, "无法拨打电话")
                        }
                        true
                    }
                    , {

                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"))
                try {
                    context.startActivity(intent)
                } catch (e: java.lang.Exception) {
                    UiUtils.showToast(context, "无法拨打电话")
                }
            }, true)
            dialog.setOkLabel("联系药房")
            dialog.setNeutralBtnLabel("联系客服")
            dialog.setCancelBtnLabel("返回")
        } else {
            showServiceDialog()
        }
    }

    /**
     * Span used for the customer-service number in both notice texts; tapping it opens the dial
     * confirmation.
     */
    inner class telephone : ClickableSpan() {
        override fun onClick(widget: View) {
            if (widget is TextView) {
                // Clearing the highlight color stops the TextView from tinting the tapped span's
                // background.
                widget.highlightColor = Color.TRANSPARENT
            }
            showServiceDialog()

            SensorsDataAutoTrackHelper.trackViewOnClick(widget)
        }

        /**
         * Draws the number in blue with an underline so it reads as a link.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = resources.getColor(R.color.C_1A75D2)
            ds.isUnderlineText = true
        }
    }

    /**
     * The span starts at index 12, where the number begins in this text; its end adds
     * ChickenRibsUtils.longTel of the number, so changing the wording means recounting the start
     * offset.
     */
    fun assistant() {
        val str = "遇到问题？ 联系客服： 400-000-0000"
        val sp = SpannableString(str)
        sp.setSpan(telephone(), 12, 12 + ChickenRibsUtils.longTel("400-000-0000"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        tv_assistant!!.movementMethod = LinkMovementMethod.getInstance()
        tv_assistant!!.text = sp
    }

    /**
     * Same pattern as assistant, with the number starting at index 42 of this sentence.
     */
    fun returnMoney() {
        val str = "如您已支付 , 系统将在 24 小时内为您办理退款。 如有问题 , 请联系客服 : 400-000-0000"
        val rm = SpannableString(str)
        rm.setSpan(telephone(), 42, 42 + ChickenRibsUtils.longTel("400-000-0000"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_return_money!!.movementMethod = LinkMovementMethod.getInstance()
        tv_return_money!!.text = rm
    }

    /**
     * Lists model's medicines; the count is 0 before the first load or when the list is null.
     */
    val adapter: RecyclerView.Adapter<ViewHolder> = object : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount(): Int {
            return if (model != null && model?.medicines != null) {
                model?.medicines!!.size
            } else {
                0
            }
        }

        public override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val bean: MedicineBean? = model?.medicines?.get(position)
            if (bean != null) {
                // Only the first image URL is shown; null or empty lists pass null so the default
                // drawable is used.
                val imgUrl: String? = if (bean.img_url != null && bean.img_url.isNotEmpty()) bean.img_url[0] else null
                ImageUtils.displayRound(holder.get(R.id.img) as ImageView, imgUrl, R.drawable.img_medicine_default)
                (holder.get(R.id.prescriptionTv) as TextView).visibility = if (bean.rx == 0) View.GONE else View.VISIBLE

                holder.setText(R.id.name_tv, "[" + bean.name + "]" + bean.generic_name)
                holder.setText(R.id.specification_tv, bean.drug_specification)
                holder.setTextColor(R.id.specification_tv, R.color.C_939599)
                holder.setTextColor(R.id.factory, R.color.C_939599)
                holder.setText(R.id.factory, bean.manufacturer)

                val priceTv = holder.get(R.id.price_tv) as TextView
                priceTv.setTextColor(resources.getColor(R.color.C_FF9800))
                priceTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                val countTv = holder.get(R.id.count_tv) as TextView


                // Shows the unit price field and the count on separate labels; no line total is
                // computed here.
                priceTv.text = MoneyFormat.fenToYuan(bean.price.toDouble()) + " 元"
                countTv.text = "x" + bean.count
            }
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_medicine1, parent, false))
        }
    }

    /**
     * Rows for expressList, each with its own copy button.
     */
    val expressAdapter: RecyclerView.Adapter<ViewHolder> = object : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount(): Int {
            return expressList.size
        }

        public override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = expressList[position]
            val codeName = holder.get(R.id.express_code_tv) as TextView
            val expressName = holder.get(R.id.express_name_tv) as TextView
            val copyBtn = holder.get(R.id.copy_tv) as TextView
            expressName.text = data.express_name
            codeName.text = data.express_code

            copyBtn.setOnClickListener { v: View? ->
                val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the row's own code, captured when the row is bound.
                cm.setPrimaryClip(ClipData.newPlainText("Label", data.express_code))
                UiUtils.showToast(context, "复制成功！")
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_express, parent, false))
        }
    }

    /**
     * Asks the server for the payment result at a URL built from the remote base address and the
     * order number; success reloads the order, and the flags choose whether an app error opens the
     * assistant dialog, shows the server message or stays silent.
     */
    fun checkPay(showContactAssistant: Boolean, showFailToast: Boolean) {
        val url = (RemoteSettingUtils.getMainUrl() + "api3/v1/pay/checkPayment/"
                + model?.order_sn
                + "/102")
        ant.run(apiService.checkPaymentResult(url),
                object : Callback<Any>() {
                    override fun onSuccess(o: Any?) {
                        initData()
                    }

                    override fun onAppError(response: HttpResponse<Any>): Boolean {
                        if (showContactAssistant) {
                            AssistantDialog.showCallAssistant(this@MedicineOrderDetailActivity as Activity)
                            return true
                        }
                        if (showFailToast) {
                            showToast(response.message)
                        }
                        // Returning true in every path marks the error as handled by this
                        // callback.
                        return true
                    }
                })
    }

    /**
     * A result for request code 100 checks payment again, this time with a toast on failure.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                checkPay(false, true)
            }
        }
    }
}
