/*
 * Shows one doctor's profile and three paid services (graphic inquiry, video inquiry, remote
 * programming), lets the patient follow or unfollow the doctor, and sends a tap on each service to
 * the right next screen. The doctor id comes from an intent extra, a deep-link query or the
 * injected bundle. Each onResume then requests doctor info, patient detail and the doctor team,
 * and each response redraws its own part of the screen. doctorInfoBean is lateinit and set only by
 * the doctor-info response, so the follow and service handlers first check it and show a network
 * toast until it arrives. Service taps look at existing order state, then fill
 * CurrentDoctorInfoHolder and saved preferences before opening a protocol screen.
 */
package com.torvitor.gardaza.component.myDoctor

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.jaeger.library.StatusBarUtil
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.common.view.CancelAlertDialog
import com.torvitor.common.view.guide.Controller
import com.torvitor.common.view.guide.NewbieGuide
import com.torvitor.common.view.guide.listener.OnGuideChangedListener
import com.torvitor.common.view.guide.model.GuidePage
import com.torvitor.common.view.guide.model.RelativeGuide
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo
import com.torvitor.pinscomponentremoteprogram.section.data.clearAllCacheData
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.pinscomponentremoteprogram.section.data.DoctorInfoBean
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteProtocolActivity
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.AppointEventType
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.WebActivity
import com.torvitor.gardaza.component.home.business.RemoteKeyInfo
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity
import com.torvitor.gardaza.component.inquiry.model.DoctorGoodsInfoBean
import com.torvitor.gardaza.component.inquiry.order.InquiryOrderDetailActivity
import com.torvitor.gardaza.component.inquiry.order.InquiryType
import com.torvitor.gardaza.component.inquiry.order.OrderStatus
import com.torvitor.gardaza.component.inquiry.submit.InquiryProtocolFragment
import com.torvitor.gardaza.component.myDoctor.business.DoctorGroupBean
import com.torvitor.gardaza.component.person.order.OrderListActivity
import com.torvitor.gardaza.component.person.order.business.OrderStatusEnum
import com.torvitor.gardaza.component.remoteProgram.business.AppointmentOrderStatus
import com.torvitor.gardaza.component.remoteProgram.submit.RemoteProtocolFragment
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.component.videoInquiry.submit.VideoInquiryProtocolFragment
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.AppliedCardUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.dpToPx
import com.torvitor.gardaza.utils.toast
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.recycleView.ViewHolder
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools
import kotlinx.android.synthetic.main.activity_doctor_info_new.*

class DoctorInfoNewActivity : BaseActivity() {

    lateinit var reserveDoctorBean: RemoteReserveDoctorBean

    // Filled by the ARouter injector in onCreate from a parcelable extra; @JvmField makes it a
    // plain public field. initView reads it only when no doctor id came from the intent.
    @JvmField
    var bundle: Bundle? = null

    // Zero means no doctor is known yet. It is sent as doctor_id in every request and is part of
    // the saved price key, so it must be resolved before onResume fires the first requests.
    var doctorId = 0

    // Every handler that reads doctorInfoBean calls this first, because reading a lateinit
    // property before the doctor-info response arrives throws.
    fun isdoctorInfoBeanInitiazled(): Boolean = ::doctorInfoBean.isInitialized

    lateinit var doctorInfoBean: DoctorInfoBean
    // Kept in step with showFocus: every place that shows the follow state also sets this flag.
    var focus = false
    // Set only by loadData; UserUtils also keeps a copy, and remoteClick reads that copy.
    var patientDetail: PatientDetail? = null

    // Price picked at the last graphic tap: the discount price when inquiry_display_discount is 1,
    // otherwise the list price.
    var priceDisplay = 0
    var videoDisplay = 0

    // The status-bar call runs before super.onCreate. ARouter injection runs before initView so
    // that bundle is already filled when initView falls back to it.
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparentForImageView(this, null)
        super.onCreate(savedInstanceState)

