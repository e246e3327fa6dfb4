/*
 * Shows one purchased service package order and lets the user spend its bundled services. onResume
 * fetches the order, and loadData fills the header, doctor card, assistant and order sections,
 * then refreshes the list adapter, which draws one row per goods entry. A row's button either
 * opens a doctor picker popup, when the order has no provider, or uses the provider's
 * DoctorInfoBean that loadData fetched. Either way the tap is routed by goods type into the
 * graphic, video or remote flow. Each flow runs a chain of checks and, if they all pass, writes
 * the doctor into the shared holder objects and opens the next screen. The fields orderDetailData
 * and doctorInfoBean are filled by asynchronous callbacks and read later by the click handlers.
 */
package com.torvitor.gardaza.component.person.SCSPackage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.common.view.CancelAlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.pinscomponentremoteprogram.section.data.DoctorInfoBean
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean
import com.torvitor.pinscomponentremoteprogram.section.data.clearAllCacheData
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.AppointEventType
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.WebActivity
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity
import com.torvitor.gardaza.component.inquiry.model.MyDoctorListBean
import com.torvitor.gardaza.component.inquiry.order.InquiryOrderDetailActivity
import com.torvitor.gardaza.component.inquiry.order.InquiryType
import com.torvitor.gardaza.component.inquiry.order.OrderStatus
import com.torvitor.gardaza.component.inquiry.submit.InquiryProtocolFragment
import com.torvitor.gardaza.component.person.SCSPackage.SCSPackageDoctorListPopupWindow.RemoteShowDoctorType
import com.torvitor.gardaza.component.person.SCSPackage.SCSPackageDoctorListPopupWindow.RemoteShowDoctorType.PACKAGE_SUBSCRIBE_INQYIRY_TYPE
import com.torvitor.gardaza.component.person.SCSPackage.SCSPackageDoctorListPopupWindow.RemoteShowDoctorType.PACKAGE_SUBSCRIBE_REMOTE_TYPE
import com.torvitor.gardaza.component.person.SCSPackage.SCSPackageDoctorListPopupWindow.RemoteShowDoctorType.PACKAGE_SUBSCRIBE_VIDEO_TYPE
import com.torvitor.gardaza.component.person.SCSPackage.business.PackageOrderDoctorListBean
import com.torvitor.gardaza.component.person.SCSPackage.business.PackageOrderDoctorServiceGoodsBean
import com.torvitor.gardaza.component.person.order.OrderListActivity
import com.torvitor.gardaza.component.person.order.business.OrderStatusEnum
import com.torvitor.gardaza.component.remoteProgram.business.AppointmentOrderStatus
import com.torvitor.gardaza.component.videoInquiry.submit.VideoInquiryProtocolFragment
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.AppliedCardUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.toast
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.torvitor.gardaza.view.recycleView.ViewHolder
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools

import java.text.SimpleDateFormat
import java.util.HashMap

class SCSPackageDetailActivity : BaseActivity() {
    companion object {
        /**
         * Opens this screen for one order. The id travels as the "orderId" extra, which build
         * reads back with a default of 0 when it is missing.
         */
        fun start(context: Context, orderId: Int) {
            context.startActivity(Intent(context, SCSPackageDetailActivity::class.java).apply {
                putExtra("orderId", orderId)
            })
        }
    }

    /**
     * Assigned afresh on every toReserve call that reaches the picker. Because it is lateinit,
     * reading it before that first assignment throws.
     */
    lateinit var mRemotePop: SCSPackageDoctorListPopupWindow
    /**
     * A second inflation of the same layout. It is used only as the anchor view passed to
     * showAtLocation in toReserve.
     */
    lateinit var mContentView: View
    /**
     * Filled asynchronously by the getDoctorInfo callbacks in loadData and toReserve. The direct
     * provider path checks isInitialized before use. toGraphic, toVideo, toRemote and
     * toRemoteProtocolFragment all read it without that check.
     */
    private lateinit var doctorInfoBean: DoctorInfoBean
    /**
     * Null until the first getPackageOrderDetail response arrives, and replaced on every later
     * response. The adapter's item count, bind and click code all read it live.
     */
    private var orderDetailData: PackageOrderDoctorListBean? = null
    private var orderId = 0

    override fun getLayoutId() = R.layout.activity_scs_package_detail

