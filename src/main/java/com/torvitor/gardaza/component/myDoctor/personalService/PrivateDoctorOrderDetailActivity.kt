/*
 * Shows one private doctor order, identified by the Long extra stored under EXTRA_ORDER_ID. build
 * reads the id and requests the detail. onSuccess stores the result in orderBean and calls
 * updateView. updateView fills the order fields and shows the after-sale views only for some
 * statuses. It also wires the dial and doctor buttons and turns the JSON in package_introduce into
 * views in the note container. Entries of type 102 become titles, while the content of other
 * entries is gathered in description and emitted under a fixed header by flushDescription.
 */
package com.torvitor.gardaza.component.myDoctor.personalService

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity
import com.torvitor.gardaza.component.myDoctor.business.PackageIntroduceBean
import com.torvitor.gardaza.component.myDoctor.business.PrivateDoctorOrderDetailBean
import com.torvitor.gardaza.component.myDoctor.personalService.view.IntroduceTitleView
import com.torvitor.gardaza.component.myDoctor.personalService.view.IntroduceContentView
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UiUtils

class PrivateDoctorOrderDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_private_doctor_order_detail
    }

    /**
     * This stays 0 when the starting intent has no EXTRA_ORDER_ID, and the request is then still
     * sent with id 0.
     */
    var orderId: Long = 0
    var orderBean: PrivateDoctorOrderDetailBean? = null
    var introduceList: Array<PackageIntroduceBean>? = null
    /**
     * Content collected from package entries that are not titles. It is cleared when a
     * type-102 entry or the end of the list flushes it.
     */
    var description: String = ""

    override fun build() {
        setTitle("订单详情")
        orderId = intent.getLongExtra(EXTRA_ORDER_ID, 0)
        getOrderDetail()
    }

    private fun getOrderDetail() {
        val map = newParam().addParam("id", orderId)

        ant.run(apiService.getPrivateDoctorDetail(map), object : Callback<PrivateDoctorOrderDetailBean>() {
            override fun onSuccess(data: PrivateDoctorOrderDetailBean?) {
                // The bean is kept in a field because the click listeners set in updateView read
                // it later.
                orderBean = data
                updateView()
            }
        })
    }

    private fun updateView() {
        if (orderBean != null) {
            findViewById<TextView>(R.id.order_status).setText(orderBean!!.status_name)
            findViewById<TextView>(R.id.service_time).setText(DateFormatUtils.formatDateDot(orderBean!!.start_time) + " ~ " + DateFormatUtils.formatDateDot(orderBean!!.end_time))
            ImageUtils.displayRound(findViewById(R.id.doctor_head_portrait), orderBean!!.doctor_face_url, R.drawable.icon_default_doctor)
            findViewById<TextView>(R.id.doctor_name).setText(orderBean!!.doctor_name)
            // Unlike the list row, the position line is left at its layout default when either
            // part is missing.
            if (orderBean!!.position != null && orderBean!!.office != null) {
                findViewById<TextView>(R.id.doctor_position).setText(orderBean!!.position + " " + orderBean!!.office)
            }
            findViewById<TextView>(R.id.doctor_hospital).setText(orderBean!!.hospital_name)
            findViewById<TextView>(R.id.inquiry_number).setText(orderBean!!.order_id.toString())

            findViewById<TextView>(R.id.package_name).setText("私人医生免费诊疗服务（" + orderBean!!.package_name + "）")

            findViewById<TextView>(R.id.order_time).setText(DateFormatUtils.formatStandard(orderBean!!.createdate).toString())
            // The price is held in fen and fenToYuan converts it to yuan, so 5000 fen stands for
            // 50 yuan before the 元 suffix.
            findViewById<TextView>(R.id.order_price).setText(MoneyFormat.fenToYuan(orderBean!!.price) + "元")
            // The after-sale phone, label and text are shown only for status 103 or 104 and hidden
            // for every other status.
            if (orderBean!!.status == 103 || orderBean!!.status == 104) {
                UiUtils.show(findViewById<TextView>(R.id.sale_phone))
                UiUtils.show(findViewById<TextView>(R.id.after_sale))
                UiUtils.show(findViewById<TextView>(R.id.text))
            } else {
                UiUtils.hide(findViewById<TextView>(R.id.sale_phone))
                UiUtils.hide(findViewById<TextView>(R.id.after_sale))
                UiUtils.hide(findViewById<TextView>(R.id.text))
            }
            // ACTION_DIAL only opens the dialer with the number filled in. If no app can handle
            // it, the exception is caught and a toast is shown.
            findViewById<TextView>(R.id.sale_phone).setOnClickListener { _ ->
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"))
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    UiUtils.showToast(context, "无法拨打电话")
                }
            }

            // Opens the doctor's info page using doctor_id as an Int, then closes this order
            // screen.
            findViewById<TextView>(R.id.active).setOnClickListener { _ ->
                DoctorInfoNewActivity.startActivity(context, orderBean?.doctor_id!!.toInt())
                finish()
            }

            // If Gson returns null here, the introduce section is skipped and nothing is added to
            // note.
            introduceList = Gson().fromJson<Array<PackageIntroduceBean>>(orderBean!!.package_introduce, Array<PackageIntroduceBean>::class.java)
            if (introduceList != null) {
                for (bean in introduceList!!) {
                    // Example trace: entries A, B, T(type 102), C give a default header with
                    // "A，B", then the title T, then at the end a default header with "C". Content
                    // after a title is not placed under that title.
                    if (bean.type == 102) {
                        // Flush the collected contents under a common header before the next titled entry
                        flushDescription()
                        val titleView = IntroduceTitleView(context, bean.title)
                        findViewById<LinearLayout>(R.id.note).addView(titleView)
                    } else {
                        description += bean.content + "，"
                    }
                }
                // This final flush emits any content collected after the last type-102 entry, or
                // from the whole list if it has none.
                flushDescription()
            }
        }
    }

    /** Shows the collected contents under a common header and clears them; nothing when none were collected. */
    private fun flushDescription() {
        // Nothing is emitted when nothing was collected, so back-to-back type-102 entries produce
        // adjacent titles with no default block between them.
        if (description.length > 0) {
            val titleView = IntroduceTitleView(context, "线上专家免费问诊")
            // The substring drops the trailing "，" added after each piece. The length check above
            // keeps the end index from being negative.
            val contentView = IntroduceContentView(context, description.substring(0, description.length - 1))
            findViewById<LinearLayout>(R.id.note).addView(titleView)
            findViewById<LinearLayout>(R.id.note).addView(contentView)
            description = ""
        }
    }
}

/**
 * This is the key that callers must use for the order id read in build.
 */
const val EXTRA_ORDER_ID = "com.torvitor.gardaza2.EXTRA_ORDER_ID"
