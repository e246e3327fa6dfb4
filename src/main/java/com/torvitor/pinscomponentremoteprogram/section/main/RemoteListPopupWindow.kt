/*
 * Shows a popup listing either the patient's reserved doctors or the doctors available for direct
 * remote sessions, and routes a tapped entry into the matching booking or remote-session screen.
 * The constructor inflates the layout and fires the first list request, and type picks the mode: 1
 * means reserved doctors, anything else means direct remote doctors. In direct mode the list is
 * polled every three seconds. The request callback re-arms a one-shot TimerTask until the task is
 * cleared, the host activity leaves the top, or the server returns error 506. A tapped direct
 * doctor runs an appointment check, then a sign-in check, and ends in the same check screen, with
 * or without a have_sign flag. EventBus registration in init is paired with unregistration in
 * dismiss.
 */
package com.torvitor.pinscomponentremoteprogram.section.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.dpToPx
import com.torvitor.base_common.view.CancelAlertDialog
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.base_net.network.ParamMap
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinscomponentremoteprogram.mq.CommonCallback
import com.torvitor.pinscomponentremoteprogram.mq.ConnectBean
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSingleton
import com.torvitor.pinscomponentremoteprogram.mq.UserCommon
import com.torvitor.pinscomponentremoteprogram.network.RemoteApiServe
import com.torvitor.pinscomponentremoteprogram.network.RemotePinsDevApiService
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProgram
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo
import com.torvitor.pinscomponentremoteprogram.section.data.clearAllCacheData
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.pinscomponentremoteprogram.section.data.EventFinish
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteOrderListActivity
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteProgramProtocolActivity
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteProtocolActivity
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteReserveRemoteModuleActivity3
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteSubmitAllergyFragment
import com.torvitor.pinscomponentremoteprogram.section.order.RemoteSubmitRemoteFragment1
import com.torvitor.pinscomponentremoteprogram.section.order.ReserveRemoteListActivity
import com.torvitor.pinscomponentremoteprogram.section.order.data.OrderStatusEnum
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.RemoteModuleCheckNewActivity
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.RemoteModuleDirectInfoListActivity
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.AppointmentLastContentBean
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.DirectRemoteControlOrderCreatedEvent
import com.torvitor.pinscomponentremoteprogram.utils.ComponentUtils
import com.torvitor.pinscomponentremoteprogram.utils.LanguageType
import com.torvitor.pinscomponentremoteprogram.utils.getCurrentLanguage
import com.torvitor.pinscomponentremoteprogram.utils.PermissionUtils
import com.torvitor.pinscomponentremoteprogram.utils.canDialCustomerService
import com.torvitor.pinscomponentremoteprogram.utils.isActivityTop
import com.torvitor.pinscomponentremoteprogram.utils.saveRemoteDoctorBean
import com.torvitor.pinscomponentremoteprogram.utils.showToast
import com.torvitor.pinscomponentremoteprogram.view.recycleView.RecycleViewDivider
import com.torvitor.pinscomponentremoteprogram.webView.WebActivity

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 已预约的远程列表
 */