        ARouter.getInstance().inject(this)
        initView()
    }

    private fun initView() {
        // The toolbar is hidden and mBackImg acts as the back button instead.
        mBackImg.setOnClickListener { onBackPressed() }
        hideToolbar()

        // Id sources in order: the extra, then a deep-link doctor_id (which overrides the extra),
        // then the bundle, which is used only if the id is still 0.
        doctorId = intent.getIntExtra(EXTRA_DOCTOR_ID, 0)
        dispatchIntent(intent)
        // An explicit guide_type extra replaces any guideType that dispatchIntent took from the
        // link; if the extra is absent, the link value stays.
        if (intent.getStringExtra(EXTRA_GUIDE_TYPE) != null) {
            guideType = intent.getStringExtra(EXTRA_GUIDE_TYPE) ?: ""
        }
        // Example: a link with doctor_id=12 sets the id to 12 above, so the bundle is ignored;
        // with no extra and no link, the bundle id is used, or 0 if there is no bundle.
        if (doctorId == 0) {
            doctorId = bundle?.getInt(remote_doctor_id, 0) ?: 0
        }
        // The adapter is attached once and then reused; loadGroupData only swaps the list it reads
        // from.
        mGroupRv.layoutManager = LinearLayoutManager(context)
        mGroupRv.adapter = mGroupAdapter

        initListener()
    }

    companion object {
        /**
         * Key for the Int doctor id in launch intents, read by initView and onNewIntent.
         */
        const val EXTRA_DOCTOR_ID = "doctorId"
        /**
         * Key for the doctor id in the injected bundle and in the argument map given to the
         * inquiry protocol screens.
         */
        const val remote_doctor_id = "EXTRA_DOCTOR_ID"

        /**
         * 交互来源
         */
        const val EXTRA_GUIDE_TYPE = "guide_type"

        /**
         * Sets only the doctor id extra, so a page opened this way (for example from a team row)
         * has an empty guideType and shows no guide.
         */
        @JvmStatic
        fun startActivity(context: Context, doctorId: Int) {
            val intent = Intent(context, DoctorInfoNewActivity::class.java)
            intent.putExtra(EXTRA_DOCTOR_ID, doctorId)
            context.startActivity(intent)
        }
    }

    // A non-empty value turns on the guide overlay. It comes from the guide_type extra or the
    // from_share_schedule_type link parameter.
    var guideType = ""
    // One-shot flag: initGuideView clears it, so later focus changes never show the guide again in
    // this instance.
    var guideShow = true
    // The guide needs the window to have focus and the doctor data to be loaded. The 200 ms delay
    // gives the getDoctorInfo response a chance to arrive; if it still has not, the guide is
    // skipped and mGuideImg is hidden.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && guideShow && guideType.isNotEmpty()) {
            mHandler.postDelayed({
                if (isdoctorInfoBeanInitiazled()) {
                    initGuideView()
                } else {
                    mGuideImg.visibility = View.GONE
                }
            }, 200L)
        } else {
            // Any focus change that cannot show the guide (focus lost, guide already shown, no
            // guideType) hides mGuideImg.
            mGuideImg.visibility = View.GONE
        }
    }

    // Builds one guide page that highlights mGuideImg and mCenter. While the guide is showing,
    // mGuideImg is made visible on a dark translucent background, and it is hidden again when the
    // guide is removed.
    private fun initGuideView() {
        NewbieGuide.with(context).setLabel("guide")
            .alwaysShow(true)
            .setShowCounts(1)
            .setOnGuideChangedListener(object : OnGuideChangedListener {
                override fun onShowed(controller: Controller?) {
                    mGuideImg.setBackgroundColor(Color.parseColor("#99000000"))
                    mGuideImg.visibility = View.VISIBLE
                }

                override fun onRemoved(controller: Controller?) {
                    mGuideImg.visibility = View.GONE
                }
            })
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLight(mGuideImg)
                    .setLayoutRes(R.layout.layout_guide_window, R.id.mConfirm)
                    .setEverywhereCancelable(false)
                    .addHighLight(
                        mCenter, RelativeGuide(
                            R.layout.layout_guide_remote,
                            Gravity.TOP, 40.dpToPx()
                        )
                    )
                    .setBackgroundColor(Color.parseColor("#99000000"))
            )
            .show()
        // Cleared right after show() is requested, so returning to focus never calls this a second
        // time.
        guideShow = false
    }

    // No data reload happens here; the onResume that follows onNewIntent requests data again with
    // the new id.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        dispatchIntent(intent)
        intent?.apply {
            // An extra only replaces the current id when it is positive, so an intent without the
            // extra keeps the id already shown.
            if (getIntExtra(EXTRA_DOCTOR_ID, 0) > 0) doctorId = getIntExtra(EXTRA_DOCTOR_ID, 0)
            if (getStringExtra(EXTRA_GUIDE_TYPE) != null) {
                guideType = getStringExtra(EXTRA_GUIDE_TYPE) ?: ""
            }
            // dispatchIntent also runs after the extra is read, so a deep-link doctor_id wins over
            // the extra.
            dispatchIntent(this)
        }
    }

    // Does nothing when the intent has no data URI. When doctor_id is present it is parsed with
    // toInt, which throws on a non-numeric value. guideType is then set from the link, so a link
    // without from_share_schedule_type clears it to empty.
    private fun dispatchIntent(intent: Intent?) {
        val data = intent?.data ?: return
        intent.data?.getQueryParameter("doctor_id")?.let { id ->
            doctorId = id.toInt()
            //此参数用于判断进入详情页的类型
            guideType = data.getQueryParameter("from_share_schedule_type") ?: ""
        }
    }

    // One-button notice whose OK callback only returns true. It is used when a service is not
    // opened for this doctor and when no slots are available.
    private fun showSingleTips(tips: String) {
        AlertDialog.showDialog(this, tips, {
            true
        }, false).setOkLabel("知道了")
    }

    // The id argument means different things depending on toMessage. When toMessage is true it is
    // treated as a doctor id and the chat screen opens. When false it is treated as an order id
    // and the order detail opens. The message text is chosen by type: VIDEO gets the video text,
    // and every other type gets the graphic text.
    private fun ShowOngoingTips(type: Int, doctorId: Int, toMessage: Boolean) {
        val tips = when (type) {
            InquiryType.VIDEO -> {
                "您目前有一个正在进行中的视频问诊订单。 "
            }

            else -> {
                "您目前有一个正在进行中的图文问诊订单。"
            }
        }

        AlertDialog.showDialog(this, tips, {
            if (toMessage) {
                InquiryMessageActivity.start(context, doctorId.toLong())
            } else {
                InquiryOrderDetailActivity.startActivity(this, doctorId)
            }
            true
        }, true).also {
            it.setOkLabel("去查看")
            it.setCancelBtnLabel("知道了")
        }
    }


    // Wires the follow buttons and the three service rows. All the handlers here check that the
    // doctor data is loaded before using it.
    private fun initListener() {
        // Unfollowing asks for confirmation first. removeDoctor changes the buttons only after the
        // server call succeeds.
        mFocusRv.setOnClickListener {
            if (!isdoctorInfoBeanInitiazled()) {
                toast(this, "网络异常,请稍后再试")
                return@setOnClickListener
            }

            AlertDialog.showDialog(this, "是否取消关注该医生", {
                removeDoctor(doctorId)
                true
            }, true).also {
                it.setOkLabel("是")
                it.setCancelBtnLabel("否")
            }
        }
        // Following needs no confirmation. collectDoctor updates the buttons on success.
        mNoFocusRv.setOnClickListener {
            if (!isdoctorInfoBeanInitiazled()) {
                toast(this, "网络异常,请稍后再试")
                return@setOnClickListener
            }

            collectDoctor(doctorId)
        }
        // Graphic inquiry tap. Shared caches are cleared first. Then the steps are: is the service
        // open, is there an existing order (paid or unpaid), and only then is a new order started.
        mGraphicLl.setOnClickListener {
            clearAllCacheData()
            if (!isdoctorInfoBeanInitiazled()) {
                toast(this, "网络异常,请稍后再试")
                return@setOnClickListener
            }

            if (doctorInfoBean.inquiry_open == 0) {
                showSingleTips("医生暂未开通此服务")
                return@setOnClickListener
            }

            // inquiry_order_status and inquiry_status describe the patient's current order with
            // this doctor, whichever type it is. Below the threshold, only an unpaid order stops
            // the tap. Example: an unpaid graphic order opens its detail page, while an unpaid
            // video order shows the video tip that points to that order.
            if (doctorInfoBean.inquiry_order_status < 204) {
                if (doctorInfoBean.inquiry_order_status == OrderStatus.TO_BE_PAID) {
                    if (doctorInfoBean.inquiry_type == InquiryType.GRAPHIC) {
                        InquiryOrderDetailActivity.startActivity(
                            this,
                            doctorInfoBean.inquiry_order_id
                        )
                    } else {
                        ShowOngoingTips(
                            doctorInfoBean.inquiry_type,
                            doctorInfoBean.inquiry_order_id,
                            false
                        )
                    }
                    return@setOnClickListener
                }
            } else {
                // At or above the threshold, inquiry_status is checked. An order awaiting review
                // leads to its detail page or a tip, and an order that is waiting or in progress
                // leads to the chat or a tip. Any other status falls through and a new order is
                // started.
                if (doctorInfoBean.inquiry_status == OrderStatus.TO_BE_CHECKED) {
                    if (doctorInfoBean.inquiry_type == InquiryType.GRAPHIC) {
                        InquiryOrderDetailActivity.startActivity(
                            this,
                            doctorInfoBean.inquiry_order_id
                        )
                    } else {
                        ShowOngoingTips(
                            doctorInfoBean.inquiry_type,
                            doctorInfoBean.inquiry_order_id,
                            false
                        )
                    }

                    return@setOnClickListener
                } else if (doctorInfoBean.inquiry_status == OrderStatus.TO_BE_SERVICED || doctorInfoBean.inquiry_status == OrderStatus.PROCESSING) {
                    if (doctorInfoBean.inquiry_type == InquiryType.GRAPHIC) {
                        InquiryMessageActivity.start(context, doctorId.toLong())
                    } else {
                        ShowOngoingTips(doctorInfoBean.inquiry_type, doctorId, true)
                    }

                    return@setOnClickListener
                }
            }

            // inquiry_allowed false means today's patient limit is reached, and only a notice is
            // shown.
            if (doctorInfoBean.inquiry_allowed) {
                // Example: display flag 1, discount price 30 and list price 50 give 30, saved
                // under INQUIRY_PRICE12 when doctorId is 12. The video tap writes the same key, so
                // the last tapped service wins.
                priceDisplay = if (doctorInfoBean.inquiry_display_discount == 1) {
                    doctorInfoBean.inquiry_discount_price
                } else {
                    doctorInfoBean.inquiry_price
                }
                SpTools.saveProp("INQUIRY_PRICE${doctorId}", priceDisplay)


                // Arguments for the protocol screen: the doctor id under remote_doctor_id plus the
                // free-clinic introduction.
                val map = HashMap<String, Any>(2)
                map[remote_doctor_id] = doctorId
                map["FREE_CLINIC_INTRODUCE"] = doctorInfoBean.free_clinic_introduce
                // Process-wide holder that is filled before the next screen opens. The this@
                // labels are needed because inside apply the bare name doctorInfoBean refers to
                // the holder's own property.
                CurrentDoctorInfoHolder.apply {
                    inquiryCheck = this@DoctorInfoNewActivity.doctorInfoBean.inquiry_check
                    videoCheck = this@DoctorInfoNewActivity.doctorInfoBean.video_check
                    this.doctorInfoBean = this@DoctorInfoNewActivity.doctorInfoBean
                    inquiryType = InquiryType.GRAPHIC
                    goodsName = this@DoctorInfoNewActivity.doctorInfoBean.inquiry_goods_name.toString()
                }
                // The goods id is saved under a single shared key, and the video tap overwrites it
                // with the video goods id.
                SpTools.saveProp("goods_id", doctorInfoBean.inquiry_goods_id)
                ComponentUtils.openFragmentOnLogin(
                    context, map,
                    InquiryProtocolFragment::class.java
                )
            } else {
                AlertDialog.showDialog(
                    context,
                    "医生今日问诊人数达上限，您可以咨询其他医生或改日再次咨询"
                )
            }
        }
        // Same flow as the graphic tap, but gated by video_open and video_allowed, and with VIDEO
        // as the type it matches against. Existing orders are still read from the shared
        // inquiry_order_status and inquiry_status fields.
        mVideoLl.setOnClickListener {
            clearAllCacheData()
            if (!isdoctorInfoBeanInitiazled()) {
                toast(this, "网络异常,请稍后再试")
                return@setOnClickListener
            }

            if (doctorInfoBean.video_open == 0) {
                showSingleTips("医生暂未开通此服务")
                return@setOnClickListener
            }

            // Mirrors the graphic threshold logic: only an unpaid video order opens its own detail
            // page; an unpaid order of another type shows the tip.
            if (doctorInfoBean.inquiry_order_status < 204) {
                if (doctorInfoBean.inquiry_order_status == OrderStatus.TO_BE_PAID) {
                    if (doctorInfoBean.inquiry_type == InquiryType.VIDEO) {
                        InquiryOrderDetailActivity.startActivity(
                            this,
                            doctorInfoBean.inquiry_order_id
                        )
                    } else {
                        ShowOngoingTips(
                            doctorInfoBean.inquiry_type,
                            doctorInfoBean.inquiry_order_id,
                            false
                        )
                    }
                    return@setOnClickListener
                }
            } else {
                if (doctorInfoBean.inquiry_status == OrderStatus.TO_BE_CHECKED) {
                    if (doctorInfoBean.inquiry_type == InquiryType.VIDEO) {
                        InquiryOrderDetailActivity.startActivity(
                            this,
                            doctorInfoBean.inquiry_order_id
                        )
                    } else {
                        ShowOngoingTips(
                            doctorInfoBean.inquiry_type,
                            doctorInfoBean.inquiry_order_id,
                            false
                        )
                    }
                    return@setOnClickListener
                } else if (doctorInfoBean.inquiry_status == OrderStatus.TO_BE_SERVICED
                    || doctorInfoBean.inquiry_status == OrderStatus.PROCESSING
                ) {
                    // A video order being served opens the chat; an order of another type shows
                    // the tip that leads to the chat.
                    if (doctorInfoBean.inquiry_type == InquiryType.VIDEO) {
                        InquiryMessageActivity.start(context, doctorId.toLong())
                    } else {
                        ShowOngoingTips(doctorInfoBean.inquiry_type, doctorId, true)
                    }

                    return@setOnClickListener
                }
            }

            // Example: display flag 0 and video_price 80 give 80, which overwrites any graphic
            // price saved earlier under the same key.
            if (doctorInfoBean.video_allowed) {
                videoDisplay = if (doctorInfoBean.video_display_discount == 1) {
                    doctorInfoBean.video_discount_price
                } else {
                    doctorInfoBean.video_price
                }
                SpTools.saveProp("INQUIRY_PRICE${doctorId}", videoDisplay)


                // Same argument keys as the graphic tap, so the video protocol screen receives the
                // id the same way.
                val map = HashMap<String, Any>(2)
                map[remote_doctor_id] = doctorId
                map["FREE_CLINIC_INTRODUCE"] = doctorInfoBean.free_clinic_introduce
                CurrentDoctorInfoHolder.apply {
                    inquiryCheck = this@DoctorInfoNewActivity.doctorInfoBean.inquiry_check
                    videoCheck = this@DoctorInfoNewActivity.doctorInfoBean.video_check
                    this.doctorInfoBean = this@DoctorInfoNewActivity.doctorInfoBean
                    inquiryType = InquiryType.VIDEO
                    goodsName = this@DoctorInfoNewActivity.doctorInfoBean.video_goods_name.toString()
                }

                // Replaces the goods_id saved by a previous graphic tap.
                SpTools.saveProp("goods_id", doctorInfoBean.video_goods_id)
                ComponentUtils.openFragmentOnLogin(
                    context, map,
                    VideoInquiryProtocolFragment::class.java
                )
            } else {
                AlertDialog.showDialog(
                    context,
                    "医生今日问诊人数达上限，您可以咨询其他医生或改日再次咨询"
                )
            }
        }

        // The remote row and the guide highlight both run remoteClick, so a tap on the guide
        // behaves like a tap on the row.
        mRemoteLl.setOnClickListener { remoteClick() }

        mGuideImg.setOnClickListener { remoteClick() }
    }

    // Remote-programming tap. The checks run in order: data loaded, identity card bound, service
    // open, hospital relation, existing appointment, slots arranged, slots left. Example: bound
    // card, service open, relation present, no pending order, arranged and available_count 3 leads
    // straight to toRemoteProtocolFragment.
    private fun remoteClick() {
        clearAllCacheData()
        if (!isdoctorInfoBeanInitiazled()) {
            toast(this, "网络异常,请稍后再试")
            return
        }

        // The card check reads the copy cached by loadData. If there is no cached detail, the
        // check is skipped and the service checks below run directly.
        UserUtils.getUserDetail()?.apply {
            // When user_real_id is 0, this method only ever shows a dialog and then returns below;
            // it never reaches the service checks.
            if (user_real_id == 0) {//未绑定实名信息
                //审核中
                if (101 == applyed_card_status) {
                    // Status 101 means the card application is being reviewed. The OK button logs
                    // the action and opens the card status web page.
                    AlertDialog.showDialog(
                        this@DoctorInfoNewActivity.context,
                        "您申请的术后识别卡正在审核中。"
                    ).also { dialog ->
                        dialog.setOnOkShowCancelListener {
                            val url = AppliedCardUtils.getAppliedCardUrlString(
                                "/submitSuccess",
                                SpTools.getString("KEY_AUTHORIZATION"),
                                SpTools.getString("KEY_USER_ID"),
                                101
                            )
                            val map = ParamMap().addParam("patient_id", SpTools.getString("KEY_USER_ID"))
                                .addParam("card_status", 101).addParam("url_path", "/submitSuccess")
                                .addParam("title", this@DoctorInfoNewActivity.title)
                            // Logs the card page parameters at warning level under the ApplyCard
                            // tag before the web page opens.
                            LogStorePrinter.getInstance()
                                .putEvent("识别卡：" + JsonTools.toString(map), LogConst.warning, "ApplyCard")
                            WebActivity.start(
                                this@DoctorInfoNewActivity.context,
                                url,
                                "我的术后识别卡",
                                105
                            )
                            true
                        }
                        dialog.showCancelButton(true)
                        dialog.setOkLabel("去查看")
                        dialog.setCancelBtnLabel("暂不")
                    }
                } else {
                    // For any other status, this prompt to apply for a card opens the application
                    // web page from OK, and logs it the same way.
                    AlertDialog.showDialog(
                        this@DoctorInfoNewActivity,
                        "此功能仅适用于植入起搏器患者，使用需先申请术后电子识别卡",
                        {
                            val url = AppliedCardUtils.getAppliedCardUrlString(
                                "/applyOrRelation",
                                SpTools.getString("KEY_AUTHORIZATION"),
                                SpTools.getString("KEY_USER_ID"),
                                103
                            )
                            val map = ParamMap().addParam("patient_id", SpTools.getString("KEY_USER_ID"))
                                .addParam("card_status", 103).addParam("url_path", url)
                                .addParam("title", this@DoctorInfoNewActivity.title)
                            LogStorePrinter.getInstance()
                                .putEvent("识别卡：" + JsonTools.toString(map), LogConst.warning, "ApplyCard")
                            WebActivity.start(
                                this@DoctorInfoNewActivity.context,
                                url,
                                "我的术后识别卡",
                                105
                            )
                            true
                        }, true
                    ).also { dialog ->
                        dialog.setOkLabel("去申请")
                        dialog.setCancelBtnLabel("暂不")
                    }
                }
                return
            }
        }

        // Remote programming is turned off for this doctor, so only a notice is shown.
        if (doctorInfoBean.remotectrl_open == 0) {
            showSingleTips("医生暂未开通此服务")
            return
        }

        // No hospital relation with this doctor: the dialog offers to call customer service.
        if (doctorInfoBean.appointment_relation == 0) {
            AlertDialog.showDialog(
                this@DoctorInfoNewActivity.context,
                "该医生无法为您提供远程程控服务，可能是由于您未在该医生的医院进行过手术，如有疑问，请联系客服人员寻求支持。"
            ).also {
                it.setOnOkShowCancelListener {
                    val intent = Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:400-000-0000")
                    )
                    // startActivity throws when no app can handle ACTION_DIAL; the catch turns
                    // that into a toast.
                    try {
                        this@DoctorInfoNewActivity.context.startActivity(intent)
                    } catch (e: Exception) {
                        UiUtils.showToast(this@DoctorInfoNewActivity.context, "无法拨打电话")
                    }
                    true
                }
                it.setCancelBtnLabel("取消")
                it.showCancelButton(true)
                it.setOkLabel("联系客服")
            }
            return
        }

        // An unpaid order, or an appointment that is waiting for confirmation or programming, goes
        // through the appointment list check instead of starting a new booking.
        if (doctorInfoBean.appointment_order_status == AppointmentOrderStatus.TO_BE_PAID
        ) {
            toRemoteDetail(doctorInfoBean)
        } else if (doctorInfoBean.appointment_status == AppointmentOrderStatus.TO_BE_CONFIRMED
            || doctorInfoBean.appointment_status == AppointmentOrderStatus.TO_PROGRAM
            || doctorInfoBean.appointment_status == AppointmentOrderStatus.TO_PROGRAM_START
        ) {
            toRemoteDetail(doctorInfoBean)
        } else if (!doctorInfoBean.appointment_arrange) {
            AlertDialog.showDialog(this@DoctorInfoNewActivity.context, "该医生无号。")
                .setOkLabel("知道了").showCancelButton(false)
        } else if (doctorInfoBean.available_count == 0) {
            AlertDialog.showDialog(this@DoctorInfoNewActivity.context, "该医生已约满。")
                .setOkLabel("知道了").showCancelButton(false)
        } else {
            toRemoteProtocolFragment()
        }
    }

    // Copies the doctor's fields into the shared reserve-doctor bean and opens the remote protocol
    // screen. RemoteKeyInfo.use_remote_module chooses the standalone activity or the in-app
    // fragment.
    private fun toRemoteProtocolFragment() {
        val doctor = doctorInfoBean
        val pinsmed_id = doctor.pinsmed_id
        // Null and empty values both become "", so the bean never holds null text. Example: office
        // null gives "", and office "Cardiology" is kept.
        val office = if (doctor.office == null || doctor.office.isNullOrEmpty()) "" else doctor.office
        val avator = if (doctor.face_url == null || doctor.face_url.isNullOrEmpty()) "" else doctor.face_url
        val position = if (doctor.position == null || doctor.position.isNullOrEmpty()) "" else doctor.position
        val assistant_face_url = if (doctor.assistant_face_url == null
            || doctor.assistant_face_url.isNullOrEmpty()
        ) ""
        else doctor.assistant_face_url
        val assistant_name = if (doctor.assistant_name == null
            || doctor.assistant_name.isNullOrEmpty()
        ) ""
        else doctor.assistant_name
        val hospital_Name = if (doctor.hospital_name == null
            || doctor.hospital_name.isNullOrEmpty()
        ) ""
        else doctor.hospital_name

        // eventType NORMAL is set on the holder in the same step that stores the bean on
        // CurrentDoctorRemoteInfo.
        CurrentDoctorInfoHolder.apply {
            eventType = AppointEventType.NORMAL
            CurrentDoctorRemoteInfo.reserveDoctorBean = RemoteReserveDoctorBean(
                this@DoctorInfoNewActivity.doctorId, avator,
                office, position, doctor.name,
                doctor.available_count, hospital_Name,
                doctor.remotectrl_goods_id,
                doctor.remotectrl_goods_name.toString(),
                "", doctor.remotectrl_price,
                doctor.remotectrl_discount_price, doctor.remotectrl_display_discount,
                503,
                null, 0, "", "",
                assistant_name = assistant_name,
                assistant_face_url = assistant_face_url,
                doctor_real_id = pinsmed_id
            )
        }

        if (RemoteKeyInfo.use_remote_module) {
            context.startActivity(Intent(context, RemoteProtocolActivity::class.java))
        } else {
            ComponentUtils.openFragmentOnLogin(context, RemoteProtocolFragment::class.java)
        }
    }

    // Delegates to the server-side appointment list for this patient and doctor.
    private fun toRemoteDetail(doctor: DoctorInfoBean) {//有订单列表的跳转去订单页面
        checkAppointmentList()
    }

    // With no pending appointments, the same slot checks as remoteClick run before booking. With
    // some, a dialog shows the count; OK opens the order list and the red cancel label books
    // another date. Example: 2 orders give a message with 2, and the cancel label leads to
    // toRemoteProtocolFragment.
    private fun checkAppointmentList() {
        ant.run(apiService.getAppointmentList(mapOf("patient_id" to userId, "doctor_id" to doctorId)),
            object : Callback<List<DirectRemoteBean>>() {
                override fun onSuccess(data: List<DirectRemoteBean>?) {
                    if (data.isNullOrEmpty()) {
                        if (!doctorInfoBean.appointment_arrange) {
                            AlertDialog.showDialog(context, "该医生无号。")
                                .setOkLabel("知道了").showCancelButton(false)
                        } else if (doctorInfoBean.available_count == 0) {
                            AlertDialog.showDialog(context, "该医生已约满。")
                                .setOkLabel("知道了").showCancelButton(false)
                        } else {
                            toRemoteProtocolFragment()
                        }
                    } else {
                        // The OK callback opens the order list on its first tab, with every status
                        // and order type 503 passed as extras.
                        CancelAlertDialog.showDialog(context, "您有${data.size}个待程控订单") {
                            val intent = Intent(context, OrderListActivity::class.java)
                            intent.putExtra(
                                "com.torvitor.gardaza2.TAB_INDEX",
                                0
                            )
                                .putExtra(
                                    "com.torvitor.gardaza2.ORDER_STATUS",
                                    OrderStatusEnum.ALL.code
                                )
                            intent.putExtra(
                                "com.torvitor.gardaza2.ORDER_TYPES",
                                503
                            )
                            ComponentUtils.openActivityOnLogin(context, intent)
                            true
                        }.also {
                            it.setOkLabel("去查看")
                            // Cancel here means book a new date rather than abandon, so it
                            // continues to the protocol screen.
                            it.setOnCancelListener {
                                toRemoteProtocolFragment()
                            }
                            it.setOnDismissListener {

                            }
                            // The span covers indices 0 to 5, the whole five-character label. If
                            // the text changes, the end index must match its length, or setSpan
                            // throws.
                            val spannable = SpannableString("约其他日期").apply {
                                setSpan(
                                    ForegroundColorSpan(Color.parseColor("#FF4E3A")),
                                    0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                            it.setCancelBtnLabel(spannable)
                            it.showCancelButton(true)
                        }
                    }
                }
            })
    }

    // Handler() with no looper argument binds to the looper of the thread that creates the
    // activity. It is used only for the delayed guide check.
    var mHandler: Handler = Handler()
    // Unfollows the doctor. The buttons and the focus flag change only on success, so a failed
    // call leaves the old state on screen.
    private fun removeDoctor(doctorId: Int) {
        val map: MutableMap<String, Any?> = HashMap(2)
        map["doctor_id"] = doctorId
        map["patient_id"] = userId
        ant.run(apiService.deleteDoctorFromPatient(map), object : Callback<Any?>() {
            override fun onSuccess(data: Any?) {
                showFocus(false)
                focus = false
            }
        })
    }

    // Follows the doctor. It mirrors removeDoctor and changes state only after the add call
    // succeeds.
    private fun collectDoctor(doctorId: Int) {
        val map: MutableMap<String, Any?> = HashMap(1)
        map["doctor_id"] = doctorId
        map["patient_id"] = userId
        ant.run(apiService.addDoctorWithId(map), object : Callback<Any?>() {
            override fun onSuccess(data: Any?) {
                showFocus(true)
                focus = true
            }
        })
    }

    // Empty override of BaseActivity's hook; the setup happens in initView instead.
    override fun build() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_doctor_info_new
    }

    // Refreshes everything each time the page becomes visible, so order states are current after
    // returning from an order, chat or card screen. The three requests are independent, and no
    // order between their responses is relied on.
    override fun onResume() {
        super.onResume()

        getDoctorInfo()
        loadData()
        loadGroupData()
    }

    // Caches the fresh patient detail in UserUtils, which is where remoteClick reads user_real_id
    // and applyed_card_status.
    fun loadData() {
        ant.run(apiService.getUserDetail(userId), object : Callback<PatientDetail>() {
            override fun onSuccess(data: PatientDetail) {
                patientDetail = data
                UserUtils.putUserDetail(patientDetail)
            }
        })
    }

    // Sets doctorInfoBean first and then draws it. The same param map is passed to updateView and
    // reused there for the goods request.
    private fun getDoctorInfo() {
        val param: MutableMap<String, Any?> = HashMap(2)
        param["doctor_id"] = doctorId
        param["patient_id"] = userId
        ant.run(apiService.getDoctorInfo(param), object : Callback<DoctorInfoBean>() {
            override fun onSuccess(data: DoctorInfoBean) {
                doctorInfoBean = data
                updateView(param)
            }
        })
    }


    // Backing list for mGroupAdapter. loadGroupData replaces its contents in place, so the adapter
    // always reads this instance.
    var dataGroupList: ArrayList<DoctorGroupBean> = ArrayList()

    // Rows with user_level 10 or 11 are assistants, who can be followed and messaged; all others
    // are doctors whose row opens their own profile. Views are recycled, so each branch sets every
    // visibility and listener itself; for example, assistant rows clear the item click listener a
    // doctor row may have set.
    val mGroupAdapter: RecyclerView.Adapter<ViewHolder> =
        object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_doctor_group_new, parent, false)
                )
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val bean = dataGroupList[position]
                val mTagImg = holder.get<ImageView>(R.id.mTagImg)
                val mAvatar = holder.get<ImageView>(R.id.mDoctorImg)
                val mName = holder.get<TextView>(R.id.mDoctorNameTv)
                val mPosition = holder.get<TextView>(R.id.mPositionTv)
                val mHopital = holder.get<TextView>(R.id.mHospitalTv)
                val mFocusImg = holder.get<ImageView>(R.id.mFocusImg)
                val mInquiryTv = holder.get<TextView>(R.id.mInquiryTv)
                ImageUtils.displayRound(
                    mAvatar,
                    bean.face_url,
                    R.drawable.icon_default_doctor
                )
                mName.text = bean.doctor_name
                if (bean.user_level == 10 || bean.user_level == 11) {
                    mTagImg.visibility = View.VISIBLE
                    mTagImg.setImageResource(R.drawable.assistant_tag)
                    mInquiryTv.visibility = View.VISIBLE
                    mFocusImg.visibility = View.VISIBLE
                    mHopital.visibility = View.GONE
                    mPosition.text = "医生助理"
                    holder.itemView.setOnClickListener(null)
                    // A null attention_id means the assistant is not followed: a wider follow
                    // button is shown, and a successful follow reloads the team list to redraw the
                    // row.
                    if (bean.attention_id == null) {
                        mFocusImg.setImageResource(R.drawable.ic_focus_assistant)
                        setWidth(mFocusImg, 84f)
                        mFocusImg.setOnClickListener {
                            val map = newParam()
                            map.addParam("patient_id", userId)
                            map.addParam("doctor_id", bean.child_id)
                            ant.run(apiService.addDoctorWithId(map), object : Callback<Any?>() {
                                override fun onSuccess(data: Any?) {
                                    loadGroupData()
                                }
                            })
                        }
                    } else {
                        // An assistant who is already followed gets the narrower followed image,
                        // with no click action.
                        mFocusImg.setImageResource(R.drawable.ic_had_focus_assistant)
                        setWidth(mFocusImg, 72f)
                        mFocusImg.setOnClickListener(null)
                    }

                    mInquiryTv.setOnClickListener {
                        // Messages the assistant by child_id, not by the doctor whose page this
                        // is.
                        InquiryMessageActivity.start(context, bean.child_id.toLong())
                    }
                } else {
                    // Only chief_doctor 1 shows the doctor tag; other values hide it.
                    if (bean.chief_doctor == 1) {
                        mTagImg.setImageResource(R.drawable.ic_doctor_tag)
                        mTagImg.visibility = View.VISIBLE
                    } else {
                        mTagImg.visibility = View.GONE
                    }
                    mInquiryTv.visibility = View.GONE
                    mFocusImg.visibility = View.GONE
                    mHopital.visibility = View.VISIBLE
                    mHopital.text = bean.hospital_name
                    mPosition.text = bean.position
                    holder.itemView.setOnClickListener {
                        // Opens another instance of this screen for the team member, passing only
                        // the doctor id.
                        DoctorInfoNewActivity.startActivity(context, bean.child_id)
                    }
                }
            }

            // Width is given in dp and converted to pixels. Reassigning layoutParams makes the
            // view lay out again with the new width.
            private fun setWidth(v: View, width: Float) {
                val mLayoutParams = v.layoutParams
                mLayoutParams.width = UiUtils.dip2px(v.context, width)
                v.layoutParams = mLayoutParams
            }

            override fun getItemCount(): Int {
                return dataGroupList.size
            }
        }

    // Replaces the list and redraws all rows. The team section is hidden when the server returns
    // no members.
    fun loadGroupData() {
        val map = newParam().addParam("doctor_id", doctorId).addParam("patient_id", userId)
        ant.run(apiService.getDoctorTeam(map), object : Callback<List<DoctorGroupBean>>() {
            override fun onSuccess(data: List<DoctorGroupBean>) {
                dataGroupList.clear()
                dataGroupList.addAll(data)
                mGroupAdapter.notifyDataSetChanged()
                mGroupCl.visibility = if (dataGroupList.isEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    // Fills the header, the follow state and the three price labels from doctorInfoBean, then
    // requests goods info to decide which service rows to show.
    fun updateView(param: MutableMap<String, Any?>) {

        val doctor = doctorInfoBean

        ImageUtils.displayRound15(
            mDoctorImg,
            doctor.face_url,
            R.drawable.icon_default_doctor
        )
        mDoctorNameTv.text = doctor.name

        // Example: position "Chief" and office "Cardiology" give "Chief  Cardiology" with two
        // spaces; office alone gives just the office; both null give "".
        if (doctor.office == null && doctor.position == null) {
            mPositionTv.text = ""
        } else if (doctor.position != null) {
            mPositionTv.text = doctor.position
            if (doctor.office != null) {
                mPositionTv.text = mPositionTv.text.toString() + "  " + doctor.office
            }
        } else if (doctor.office != null) {
            mPositionTv.text = doctor.office
        }

        mHospitalTv.text = if (doctor.hospital_name != null) doctor.hospital_name else ""

        doctorSkill.text =
            if (doctor.skill != null) "擅长：" + doctor.skill else "擅长: 未填写"

        // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift between
        // doctors.
        if (null != doctor.established_id) {
            mHadInquiryTv.visibility = View.VISIBLE
        } else {
            mHadInquiryTv.visibility = View.INVISIBLE
        }
        // On collapse the arrow flips down and the text is forced back to one line.
        doctorSkill.setOnExpandStateChangeListener { textView, isExpanded ->
            if (isExpanded) {
                findViewById<TextView>(R.id.expand_collapse).setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.mipmap.icon_arrow_up2, 0
                )
            } else {
                findViewById<TextView>(R.id.expand_collapse).setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.mipmap.icon_arrow_down2, 0
                )
                textView.setLines(1)
            }
        }

        // The server's attention flag decides which follow button shows when the page loads.
        if (doctor.attention) {
            showFocus(true)
            focus = true
        } else {
            showFocus(false)
            focus = false
        }

        //以下为服务信息
        if (doctorInfoBean.inquiry_open == 0) {
            inquiryOpen.setText(R.string.not_open)
            inquiryOpen.setTextColor(resources.getColor(R.color.C_FF8201))
            UiUtils.hide(preferentialInquiry)
        } else {
            if (doctorInfoBean.inquiry_display_discount == 1) {
                UiUtils.show(preferentialInquiry)
                inquiryOpen.text = FormatUtils.getMoneyFormatNewSymbol(doctor.inquiry_price)
                inquiryOpen.setTextColor(resources.getColor(R.color.C_C3C4C7))
                inquiryOpen.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                inquiryOpen.text = FormatUtils.getMoneyFormatNewSymbol(doctor.inquiry_price) + "/次"
                UiUtils.hide(preferentialInquiry)
                inquiryOpen.setTextColor(resources.getColor(R.color.C_FF8201))
            }

            // The discount label text is set even when it is hidden, so it is already filled if
            // the discount flag turns on.
            preferentialInquiry.text =
                FormatUtils.getMoneyFormatNewSymbol(doctor.inquiry_discount_price) + "/次"
        }

        if (doctorInfoBean.video_open == 0) {
            videoOpen.setText(R.string.not_open)
            videoOpen.setTextColor(resources.getColor(R.color.C_FF8201))
            UiUtils.hide(preferentialVideo)
        } else {
            if (doctorInfoBean.video_display_discount == 1) {
                UiUtils.show(preferentialVideo)
                videoOpen.setTextColor(resources.getColor(R.color.C_C3C4C7))
                videoOpen.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                videoOpen.text = FormatUtils.getMoneyFormatNewSymbol(doctor.video_price)
            } else {
                UiUtils.hide(preferentialVideo)
                videoOpen.setTextColor(resources.getColor(R.color.C_FF8201))
                videoOpen.text = FormatUtils.getMoneyFormatNewSymbol(doctor.video_price) + "/次"
            }
            preferentialVideo.text =
                FormatUtils.getMoneyFormatNewSymbol(doctor.video_discount_price) + "/次"
        }

        // Remote programming has two more states before the price: no slots arranged, then zero
        // slots left. These are the same checks, in the same order, as remoteClick.
        if (doctorInfoBean.remotectrl_open == 0) {
            remoteOpen.setText(R.string.not_open)
            remoteOpen.setTextColor(resources.getColor(R.color.C_FF8201))
            UiUtils.hide(preferentialRemote)
        } else if (!doctorInfoBean.appointment_arrange) {
            remoteOpen.text = "无号"
            remoteOpen.setTextColor(resources.getColor(R.color.C_FF8201))
            UiUtils.hide(preferentialRemote)
        } else if (doctorInfoBean.available_count == 0) {
            remoteOpen.text = "约满"
            remoteOpen.setTextColor(resources.getColor(R.color.C_FF8201))
            UiUtils.hide(preferentialRemote)
        } else {
            if (doctorInfoBean.remotectrl_display_discount == 1) {
                UiUtils.show(preferentialRemote)
                remoteOpen.setTextColor(resources.getColor(R.color.C_C3C4C7))
                remoteOpen.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                remoteOpen.text = FormatUtils.getMoneyFormatNewSymbol(doctor.remotectrl_price)
            } else {
                UiUtils.hide(preferentialRemote)
                remoteOpen.setTextColor(resources.getColor(R.color.C_FF8201))
                remoteOpen.text = FormatUtils.getMoneyFormatNewSymbol(doctor.remotectrl_price) + "/次"
            }

            preferentialRemote.text =
                FormatUtils.getMoneyFormatNewSymbol(doctor.remotectrl_discount_price) + "/次"
        }

        // A null response leaves the rows as they are. When all three goods names are empty, only
        // the empty placeholder shows. Otherwise each service row is shown only if its goods name
        // is present, with a shortened name and its first cover image.
        Ant.fly(
            this,
            apiService.getDoctorGoodsInfo(param),
            object : Callback<DoctorGoodsInfoBean>() {
                override fun onSuccess(goodsInfo: DoctorGoodsInfoBean?) {

                    if (goodsInfo == null) {

                    } else if (goodsInfo.inquiry_goods_name.isNullOrEmpty() && goodsInfo.video_goods_name.isNullOrEmpty() && goodsInfo.remotectrl_goods_name.isNullOrEmpty()) {
                        UiUtils.show(mEmptyLl)
                        UiUtils.hide(mGraphicLl)
                        UiUtils.hide(mVideoLl)
                        UiUtils.hide(mRemoteLl)
                    } else {
                        UiUtils.hide(mEmptyLl)


                        if (goodsInfo.inquiry_goods_name.isNullOrEmpty()) {
                            UiUtils.hide(mGraphicLl)
                        } else {
                            UiUtils.show(mGraphicLl)
                            tv_inquiry_goods_name.text = formatName(goodsInfo.inquiry_goods_name)
                            ImageUtils.display(
                                iv_inquiry, formatCover(goodsInfo.inquiry_goods_url),
                                R.drawable.icon_inquiry_graphic
                            )
                        }

                        if (goodsInfo.video_goods_name.isNullOrEmpty()) {
                            UiUtils.hide(mVideoLl)
                        } else {
                            UiUtils.show(mVideoLl)
                            tv_video_goods_name.text = formatName(goodsInfo.video_goods_name)
                            ImageUtils.display(
                                iv_video, formatCover(goodsInfo.video_goods_url),
                                R.drawable.icon_inquiry_video
                            )

                        }


                        if (goodsInfo.remotectrl_goods_name.isNullOrEmpty()) {
                            UiUtils.hide(mRemoteLl)
                        } else {
                            UiUtils.show(mRemoteLl)
                            tv_remotectrl_goods_name.text = formatName(goodsInfo.remotectrl_goods_name)
                            ImageUtils.display(
                                iv_remotectrl, formatCover(goodsInfo.remotectrl_goods_url),
                                R.drawable.icon_inquiry_remote
                            )
                        }
                    }

                }
            })
    }

    // Names of up to four characters are kept. Longer names keep three characters plus an
    // ellipsis. Example: "ABCD" stays "ABCD", and "ABCDE" becomes "ABC...".
    fun formatName(name: String): String {
        return if (name.length <= 4) {
            name
        } else
            name.substring(0, 3) + "..."
    }

    // A comma-separated list of covers yields its first entry. Example: "a.jpg,b.jpg" gives
    // "a.jpg", and "a.jpg" is returned unchanged.
    fun formatCover(url: String): String {
        return if (url.contains(",")) {
            url.split(",")[0]
        } else {
            url
        }
    }

    // The follow and unfollow buttons are mutually exclusive: exactly one is visible after each
    // call.
    fun showFocus(haveFocus: Boolean) {
        if (haveFocus) {
            mFocusRv.visibility = View.VISIBLE
            mNoFocusRv.visibility = View.GONE
        } else {
            mFocusRv.visibility = View.GONE
            mNoFocusRv.visibility = View.VISIBLE
        }
    }
}