    override fun build() {
        title = getString(R.string.order_detail)
        // A missing extra leaves this at 0, and that value is still sent to getPackageOrderDetail.
        orderId = intent.getIntExtra("orderId", 0)
        mContentView = LayoutInflater.from(context).inflate(R.layout.activity_scs_package_detail, null)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.service_list_rv).layoutManager =
            LinearLayoutManager(context)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.service_list_rv).addItemDecoration(
            RecycleViewDivider(
                context
            )
        )
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.service_list_rv).adapter = adapter
        // A long press on the assistant QR image asks for confirmation, then checks storage
        // permission and writes the shown bitmap into the media store under the title "qr_code".
        // Only a BitmapDrawable can be saved, so any other drawable type is skipped without a
        // message.
        findViewById<ImageView>(R.id.assistant_qr_iv).setOnLongClickListener {
            AlertDialog.showDialog(context, "确认保存图片吗?", {
                PermissionUtils().apply {
                    // The save runs inside the listener given to PermissionUtils, and that
                    // listener is set before checkPermission is called.
                    setListener {
                        //保存二维码图片到相册
                        val drawable = findViewById<ImageView>(R.id.assistant_qr_iv).drawable
                        if (drawable is BitmapDrawable) {
                            MediaStore.Images.Media.insertImage(contentResolver, drawable.bitmap, "qr_code", null)
                        }
                    }
                    checkPermission(context, STORAGE)
                }
                true
            }, true)
            // Returning true consumes the long press, so no ordinary click is delivered after it.
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetches the order on every resume. Coming back from an inquiry or appointment screen
        // therefore redraws the rows with the server's current counts.
        requestData()
    }

    /**
     * The adapter reads orderDetailData directly rather than keeping its own list. The
     * notifyDataSetChanged call in loadData is the only thing that makes it redraw.
     */
    val adapter: RecyclerView.Adapter<ViewHolder> = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_scs_package_service_list, parent, false)
            )
        }

        override fun getItemCount(): Int {
            // Gives zero rows while no order has loaded or while pgoods_list is null.
            return orderDetailData?.pgoods_list?.size ?: 0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (orderDetailData == null) {
                return
            }
            if (orderDetailData!!.pgoods_list.isNullOrEmpty()) {
                return
            }
            val serviceGoodsBean = orderDetailData!!.pgoods_list!![position]
            // The goods type picks which row parts appear. 104 hides the usable count and the
            // button. 105 also hides the total count. Any other type sets all three back to
            // visible, because recycled holders keep their earlier visibility.
            if (serviceGoodsBean.gtype == 104) {
                //不展示可用次数及按钮
                holder.get<LinearLayout>(R.id.usable_ll).visibility = View.GONE
                holder.get<TextView>(R.id.consulation_button_tv).visibility = View.GONE
            } else if (serviceGoodsBean.gtype == 105) {
                //不展示可用次数、总次数及按钮
                holder.get<LinearLayout>(R.id.usable_ll).visibility = View.GONE
                holder.get<LinearLayout>(R.id.total_ll).visibility = View.GONE
                holder.get<TextView>(R.id.consulation_button_tv).visibility = View.GONE
            } else {
                holder.get<LinearLayout>(R.id.usable_ll).visibility = View.VISIBLE
                holder.get<LinearLayout>(R.id.total_ll).visibility = View.VISIBLE
                holder.get<TextView>(R.id.consulation_button_tv).visibility = View.VISIBLE
            }
            Glide.with(context).load(serviceGoodsBean.gicon).into(holder.get<ImageView>(R.id.service_thumbnail_iv))
            holder.get<TextView>(R.id.serviceName_tv).text = serviceGoodsBean.gname
            holder.get<TextView>(R.id.total_count_tv).text = serviceGoodsBean.gcount.toString()
            holder.get<TextView>(R.id.usable_count_tv).text =
                serviceGoodsBean.gusable_count.toString()
            // The click listener captures this row's goods bean, but it checks orderDetailData
            // again at click time.
            holder.get<TextView>(R.id.consulation_button_tv).setOnClickListener {
                if (orderDetailData == null) {
                    toast("网络异常,请稍后再试")
                    return@setOnClickListener
                }
                // With no provider on the order, the user must pick a doctor first. A usable count
                // of 0 stops at a one-button dialog; otherwise toReserve opens the picker for this
                // goods type.
                if (orderDetailData!!.provider_id == null) {
                    if (serviceGoodsBean.gusable_count == 0) {
                        AlertDialog.showDialog(
                            context, "已无可用剩余次数",
                            { true }, true
                        )
                            ?.apply {
                                this.setOkLabel("好的")
                                this.showCancelButton(false)
                            }
                        return@setOnClickListener
                    } else {
                        toReserve(serviceGoodsBean)
                    }
                } else {
                    //医生信息未加载时提示并返回
                    if (!this@SCSPackageDetailActivity::doctorInfoBean.isInitialized) {
                        toast("网络异常,请稍后再试")
                        return@setOnClickListener
                    }
                    clearAllCacheData()
                    // Types 101, 102 and 103 go to the graphic, video and remote flows. Any other
                    // type does nothing here, and types 104 and 105 already hide this button.
                    when (serviceGoodsBean.gtype) {
                        101 -> {
                            toGraphic(serviceGoodsBean)
                        }
                        102 -> {
                            toVideo(serviceGoodsBean)
                        }
                        103 -> {
                            toRemote(serviceGoodsBean)
                        }
                    }
                }
            }

        }
    }

    /**
     * 加载数据
     */
    private fun loadData(orderDetailData: PackageOrderDoctorListBean) {
        // Doctor info is fetched only for a positive provider id. Its callback just stores the
        // bean and changes no views; later button taps read it.
        if (orderDetailData.provider_id != null && orderDetailData.provider_id!! > 0) {
            ant.run(
                apiService.getDoctorInfo(
                    ParamMap()
                        .addParam("doctor_id", orderDetailData.provider_id ?: 0)
                        .addParam("patient_id", userId)
                ), object : Callback<DoctorInfoBean>() {
                    override fun onSuccess(data: DoctorInfoBean) {
                        doctorInfoBean = data
                    }
                }
            )
        }

        // A null provider hides the doctor card. Any non-null id, including 0, shows it.
        if (orderDetailData.provider_id == null) {
            findViewById<ConstraintLayout>(R.id.doctor_info_cl).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.doctor_info_cl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.doctor_name_tv).text = orderDetailData.doctor_name
            // Joins position and office with one space only when both are present. For example,
            // "A" and "B" give "A B", while an office alone gives "B" with no leading space.
            var des = ""
            if (!orderDetailData.doctor_position.isNullOrEmpty())
                des += orderDetailData.doctor_position
            if (!orderDetailData.doctor_office.isNullOrEmpty()) {
                if (des.isNotEmpty())
                    des += " "
                des += orderDetailData.doctor_office
            }
            findViewById<TextView>(R.id.doctor_des_tv).text = des
            findViewById<TextView>(R.id.doctor_hospital_tv).text = orderDetailData.hospital_name
            // With no face URL a bundled default image is used; otherwise Glide loads the URL with
            // corners rounded by 8 pixels.
            if (orderDetailData.doctor_face_url.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.doctor_header_iv)
                    .setImageResource(R.mipmap.icon_default_doctor)
            } else {
                Glide.with(context)
                    .load(orderDetailData.doctor_face_url)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(8)))
                    .into(findViewById<ImageView>(R.id.doctor_header_iv))
            }
        }

        Glide.with(context)
            .load(orderDetailData.goods_thumbnail)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(8)))
            .into(findViewById<ImageView>(R.id.package_thumbnail_iv))
        findViewById<TextView>(R.id.package_name_tv).text = orderDetailData.goods_name
        findViewById<TextView>(R.id.package_provider_name_tv).text =
            orderDetailData.goods_provider
        findViewById<TextView>(R.id.price_tv).text = orderDetailData.price_str

        // Runs after requestData has stored the new order, so the adapter picks up the new
        // pgoods_list.
        adapter.notifyDataSetChanged()

        // The assistant section is hidden only when the phone, QR code and description are all
        // empty. Otherwise each of the three parts is shown or hidden on its own.
        if (orderDetailData.assistant_tel.isNullOrEmpty() && orderDetailData.assistant_qr_code.isNullOrEmpty() && orderDetailData.order_desc.isNullOrEmpty()) {
            //助理信息都为空，则隐藏助理信息模块
            findViewById<ConstraintLayout>(R.id.assistant_cl).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.assistant_cl).visibility = View.VISIBLE
            if (orderDetailData.order_desc.isNullOrEmpty()) {
                findViewById<TextView>(R.id.assistant_desc_tv).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.assistant_desc_tv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.assistant_desc_tv).text =
                    orderDetailData.order_desc
            }
            if (orderDetailData.assistant_qr_code.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.assistant_qr_iv).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.assistant_qr_iv).visibility = View.VISIBLE
                Glide.with(context)
                    .load(orderDetailData.assistant_qr_code)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(8)))
                    .into(findViewById<ImageView>(R.id.assistant_qr_iv))
            }

            if (orderDetailData.assistant_tel.isNullOrEmpty()) {
                findViewById<TextView>(R.id.assistant_tel_tv).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.assistant_tel_tv).visibility = View.VISIBLE
                // The label "联系电话：" is five characters long. So the first colour span covers 0 to
                // 5 (the label), the second covers the number from 5 to the end, and the clickable
                // span covers the whole text.
                val ssb1 = SpannableString("联系电话：${orderDetailData.assistant_tel}")
                ssb1.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Tapping asks for confirmation, then starts ACTION_DIAL with a tel: URI.
                        // That opens the dialer with the number filled in but does not place the
                        // call. If no activity can start, the exception is caught and a toast is
                        // shown.
                        AlertDialog.showDialog(
                            context,
                            "确定要拨打客服电话\n${orderDetailData.assistant_tel}吗？",
                            {
                                val intent = Intent(
                                    Intent.ACTION_DIAL,
                                    Uri.parse("tel:${orderDetailData.assistant_tel}")
                                )
                                try {
                                    context?.startActivity(intent)
                                } catch (e: Exception) {
                                    UiUtils.showToast(context, "无法拨打电话")
                                }
                                true
                            },
                            true
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Removes the underline that ClickableSpan draws by default, so only the
                        // colour spans style this text.
                        ds.isUnderlineText = false
                    }
                }, 0, ssb1.length, 0)
                ssb1.setSpan(ForegroundColorSpan(Color.parseColor("#626466")), 0, 5, 0)
                ssb1.setSpan(
                    ForegroundColorSpan(Color.parseColor("#3072F6")),
                    5,
                    ssb1.length,
                    0
                )

                // Without LinkMovementMethod, a TextView does not pass taps to its ClickableSpan.
                findViewById<TextView>(R.id.assistant_tel_tv).movementMethod =
                    LinkMovementMethod.getInstance()
                findViewById<TextView>(R.id.assistant_tel_tv).text = ssb1
            }
        }

        findViewById<TextView>(R.id.order_sn_tv).text = orderDetailData.order_sn
        // No locale or time zone is passed, so the pattern uses the device defaults.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        findViewById<TextView>(R.id.order_create_date_tv).text =
            format.format(orderDetailData.createdate)
        findViewById<TextView>(R.id.order_price_tv).text =
            (orderDetailData.price_str)
        // The prefix "遇到问题？ 联系客服 " is 11 characters long (five, a space, four, a space). The
        // clickable and colour spans starting at 11 therefore cover only the service number.
        val content = SpannableString("遇到问题？ 联系客服 ${orderDetailData.service_tel}")
        content.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AlertDialog.showDialog(
                    context,
                    "确定要拨打客服电话\n${orderDetailData.service_tel}吗？",
                    {
                        val intent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:${orderDetailData.service_tel}")
                        )
                        try {
                            context?.startActivity(intent)
                        } catch (e: Exception) {
                            UiUtils.showToast(context, "无法拨打电话")
                        }
                        true
                    },
                    true
                )
            }

            // This span only calls super, so unlike the assistant phone span it keeps the default
            // link underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
            }
        }, 11, content.length, 0)
        content.setSpan(
            ForegroundColorSpan(Color.parseColor("#3072F6")),
            11,
            content.length,
            0
        )
        findViewById<TextView>(R.id.contact_service_tv).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.contact_service_tv).text = content
    }


    private fun requestData() {
        // The response is stored in the field before loadData runs. The adapter reads that field,
        // so the order matters for the refresh at the end of loadData.
        Ant.fly(
            context, apiService.getPackageOrderDetail(orderId),
            object : Callback<PackageOrderDoctorListBean>() {
                override fun onSuccess(data: PackageOrderDoctorListBean) {
                    orderDetailData = data
                    loadData(data)
                }
            })
    }

    /**
     * Shows the text with an OK button labelled "知道了". The OK callback only returns true.
     */
    private fun showSingleTips(text: String) {
        AlertDialog.showDialog(this, text, { true }, false)
            ?.setOkLabel("知道了")
    }


    /**
     * 有进行中的问诊订单时的提示弹窗
     */
    private fun ShowOngoingTips(inquiryType: Int, inquiryOrderId: Int, isMessage: Boolean) {
        // Only InquiryType.VIDEO gets the video wording. Every other type, including an unset one,
        // gets the graphic wording.
        val text = if (inquiryType == InquiryType.VIDEO) {
            "您目前有一个正在进行中的视频问诊订单。"
        } else {
            "您目前有一个正在进行中的图文问诊订单。"
        }
        // OK opens the message screen when isMessage is true and the inquiry order detail
        // otherwise. The "关闭弹窗" button just closes the dialog.
        AlertDialog.showDialog(this, text, {
            if (isMessage) {
                InquiryMessageActivity.start(context, inquiryOrderId.toLong())
            } else {
                InquiryOrderDetailActivity.startActivity(this@SCSPackageDetailActivity, inquiryOrderId)
            }
            true
        }, true)
            ?.setOkLabel("去查看")
            ?.setCancelBtnLabel("关闭弹窗")
    }


    /**
     * 进入图文问诊
     */
    protected fun toGraphic(graphicServiceBean: PackageOrderDoctorServiceGoodsBean) {
        // The provider id on the order wins. On the picker path the order has no provider, so the
        // id falls back to the selected doctor's doctor_id, or to 0 if that is null too.
        val doctorId: Int = orderDetailData?.provider_id ?: doctorInfoBean.doctor_id?.toInt() ?: 0

        // Ongoing-order check. With an order status of 204 or more, a TO_BE_CHECKED inquiry opens
        // the order detail by order id, and TO_BE_SERVICED or PROCESSING opens the message screen.
        // Below 204, only a TO_BE_PAID order status stops here.
        if (doctorInfoBean.inquiry_order_status >= 204) {
            if (doctorInfoBean.inquiry_status == OrderStatus.TO_BE_CHECKED)
                return ShowOngoingTips(
                    doctorInfoBean.inquiry_type,
                    doctorInfoBean.inquiry_order_id,
                    false
                )
            if (doctorInfoBean.inquiry_status == OrderStatus.TO_BE_SERVICED || doctorInfoBean.inquiry_status == OrderStatus.PROCESSING)
                return ShowOngoingTips(doctorInfoBean.inquiry_type, doctorId, true)
        } else {
            if (doctorInfoBean.inquiry_order_status == OrderStatus.TO_BE_PAID) {
                return ShowOngoingTips(
                    doctorInfoBean.inquiry_type,
                    doctorInfoBean.inquiry_order_id,
                    false
                )
            }
        }

        // Repeats the in-service check outside the 204 branch. An active inquiry therefore blocks
        // entry whatever the order status.
        if (doctorInfoBean.inquiry_status == OrderStatus.TO_BE_SERVICED || doctorInfoBean.inquiry_status == OrderStatus.PROCESSING) {
            return ShowOngoingTips(doctorInfoBean.inquiry_type, doctorId, true)
        }

        // The remaining checks run in order: usable count, then whether the doctor has opened the
        // service, then whether a goods name exists. The first failure shows its dialog and
        // returns.
        if (graphicServiceBean.gusable_count == 0) {
            AlertDialog.showDialog(this, "已无可用剩余次数", { true }, true)
                ?.apply {
                    this.setOkLabel("好的")
                    this.showCancelButton(false)
                }
            return
        }

        if (doctorInfoBean.inquiry_open == 0) {
            showSingleTips("医生暂未开通此服务")
            return
        }

        if (doctorInfoBean.inquiry_goods_name.isNullOrEmpty()) {
            showSingleTips("医生暂未开通此服务")
            return
        }

        // When inquiry_allowed is false, the doctor's daily limit dialog is shown instead of
        // opening the protocol fragment.
        if (doctorInfoBean.inquiry_allowed) {

            // The discount price is used only when inquiry_display_discount is exactly 1. It is
            // stored per doctor under the key prefix plus the id; for example, doctor 42 gives
            // "INQUIRY_PRICE42".
            val realInquiryPrice =
                if (doctorInfoBean.inquiry_display_discount == 1) doctorInfoBean.inquiry_discount_price else doctorInfoBean.inquiry_price
            SpTools.saveProp("INQUIRY_PRICE$doctorId", realInquiryPrice)

            val map = HashMap<String, Any?>(2)
            map["EXTRA_DOCTOR_ID"] = doctorId
            map["FREE_CLINIC_INTRODUCE"] = doctorInfoBean.free_clinic_introduce
            // All holder fields and the goods_id preference are written before openFragmentOnLogin
            // is called. packageId links the inquiry to this package order, or is null if the
            // order has not loaded.
            CurrentDoctorInfoHolder.inquiryCheck = doctorInfoBean.inquiry_check
            CurrentDoctorInfoHolder.videoCheck = doctorInfoBean.video_check
            CurrentDoctorInfoHolder.doctorInfoBean = doctorInfoBean
            CurrentDoctorInfoHolder.inquiryType = InquiryType.GRAPHIC
            CurrentDoctorInfoHolder.goodsName = doctorInfoBean.inquiry_goods_name.toString()
            CurrentDoctorInfoHolder.packageId = orderDetailData?.id
            SpTools.saveProp("goods_id", doctorInfoBean.inquiry_goods_id)
            ComponentUtils.openFragmentOnLogin(
                context,
                map,
                InquiryProtocolFragment::class.java
            )
        } else {
            AlertDialog.showDialog(
                context,
                "医生今日问诊人数达上限，您可以咨询其他医生或改日再次咨询"
            )
        }
    }


    /**
     * 进入视频问诊
     */
    protected fun toVideo(videoServiceBean: PackageOrderDoctorServiceGoodsBean) {

        // Uses the same doctor id fallback and ongoing-order checks as toGraphic. Unlike
        // toGraphic, it has no second in-service check outside the 204 branch.
        val doctorId = orderDetailData?.provider_id ?: doctorInfoBean.doctor_id?.toInt() ?: 0
        if (doctorInfoBean.inquiry_order_status >= 204) {
            if (doctorInfoBean.inquiry_status == OrderStatus.TO_BE_CHECKED)
                return ShowOngoingTips(
                    doctorInfoBean.inquiry_type,
                    doctorInfoBean.inquiry_order_id,
                    false
                )
            if (doctorInfoBean.inquiry_status == OrderStatus.TO_BE_SERVICED || doctorInfoBean.inquiry_status == OrderStatus.PROCESSING)
                return ShowOngoingTips(doctorInfoBean.inquiry_type, doctorId, true)
        } else {
            if (doctorInfoBean.inquiry_order_status == OrderStatus.TO_BE_PAID) {
                return ShowOngoingTips(
                    doctorInfoBean.inquiry_type,
                    doctorInfoBean.inquiry_order_id,
                    false
                )
            }
        }

        // After the ongoing-order checks, the usable count, video_open and video_goods_name are
        // checked in that order, each stopping with a dialog.
        if (videoServiceBean.gusable_count == 0) {
            AlertDialog.showDialog(
                this, "已无可用剩余次数",
                { true }, true
            )
                ?.apply {
                    this.setOkLabel("好的")
                    this.showCancelButton(false)
                }
            return
        }

        if (doctorInfoBean.video_open == 0) {
            showSingleTips("医生暂未开通此服务")
            return
        }

        if (doctorInfoBean.video_goods_name.isNullOrEmpty()) {
            showSingleTips("医生暂未开通此服务")
            return
        }

        // The chosen price goes under the same "INQUIRY_PRICE" key prefix as the graphic flow. A
        // later graphic or video entry for the same doctor overwrites it.
        if (doctorInfoBean.video_allowed) {
            val realVideoPrice =
                if (doctorInfoBean.video_display_discount == 1) doctorInfoBean.video_discount_price else doctorInfoBean.video_price
            SpTools.saveProp("INQUIRY_PRICE$doctorId", realVideoPrice)

            val map = HashMap<String, Any?>(2)
            map["EXTRA_DOCTOR_ID"] = doctorId
            map["FREE_CLINIC_INTRODUCE"] = doctorInfoBean.free_clinic_introduce
            CurrentDoctorInfoHolder.inquiryCheck = doctorInfoBean.inquiry_check
            CurrentDoctorInfoHolder.videoCheck = doctorInfoBean.video_check
            CurrentDoctorInfoHolder.doctorInfoBean = doctorInfoBean
            // Differs from toGraphic only in the VIDEO type, the video goods name and id, and the
            // fragment class. Both check flags are still copied.
            CurrentDoctorInfoHolder.inquiryType = InquiryType.VIDEO
            CurrentDoctorInfoHolder.goodsName = doctorInfoBean.video_goods_name.toString()
            CurrentDoctorInfoHolder.packageId = orderDetailData?.id
            SpTools.saveProp("goods_id", doctorInfoBean.video_goods_id)
            ComponentUtils.openFragmentOnLogin(
                context,
                map,
                VideoInquiryProtocolFragment::class.java
            )
        } else {
            AlertDialog.showDialog(
                context,
                "医生今日问诊人数达上限，您可以咨询其他医生或改日再次咨询"
            )
        }
    }

    /**
     * 进入远程
     */
    protected fun toRemote(remoteServiceBean: PackageOrderDoctorServiceGoodsBean) {
        // The remote flow requires user_real_id to be non-zero. A zero value ends here with a card
        // dialog and returns, while a null user detail skips this check entirely.
        val user = UserUtils.getUserDetail()
        if (user != null && user.user_real_id == 0) {
            // Card status 101 offers to open the "/submitSuccess" card page. Any other status
            // offers "/applyOrRelation" with card status 103. Both build the URL from the stored
            // authorization and user id, log the parameters as a warning event, and open
            // WebActivity.
            if (101 == user.applyed_card_status) {
                AlertDialog.showDialog(context, "您申请的术后识别卡正在审核中。")
                    ?.apply {
                        setOnOkShowCancelListener {

                            val card_status = 101
                            val pageUrl = AppliedCardUtils.getAppliedCardUrlString(
                                "/submitSuccess",
                                SpTools.getString("KEY_AUTHORIZATION"),
                                SpTools.getString("KEY_USER_ID"),
                                card_status
                            )
                            val params = ParamMap()
                                .addParam("patient_id", SpTools.getString("KEY_USER_ID"))
                                .addParam("card_status", card_status)
                                .addParam("url_path", "/submitSuccess")
                                .addParam("title", title)
                            LogStorePrinter.getInstance()
                                .putEvent(
                                    "识别卡：" + JsonTools.toString(params),
                                    LogConst.warning,
                                    "ApplyCard"
                                )
                            WebActivity.start(context, pageUrl, "我的术后识别卡", 105)
                            true
                        }
                        showCancelButton(true)
                        setOkLabel("去查看")
                        setCancelBtnLabel("暂不")
                    }
            } else {
                AlertDialog.showDialog(
                    this,
                    "此功能仅适用于植入起搏器患者，使用需先申请术后电子识别卡",
                    {
                        val card_status = 103
                        val pageUrl = AppliedCardUtils.getAppliedCardUrlString(
                            "/applyOrRelation",
                            SpTools.getString("KEY_AUTHORIZATION"),
                            SpTools.getString("KEY_USER_ID"),
                            card_status
                        )
                        val params = ParamMap()
                            .addParam("patient_id", SpTools.getString("KEY_USER_ID"))
                            .addParam("card_status", card_status)
                            .addParam("url_path", pageUrl)
                            .addParam("title", title)
                        LogStorePrinter.getInstance()
                            .putEvent("识别卡：" + JsonTools.toString(params), LogConst.warning, "ApplyCard")
                        WebActivity.start(this.context, pageUrl, "我的术后识别卡", 105)
                        true
                    },
                    true,
                )
                    ?.apply {
                        setOkLabel("去申请")
                        setCancelBtnLabel("暂不")
                    }
            }
            return
        }
        // An appointment_relation of 0 stops the flow with a single "知道了" button dialog.
        if (doctorInfoBean.appointment_relation == 0) {
            AlertDialog.showDialog(
                context, "该医生无权为您进行远程程控，请联系医助授权。"
            )?.apply {
                showCancelButton(false)
                setOkLabel("知道了")
            }
            return
        }
        // An unpaid appointment order, or an appointment that is TO_BE_CONFIRMED, TO_PROGRAM or
        // TO_PROGRAM_START, goes through toRemoteDetail, which looks for existing appointments
        // first. All other states go straight to toRemoteProtocolFragment.
        if (doctorInfoBean.appointment_order_status == AppointmentOrderStatus.TO_BE_PAID) {
            toRemoteDetail(doctorInfoBean, remoteServiceBean)
            return
        }
        if (doctorInfoBean.appointment_status == AppointmentOrderStatus.TO_BE_CONFIRMED || doctorInfoBean.appointment_status == AppointmentOrderStatus.TO_PROGRAM || doctorInfoBean.appointment_status == AppointmentOrderStatus.TO_PROGRAM_START) {
            toRemoteDetail(doctorInfoBean, remoteServiceBean)
            return
        }

        toRemoteProtocolFragment(remoteServiceBean)
    }

    private fun toRemoteDetail(
        doctorInfoBean: DoctorInfoBean,
        remoteServiceBean: PackageOrderDoctorServiceGoodsBean
    ) {

        // Same doctor id fallback as toGraphic: the order's provider first, then the bean's
        // doctor_id, then 0.
        val doctorId = orderDetailData?.provider_id ?: doctorInfoBean.doctor_id?.toInt() ?: 0
        ant.run(
            apiService.getAppointmentList(
                mapOf(
                    "patient_id" to userId,
                    "doctor_id" to doctorId
                )
            ),
            object : Callback<List<DirectRemoteBean>?>() {
                // A null or empty appointment list goes straight to booking. Otherwise the user
                // chooses between viewing existing orders and continuing.
                override fun onSuccess(data: List<DirectRemoteBean>?) {
                    if (data.isNullOrEmpty()) {
                        toRemoteProtocolFragment(remoteServiceBean)
                    } else {
                        // OK opens the order list on tab 0, filtered to all statuses and order
                        // type 503, through openActivityOnLogin. The cancel button is labelled
                        // "继续预约" and calls toRemoteProtocolFragment, so pressing it continues
                        // booking.
                        CancelAlertDialog.showDialog( context, "您目前有该医生的远程程控订单，是否继续预约？",
                            {
                                val intent1 = Intent(
                                    context,
                                    OrderListActivity::class.java
                                )
                                intent1.putExtra("com.torvitor.gardaza2.TAB_INDEX", 0)
                                    .putExtra("com.torvitor.gardaza2.ORDER_STATUS", OrderStatusEnum.ALL.code)
                                intent1.putExtra("com.torvitor.gardaza2.ORDER_TYPES", 503)
                                ComponentUtils.openActivityOnLogin(
                                    context,
                                    intent1
                                )
                                true
                            })?.setOkLabel("跳转查看")
                            ?.apply {
                                setOnCancelListener {
                                    toRemoteProtocolFragment(remoteServiceBean)
                                }
                                setOnDismissListener {
                                }
                                // "继续预约" is four characters long, so the span from 0 to 4 colours
                                // the whole label.
                                val cancelBtnLabel = SpannableString("继续预约")
                                cancelBtnLabel.setSpan(
                                    ForegroundColorSpan(Color.parseColor("#FF4E3A")),
                                    0,
                                    4,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                setCancelBtnLabel(cancelBtnLabel)
                                showCancelButton(true)
                            }
                    }
                }
            }
        )
    }

    /**
     * Last checks before booking, in order: usable count, remotectrl_open, goods name,
     * appointment_arrange, then available_count. Each failure shows its dialog and returns.
     */
    private fun toRemoteProtocolFragment(remoteServiceBean: PackageOrderDoctorServiceGoodsBean) {

        if (remoteServiceBean.gusable_count == 0) {
            AlertDialog.showDialog(this, "已无可用剩余次数", { true }, true)
                ?.apply {
                    this.setOkLabel("好的")
                    this.showCancelButton(false)
                }
            return
        }

        if (doctorInfoBean.remotectrl_open == 0) {
            showSingleTips("医生暂未开通此服务")
            return
        }

        if (doctorInfoBean.remotectrl_goods_name.isNullOrEmpty()) {
            showSingleTips("医生暂未开通此服务")
            return
        }

        if (!doctorInfoBean.appointment_arrange) {
            AlertDialog.showDialog(context, "该医生无号。")
                ?.setOkLabel("知道了")
                ?.showCancelButton(false)
            return
        }

        if (doctorInfoBean.available_count == 0) {
            AlertDialog.showDialog(context, "该医生已约满。")
                ?.setOkLabel("知道了")
                ?.showCancelButton(false)
            return
        }

        // Nullable doctor strings are replaced with "" so RemoteReserveDoctorBean always receives
        // non-null text.
        val doctorId = orderDetailData?.provider_id ?: doctorInfoBean.doctor_id?.toInt() ?: 0
        val doctorRealId = doctorInfoBean.pinsmed_id
        val officeName: String =
            if (doctorInfoBean.office.isNullOrEmpty()) "" else doctorInfoBean.office
        val faceUrl: String =
            if (doctorInfoBean.face_url.isNullOrEmpty()) "" else doctorInfoBean.face_url
        val positionName: String =
            if (doctorInfoBean.position.isNullOrEmpty()) "" else doctorInfoBean.position
        val assistantFaceUrl: String =
            if (doctorInfoBean.assistant_face_url.isNullOrEmpty()) "" else doctorInfoBean.assistant_face_url
        val assistantName: String =
            if (doctorInfoBean.assistant_name.isNullOrEmpty()) "" else doctorInfoBean.assistant_name
        val hospitalName: String =
            if (doctorInfoBean.hospital_name.isNullOrEmpty()) "" else doctorInfoBean.hospital_name
        // The holder fields and CurrentDoctorRemoteInfo.reserveDoctorBean are all assigned before
        // toSCSServeRemote is called.
        CurrentDoctorInfoHolder.eventType = AppointEventType.NORMAL
        CurrentDoctorInfoHolder.doctorInfoBean = doctorInfoBean
        CurrentDoctorInfoHolder.packageId = orderDetailData?.id
        // Arguments are positional in constructor order, and only doctor_real_id is named. The
        // goods id, name and price fields come from the doctor's remotectrl values.
        val bean = RemoteReserveDoctorBean(
            doctorId,
            faceUrl,
            officeName,
            positionName,
            doctorInfoBean.name,
            doctorInfoBean.available_count,
            hospitalName,
            doctorInfoBean.remotectrl_goods_id,
            doctorInfoBean.remotectrl_goods_name.toString(),
            "",
            doctorInfoBean.remotectrl_price,
            doctorInfoBean.remotectrl_discount_price,
            doctorInfoBean.remotectrl_display_discount,
            503,
            null,
            0,
            "",
            "",
            assistantName,
            assistantFaceUrl,
            doctor_real_id = doctorRealId
        )

        CurrentDoctorRemoteInfo.reserveDoctorBean = bean
        RemoteModuleUtils.toSCSServeRemote(context)
    }


    /***
     * 弹出医生列表以选择医生
     */
    private fun toReserve(remoteServiceBean: PackageOrderDoctorServiceGoodsBean) {
        // Only goods types 101 to 103 open the picker; any other type returns without feedback.
        // Type 101 reaches the else branch and gets the inquiry type.
        val serviceType = remoteServiceBean.gtype
        if (serviceType in 101..103) {
            val doctorType: RemoteShowDoctorType = when (serviceType) {
                102 -> {
                    PACKAGE_SUBSCRIBE_VIDEO_TYPE
                }
                103 -> {
                    PACKAGE_SUBSCRIBE_REMOTE_TYPE
                }
                else -> {
                    PACKAGE_SUBSCRIBE_INQYIRY_TYPE
                }
            }
            val userDetail = UserUtils.getUserDetail()
            // The popup gets the user id, the real user id, the picker type and a selection
            // callback. The remaining false flag is passed as it stands.
            mRemotePop = SCSPackageDoctorListPopupWindow(
                context, userId, userDetail!!.user_real_id, doctorType,
                false,
                object : OnDoctorSelectedListener {
                    override fun onDoctorSelected(
                        appointmentDoctorInfo: RemoteReserveDoctorBean?,
                        inquiryDoctorInfo: MyDoctorListBean?,
                        type: RemoteShowDoctorType?
                    ) {
                        // For the remote type the id comes from appointmentDoctorInfo; for the
                        // others it comes from inquiryDoctorInfo. A missing id becomes 0, and the
                        // selection is then ignored.
                        val doctorId: Int = if (type == PACKAGE_SUBSCRIBE_REMOTE_TYPE) {
                            appointmentDoctorInfo?.doctor_id ?: 0
                        } else {
                            inquiryDoctorInfo?.doctor_id ?: 0
                        }

                        if (doctorId > 0) {
                            // The fetched bean replaces doctorInfoBean before dispatch. Because
                            // this order has no provider, the called flow takes the doctor id from
                            // this bean.
                            ant.run(
                                apiService.getDoctorInfo(
                                    ParamMap()
                                        .addParam("doctor_id", doctorId)
                                        .addParam("patient_id", userId)
                                ), object : Callback<DoctorInfoBean>() {
                                    override fun onSuccess(data: DoctorInfoBean) {
                                        doctorInfoBean = data
                                        when (serviceType) {
                                            101 -> {
                                                toGraphic(remoteServiceBean)
                                            }
                                            102 -> {
                                                toVideo(remoteServiceBean)
                                            }
                                            103 -> {
                                                toRemote(remoteServiceBean)
                                            }
                                        }
                                    }
                                }
                            )
                        }
                    }
                })
            // Shows the picker at the bottom of the screen, anchored to mContentView. mStatusBg is
            // made visible while the popup is open and hidden again by the dismiss listener.
            mRemotePop.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0)
            findViewById<View>(R.id.mStatusBg).visibility = View.VISIBLE
            mRemotePop.setOnDismissListener {
                findViewById<View>(R.id.mStatusBg).visibility = View.GONE
            }
        }
    }


}