class RemoteListPopupWindow(
    val context: Activity,
    val patient_id: String,
    val patient_real_id: Int,
    val type: Int,
) : PopupWindow() {

    val remoteProgram = RemoteProgram.instance
    /**
     * apiService serves the reserve list, the last-appointment lookup and the appointment list;
     * pinsDevApiService serves the direct doctor list and the sign-in list.
     */
    val apiService = RemoteRetrofitTools.createApi(RemoteApiServe::class.java)
    val pinsDevApiService = RemoteRetrofitTools.createApi(RemotePinsDevApiService::class.java)
    /**
     * Instance runner used only by checkRemoteInfo; the other requests go through the static
     * Ant.fly / Ant.flyForWholeResponse calls.
     */
    var ant = Ant.build(context)
    private val patient: RemotePatientDetail = RemoteContext.share.remotePatientDetail
    /**
     * One Timer for the popup's lifetime; after stopJop cancels it, any later schedule call
     * throws, which startRecycle catches and logs.
     */
    var mTimer = Timer()
    /**
     * Besides holding the pending poll, a non-null value is the flag that tells getDirectList's
     * onComplete to schedule the next round; clearing it ends the loop after the current request.
     */
    var mTimerTask: TimerTask? = null
    /**
     * Callback that ends polling for good via stopJop whenever it is invoked.
     */
    private val mCommonCallback = CommonCallback<Boolean> {
        stopJop()
    }

    /**
     * Direct doctor chosen when no prior appointment existed; onMessageEvent only acts while this
     * is set.
     */
    var selectData: DirectRemoteBean? = null
    /**
     * Last application error code from the direct list request; reset to 0 on each successful
     * response and read by startRecycle.
     */
    var errorCode: Int = 0

    /**
     * Both adapters are always created, but only the one matching type is attached to mListRv.
     */
    lateinit var mReserveAdapter: ReserveDoctorAdapter
    lateinit var mNothingCl: ConstraintLayout
    lateinit var mNothingTv: TextView
    lateinit var mTitleTv: TextView
    lateinit var mContentTv: TextView
    lateinit var mListRv: RecyclerView
    lateinit var mPopCl: ConstraintLayout
    lateinit var mToRemoteAdapter: ToRemoteAdapter

    init {
        // Starts the list request before the views below are looked up; the response callbacks
        // write to those lateinit views, so they depend on the lookups finishing first.
        initData()

        val view = LayoutInflater.from(context).inflate(R.layout.popupwind_remote_list, null)
        contentView = view

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = false
        isTouchable = true

        setBackgroundDrawable(BitmapDrawable())

        mPopCl = view.findViewById<ConstraintLayout>(R.id.mPopCl)
        mListRv = view.findViewById<RecyclerView>(R.id.mListRv)
        mContentTv = view.findViewById<TextView>(R.id.mContentTv)
        mListRv.layoutManager = LinearLayoutManager(context)

        mNothingCl = view.findViewById<ConstraintLayout>(R.id.mNothingCl)
        mNothingTv = view.findViewById<TextView>(R.id.mNothingTv)
        mTitleTv = view.findViewById<TextView>(R.id.mTitleTv)
        // Title and adapter both follow type: 1 gives the reserved-doctor list, anything else the
        // direct remote list.
        if (type == 1) {
            mTitleTv.text = context.getString(R.string.serve_doctor_list_title)
        } else {
            mTitleTv.text = context.getString(R.string.direct_remote_list_title)
        }

        view.findViewById<ConstraintLayout>(R.id.mBack).setOnClickListener { this.dismiss() }
        view.findViewById<ImageView>(R.id.mCancelImg).setOnClickListener { this.dismiss() }

        mListRv.addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL))

        mReserveAdapter = ReserveDoctorAdapter()
        mToRemoteAdapter = ToRemoteAdapter()
        if (type == 1) {
            mListRv.adapter = mReserveAdapter
        } else {
            mListRv.adapter = mToRemoteAdapter
        }

        // Fills the instruction text with its clickable notice link; this does not depend on the
        // list response.
        updateView()

        mReserveAdapter.addChildClickViewIds(R.id.mReserveRl)
        // Cached booking data is cleared before getOrder stores this doctor as the new
        // reserveDoctorBean.
        mReserveAdapter.setOnItemChildClickListener { _, _, position ->
            clearAllCacheData()
            val mData = mReserveAdapter.data[position] as RemoteReserveDoctorBean
            getOrder(mData)
        }
        mToRemoteAdapter.addChildClickViewIds(R.id.mRemoteRl)
        // A direct doctor is processed only after the audio, location, camera and storage
        // permission check reports success.
        mToRemoteAdapter.setOnItemChildClickListener { _, _, position ->
            /**
             *  创建远程权限请求对象
             */
            val mPermissionUtils = PermissionUtils()
            /**
             *  判断是否有远程权限
             */
            mPermissionUtils.setListener {
                if (it) {
                    val mData = mToRemoteAdapter.data[position] as DirectRemoteBean
                    checkRemoteInfo(mData)
                }
            }

            // 获取所需要的权限，并判断用户是否授权
            mPermissionUtils.checkPermission(
                context as FragmentActivity,
                mPermissionUtils.AUDIO_LOCATION_CAMERA_STORAGE
            )
        }

        // Needed for onMessageEvent; dismiss unregisters, so a popup that is never dismissed stays
        // registered.
        EventBus.getDefault().register(this)
    }

    /**
     * Reserve mode makes one request with no polling. Direct mode fetches immediately and arms
     * mTimerTask, which is never scheduled here and only marks that polling should begin.
     */
    private fun initData() {
        if (type == 1) {
            Ant.flyForWholeResponse(apiService.getReserveList(patient_real_id),
                object : Callback<HttpResponse<List<RemoteReserveDoctorBean>>>() {
                    override fun onSuccess(respond: HttpResponse<List<RemoteReserveDoctorBean>>?) {
                        mPopCl.visibility = View.VISIBLE
                        if (respond?.success!!) {
                            val data = respond.data
                            // Both the empty-list case and the failed case show the empty panel
                            // with a message chosen from the server's error_code and shrink the
                            // popup to the fixed empty height.
                            if (data.isNullOrEmpty()) {
                                mListRv.visibility = View.GONE
                                mContentTv.visibility = View.VISIBLE
                                mNothingCl.visibility = View.VISIBLE
                                setPopHeight(0)
                                updateError(respond.error_code)
                            } else {
                                mListRv.visibility = View.VISIBLE
                                mContentTv.visibility = View.VISIBLE
                                mNothingCl.visibility = View.GONE
                                mReserveAdapter.setList(data)
                                // setList runs first so getListItemHeight can bind position 0 when
                                // measuring.
                                setPopHeight(data.size)
                            }

                        } else {
                            mListRv.visibility = View.GONE
                            mContentTv.visibility = View.VISIBLE
                            mNothingCl.visibility = View.VISIBLE
                            setPopHeight(0)
                            updateError(respond!!.error_code)
                        }
                    }
                })
        } else {
            getDirectList()
            // Placeholder task: once the first getDirectList finishes, onComplete sees it
            // non-null, cancels it and lets startRecycle create the real scheduled one.
            mTimerTask = object : TimerTask() {
                override fun run() {
                    getDirectList()
                }
            }
        }
    }

    /**
     * Refreshes the direct list. In both empty and failed responses, updateError(0) is used, so
     * the empty panel always shows the same message in this mode.
     */
    private fun getDirectList() {
        val params = mapOf("patient_id" to patient_id, "patient_real_id" to patient_real_id)
        Ant.flyForWholeResponse(pinsDevApiService.getDirectDoctorList(params),
            object : Callback<HttpResponse<List<DirectRemoteBean>>>() {
                override fun onSuccess(respond: HttpResponse<List<DirectRemoteBean>>?) {
                    mPopCl.visibility = View.VISIBLE
                    // Cleared here so that an earlier 506 only blocks polling until a later
                    // response succeeds.
                    errorCode = 0
                    if (respond?.success!!) {
                        val data = respond.data
                        if (data.isNullOrEmpty()) {
                            mListRv.visibility = View.GONE
                            mContentTv.visibility = View.VISIBLE
                            mNothingCl.visibility = View.VISIBLE
                            updateError(0)
                            setPopHeight(0)
                        } else {
                            mToRemoteAdapter.setList(data)
                            mListRv.visibility = View.VISIBLE
                            mContentTv.visibility = View.VISIBLE
                            mNothingCl.visibility = View.GONE
                            setPopHeight(data.size)

                        }

                    } else {
                        mListRv.visibility = View.GONE
                        mContentTv.visibility = View.VISIBLE
                        mNothingCl.visibility = View.VISIBLE
                        updateError(0)
                        setPopHeight(0)
                    }
                }

                // Transport errors leave the current list and visibility unchanged; polling still
                // continues through onComplete.
                override fun onError(throwable: Throwable?): Boolean {
                    return true
                }

                // Only the error code is kept; startRecycle uses it to decide whether to poll
                // again.
                override fun onAppError(response: HttpResponse<HttpResponse<List<DirectRemoteBean>>>?): Boolean {
                    if (response != null) {
                        errorCode = response.error_code
                    }
                    return true
                }

                // Drives the polling loop. With no pending task (first call not armed, or
                // paused/stopped), nothing is scheduled. Otherwise the old task is cancelled and a
                // new one is scheduled, giving one request every three seconds after the previous
                // one completes.
                override fun onComplete() {
                    if (mTimerTask == null) return
                    mTimerTask?.cancel()
                    mTimerTask = null
                    startRecycle()
                }
            }
        )
    }

    /**
     * Schedules one getDirectList run 3000 ms ahead. It returns without scheduling when errorCode
     * is 506 or when the host activity is not the top activity, and either case ends the loop.
     */
    fun startRecycle() {
        if (errorCode == 506) {
            return
        }
        if (!isActivityTop(context, context.javaClass.name)) {
            return
        }
        try {
            mTimerTask = object : TimerTask() {
                override fun run() {
                    getDirectList()
                }
            }
            // One-shot schedule, not periodic; the next round comes only from the next onComplete.
            mTimer.schedule(mTimerTask, 3000)
        } catch (e: Exception) {
            PinsLogger.logInfo("mTimer:" + e.message)
        }
    }


    /**
     * Parses a ConnectBean from JSON and quietly returns if parsing yields null. It then refreshes
     * the list once for each doctor whose doctor_real_id equals requestId, so duplicate matches
     * cause several refreshes.
     */
    private fun updateList(data: String, doctorList: List<DirectRemoteBean>) {
        val bean = JsonTools.fromJson(data, ConnectBean::class.java) ?: return
        doctorList.forEach {
            if (it.doctor_real_id == bean.requestId) {
                getDirectList()
            }
        }
    }

    /**
     * Picks the empty-panel message: 0 and 101 have their own strings and every other code falls
     * back to a third; all three use the same dial number.
     */
    private fun updateError(errorCode: Int) {
        when (errorCode) {
            0 -> {
                val content = context.getString(R.string.no_remote_doctor_call_assistance)
                updateErrorView(content, "400-555-0100")
            }
            101 -> {
                val content = context.getString(R.string.error_reserve_doctor_101)
                updateErrorView(content, "400-555-0100")
            }
            else -> {
                val content = context.getString(R.string.no_doctor_reserve_to_consult)
                updateErrorView(content, "400-555-0100")
            }
        }
    }

    /**
     * Builds the empty-panel text. The phone number is appended as a blue, un-underlined link that
     * opens the dialer, but only when canDialCustomerService allows it; otherwise the text is
     * shown alone.
     */
    private fun updateErrorView(content: String, phone: String) {
        val contentBuilder = SpannableStringBuilder(content)
        if (canDialCustomerService(context)) {
            val span1 = SpannableString(phone)
            span1.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent =
                        Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone}"))
                    // A device with no activity for ACTION_DIAL throws here, and the user gets a
                    // toast instead.
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        showToast(context, context.getString(R.string.cannot_call))
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }, 0, span1.length, 0)
            span1.setSpan(
                ForegroundColorSpan(Color.parseColor("#3072F6")),
                0,
                span1.length,
                0
            )
            contentBuilder.append(span1)
        }
        mNothingTv.text = contentBuilder
        // LinkMovementMethod is what makes the ClickableSpan respond to taps, so it is only
        // installed when the span was added.
        mNothingTv.movementMethod =
            if (canDialCustomerService(context)) LinkMovementMethod.getInstance() else null
        // Transparent highlight keeps the tapped link from flashing a background colour.
        mNothingTv.highlightColor = ContextCompat.getColor(context, R.color.C_transparent)
    }

    /**
     * Sizes the popup content from the row count. Example in Chinese with heightPixels 2400, rows
     * 200 px and size 3: maxHeight = 2400*572/811 = 1692, listHeight = 600, which is not above
     * 1692, so height = 136dp + 600 px. With size 10, listHeight 2000 exceeds 1692 and the height
     * is capped at 1692.
     */
    private fun setPopHeight(size: Int) {
        val listHeight = if (size > 0) {
            val itemHeight = getListItemHeight()
            itemHeight * size
        } else {
            0
        }
        val dm = context.applicationContext.resources.displayMetrics
        val heightPixels = dm.heightPixels
        val params = mPopCl.layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The Chinese layout uses smaller fixed parts (346dp empty, 136dp extra) than other
        // languages (400dp, 220dp).
        if (getCurrentLanguage(context) == LanguageType.ZH) {
            if (size == 0) {
                params.height = 346.dpToPx()
            } else {
                // Integer arithmetic: the multiplication happens before the division, so no
                // fraction is lost until the end.
                val maxHeight = heightPixels * 572 / 811
                if (listHeight > maxHeight) {
                    params.height = maxHeight
                } else {
                    params.height = 136.dpToPx() + listHeight
                }

            }
        } else {
            if (size == 0) {
                params.height = 400.dpToPx()
            } else {
                val maxHeight = heightPixels * 572 / 811
                if (listHeight > maxHeight) {
                    params.height = maxHeight
                } else {
                    params.height = 220.dpToPx() + listHeight
                }

            }
        }
        // The layout params must be reassigned for the new height to take effect.
        mPopCl.layoutParams = params
    }

    /**
     * Measures one throwaway row bound to position 0 at the exact screen width with unbounded
     * height; every row is assumed to have this height. It needs at least one item, which
     * setPopHeight guarantees by calling it only when size > 0.
     */
    private fun getListItemHeight(): Int {
        val adapter = mListRv.adapter ?: return 0
        val holder = adapter.createViewHolder(mListRv, adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        val width =
            View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY)
        val height =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        holder.itemView.measure(width, height)
        return holder.itemView.measuredHeight
    }

    /**
     * Also unregisters from EventBus, so every route that closes the popup ends the event
     * subscription.
     */
    override fun dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fired after a direct remote order has been created elsewhere. It continues the flow for
     * selectData, taking the event's doctor_id when it is present and positive, then running the
     * sign-in check.
     */
    @Subscribe
    fun onMessageEvent(
        event: DirectRemoteControlOrderCreatedEvent
    ) {
        selectData?.let {
            if (event.dircetOrderBean?.doctor_id != null && event.dircetOrderBean.doctor_id.toInt() > 0)
                selectData?.doctor_id = event.dircetOrderBean.doctor_id
            checkSignState(selectData!!)
        }
    }


    /**
     * Looks up the patient's last appointment with this doctor. If one exists, it goes straight to
     * the sign-in check. Otherwise it stores the doctor as selectData and as a reserve bean, then
     * opens the info list, where the flow resumes through onMessageEvent.
     */
    private fun checkRemoteInfo(data: DirectRemoteBean) {
        val params = ParamMap()
            .addParam("doctor_id", data.doctor_id)
            .addParam("patient_id", patient_id)
            .addParam("patient_real_id", patient_real_id)
        ant.run(apiService.appointmentGetLastContent(params),
            object : Callback<AppointmentLastContentBean>() {
                override fun onSuccess(bean: AppointmentLastContentBean) {
                    if (bean.appointment_order == true) {
                        checkSignState(data)
                    } else {
                        clearAllCacheData()
                        selectData = data
                        // Converts the direct doctor into the reserve bean shape: only id, face,
                        // name, hospital and real id are carried over, and the remaining fields
                        // are blanks, zeros, null or 503.
                        CurrentDoctorRemoteInfo.reserveDoctorBean =
                            RemoteReserveDoctorBean(
                                data.doctor_id,
                                data.face_url ?: "",
                                "",
                                "",
                                data.doctor_name,
                                0,
                                data.hospital_name ?: "",
                                0,
                                "",
                                "",
                                0,
                                0,
                                0,
                                503,
                                null,
                                0,
                                "",
                                "",
                                "",
                                "",
                                doctor_real_id = data.doctor_real_id
                            )
                        RemoteModuleDirectInfoListActivity.start(context, bean)
                    }
                }
            }
        )
    }


    /**
     * Builds the instruction text with an appended blue, un-underlined link that opens the
     * program-control notice page in WebActivity.
     */
    private fun updateView() {
        val contentBuilder =
            SpannableStringBuilder(context.getString(R.string.remote_service_instruction))
        val span1 = SpannableString(context.getString(R.string.program_cotrol_notice))
        span1.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = context.getString(R.string.URL_PROTOCOL_HOSPITAL)
                WebActivity.start(
                    context, url,
                    context.getString(R.string.program_control_notice_title)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, 0, span1.length, 0)
        span1.setSpan(
            ForegroundColorSpan(Color.parseColor("#3072F6")),
            0,
            span1.length,
            0
        )
        contentBuilder.append(span1)
        mContentTv.movementMethod = LinkMovementMethod.getInstance()
        mContentTv.text = contentBuilder
        mContentTv.highlightColor = ContextCompat.getColor(context, R.color.C_transparent)
    }

    /**
     * Ends polling permanently: it clears the pending task and cancels the Timer, after which no
     * further schedule can succeed.
     */
    fun stopJop() {
        try {
            if (mTimerTask != null) {
                mTimerTask!!.cancel()
                mTimerTask = null
            }
            mTimer.cancel()
            PinsLogger.logInfo("recycle:getDirectList——finish")
        } catch (e: Exception) {
        }
    }

    /**
     * Pauses polling: it clears only the task, so the next onComplete schedules nothing, while the
     * Timer stays usable and startRecycle can resume the loop.
     */
    fun panseJop() {
        try {
            if (mTimerTask != null) {
                mTimerTask!!.cancel()
                mTimerTask = null
            }
            PinsLogger.logInfo("recycle:getDirectList——finish")
        } catch (e: Exception) {
        }
    }

    /**
     * Fetches the patient's sign-in list. An empty list, a transport error or an application error
     * all go to the check screen without sign-in; otherwise the list is searched for this doctor.
     */
    private fun checkSignState(data: DirectRemoteBean) {
        val params = mapOf("patient_id" to patient_id)
        Ant.fly(pinsDevApiService.getSignInList(params), object : Callback<List<DirectRemoteBean>>() {
            override fun onSuccess(list: List<DirectRemoteBean>?) {
                if (list.isNullOrEmpty()) {
                    toCheckRemote(data)
                } else {
                    // The search runs on a new thread, which is why both targets switch back with
                    // runOnUiThread before starting activities.
                    Thread(Runnable {
                        var haveSign = false
                        for (item in list) {
                            if (item.doctor_id == data.doctor_id) {
                                // The matched sign_time is copied onto data before
                                // saveRemoteDoctorBean stores it in toRemoteWaitRoom.
                                data.sign_time = item.sign_time
                                haveSign = true
                                break
                            }
                        }
                        if (haveSign) {
                            toRemoteWaitRoom(data)
                        } else {
                            toCheckRemote(data)
                        }
                    }).start()
                }
                // Runs on every successful response, right after the thread is started and not
                // after it finishes: it closes the booking screens and posts EventFinish(true).
                RemoteModuleDirectInfoListActivity.finishActivity()
                RemoteReserveRemoteModuleActivity3.finishActivity()
                RemoteSubmitRemoteFragment1.finishRefActivity()
                RemoteSubmitAllergyFragment.finishActivity()
                EventBus.getDefault().post(EventFinish(true))
            }

            // Error paths open the check screen but skip the activity cleanup done on success.
            override fun onError(throwable: Throwable?): Boolean {
                toCheckRemote(data)
                return super.onError(throwable)
            }

            override fun onAppError(response: HttpResponse<List<DirectRemoteBean>>?): Boolean {
                toCheckRemote(data)
                return super.onAppError(response)
            }
        })
    }

    /**
     * Sets the current remote doctor, saves the bean, then on the UI thread opens the check screen
     * and closes this popup.
     */
    private fun toCheckRemote(data: DirectRemoteBean) {
        RemoteSingleton.setCurrentRemoteCtrlDoctor(
            UserCommon.build(
                data.doctor_real_id,
                data.face_url,
                data.hospital_name,
                data.doctor_name
            )
        )
        saveRemoteDoctorBean(data)
        context.runOnUiThread {
            val intent =
                Intent(context, RemoteModuleCheckNewActivity::class.java)

            context.startActivity(intent)
            dismiss()
        }
    }


    private fun toRemoteWaitRoom(data: DirectRemoteBean) {
        RemoteSingleton.setCurrentRemoteCtrlDoctor(
            UserCommon.build(
                data.doctor_real_id,
                data.face_url,
                data.hospital_name,
                data.doctor_name
            )
        )
        saveRemoteDoctorBean(data)
        context.runOnUiThread {
            val intent =
                Intent(context, RemoteModuleCheckNewActivity::class.java)
            // This extra is the only difference from toCheckRemote.
            intent.putExtra("have_sign", true)
            context.startActivity(intent)
            dismiss()
        }
    }


    /**
     * Reserve-mode tap: looks up the patient's appointments with this doctor. With none, the
     * doctor is stored and the protocol screen for the current app opens. With some, a dialog
     * offers to view them or to book another time.
     */
    private fun getOrder(mData: RemoteReserveDoctorBean) {
        val params = mapOf("patient_id" to patient_id, "doctor_id" to mData.doctor_id)
        Ant.fly(apiService.getAppointmentList(params),
            object : Callback<List<DirectRemoteBean>>() {
                override fun onSuccess(data: List<DirectRemoteBean>?) {
                    if (data.isNullOrEmpty()) {
                        CurrentDoctorRemoteInfo.reserveDoctorBean = mData
                        // The protocol screen is chosen by host app name; any value other than
                        // app_remote_program gets RemoteProtocolActivity.
                        if (RemoteContext.share.appName == "app_remote_program") {
                            context.startActivity(
                                Intent(
                                    context, RemoteProgramProtocolActivity::class.java
                                )
                            )
                        } else {
                            context.startActivity(
                                Intent(
                                    context, RemoteProtocolActivity::class.java
                                )
                            )
                        }
                        dismiss()
                    } else {
                        // The message is formatted with the number of existing appointments and
                        // the wait_to_remote string.
                        val content =
                            String.format(
                                context.getString(R.string.have_remote_order),
                                data.size,
                                context.getString(R.string.wait_to_remote)
                            )
                        // OK opens the existing-order list: the reserve list in
                        // app_remote_program, otherwise the order list at tab 0 with all statuses
                        // and order type 503, opened through the login check.
                        val dialog = CancelAlertDialog.showDialog(context, content) {
                            if (RemoteContext.share.appName == "app_remote_program") {
                                context.startActivity(
                                    Intent(
                                        context, ReserveRemoteListActivity::class.java
                                    )
                                )
                            } else {
                                val intent = Intent(context, RemoteOrderListActivity::class.java)
                                    .putExtra(
                                        "com.torvitor.gardaza2.TAB_INDEX",
                                        0
                                    )
                                    .putExtra(
                                        "com.torvitor.gardaza2.ORDER_STATUS",
                                        OrderStatusEnum.ALL.code
                                    )
                                    .putExtra(
                                        "com.torvitor.gardaza2.ORDER_TYPES",
                                        503
                                    )
                                ComponentUtils.openActivityOnLogin(context, intent)
                            }
                            dismiss()
                            true
                        }
                            .setOkLabel(context.getString(R.string.to_check))
                        // Cancel means booking another time, so it follows the same path as the
                        // no-appointment case: store the bean and open the protocol screen.
                        dialog.setOnCancelListener(View.OnClickListener {
                            CurrentDoctorRemoteInfo.reserveDoctorBean = mData

                            if (RemoteContext.share.appName == "app_remote_program") {
                                context.startActivity(
                                    Intent(
                                        context, RemoteProgramProtocolActivity::class.java
                                    )
                                )
                            } else {
                                context.startActivity(
                                    Intent(
                                        context, RemoteProtocolActivity::class.java
                                    )
                                )
                            }
                            dismiss()
                        })
                        // The cancel label is coloured red with a span; showCancelButton makes the
                        // button visible.
                        val otherTime = context.getString(R.string.reserve_other_time)
                        val cancelLabel = SpannableString(otherTime)
                        cancelLabel.setSpan(
                            ForegroundColorSpan(Color.parseColor("#FF4E3A")),
                            0,
                            otherTime.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        dialog.setCancelBtnLabel(cancelLabel)
                        dialog.showCancelButton(true)
                    }
                }
            })
    }
}
