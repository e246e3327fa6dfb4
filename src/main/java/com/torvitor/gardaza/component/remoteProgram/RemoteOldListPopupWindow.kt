/*
 * Shows a popup that lists remote-programming doctors for one patient and sends a tap on a doctor
 * to the next screen. The type argument picks the mode. With 1, bookable doctors load once into
 * ReserveDoctorAdapter. With any other value, direct-remote doctors load into ToRemoteAdapter and
 * that list is polled again every 3 seconds while RemoteOldProgramMainNewActivity is on top. Each
 * request sizes the panel through setPopHeight, or shows an empty view with a dialable number. The
 * constructor registers the popup with EventBus, so dismiss must run to unregister it and stop the
 * timer.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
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
import com.torvitor.brasavel.business.ConnectBean
import com.torvitor.brasavel.business.UserCommon
import com.torvitor.brasavel.listener.CommonCallback
import com.torvitor.brasavel.mq.Singleton
import com.torvitor.common.view.CancelAlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean
import com.torvitor.pinscomponentremoteprogram.section.data.clearAllCacheData
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.common.WebActivity
import com.torvitor.gardaza.component.home.AlarmFinishActivity
import com.torvitor.gardaza.component.inquiry.submit.InquirySubmit1Fragment
import com.torvitor.gardaza.component.inquiry.submit.InquirySubmitAllergyFragment
import com.torvitor.gardaza.component.person.order.OrderListActivity
import com.torvitor.gardaza.component.person.order.business.OrderStatusEnum
import com.torvitor.gardaza.component.remoteProgram.business.AppointmentLastContentBean
import com.torvitor.gardaza.component.remoteProgram.submit.RemoteProtocolFragment
import com.torvitor.gardaza.component.remoteProgram.submit.ReserveActivity3
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.PinsDevApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.dpToPx
import com.torvitor.gardaza.utils.isActivityTop
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.torvitor.utils.JsonTools
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RemoteOldListPopupWindow : PopupWindow {
    /**
     * Doctor chosen in checkRemoteInfo's no-appointment branch; onMessageEvent only acts while
     * this is non-null.
     */
    var selectData : DirectRemoteBean?=null
    val context: Activity
    val patient_id: String
    val patient_real_id: Int
    val type: Int
    var mReserveAdapter:ReserveDoctorAdapter
    var mToRemoteAdapter: ToRemoteAdapter
    /**
     * One Timer serves the whole popup; stopJop cancels it for good, so any later schedule on it
     * throws and startRecycle's catch logs that.
     */
    var mTimer = Timer()
    /**
     * Non-null only while a poll is pending or armed; getDirectList's onComplete reads this to
     * decide whether to schedule the next poll.
     */
    var mTimerTask: TimerTask?=null
    val apiService=RetrofitTools.createApi(ApiService::class.java)
    val pinsDevApiService=RetrofitTools.createApi(PinsDevApiService::class.java)
    //mqtt
    val mqttConnection=Singleton.getMqttConnection()

    private val patient = UserUtils.getUserDetail()

    /**
     * Last app error code from the direct list request, reset to 0 on every success; 506 stops
     * polling in startRecycle.
     */
    var errorCode = 0

    /**
     * Property initializers, including mCommonCallback and the API services, run before this body,
     * so they are ready when used here.
     */
    constructor(context: Activity, patient_id: String, patient_real_id: Int, type: Int){
        this.context = context
        this.patient_id = patient_id
        this.patient_real_id = patient_real_id
        this.type = type
        // ant has no initializer, so it has to be assigned here before any click can call
        // checkRemoteInfo, checkSignState or getOrder.
        ant = Ant.build(context)



        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.popupwind_old_remote_list, null)
        setContentView(contentView)

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = false
        isTouchable = true
        setBackgroundDrawable(BitmapDrawable())

        // When AlarmFinishActivity fires this callback, polling stops through stopJop.
        AlarmFinishActivity.setListener(mCommonCallback)

        // The views are lateinit and are bound before initData, whose response callbacks write to
        // them.
        mPopCl = contentView.findViewById(R.id.mPopCl)
        mListRv = contentView.findViewById(R.id.mListRv)
        mContentTv = contentView.findViewById(com.torvitor.pinsble.R.id.mContentTv)
        mListRv.layoutManager = LinearLayoutManager(context)
        mNothingCl = contentView.findViewById(R.id.mNothingCl)
        mNothingTv = contentView.findViewById(R.id.mNothingTv)
        mTitleTv = contentView.findViewById(com.torvitor.pinsble.R.id.mTitleTv)

        //初始化数据
        initData()

        //设置弹窗标题
        when (type) {
            // Type 1 is the booking mode; every other value is treated as the direct-remote mode.
            1 -> {
                mTitleTv.text = "请选择您要预约的远程程控医生"
            }
            else -> {
                mTitleTv.text = "请选择远程程控医生"
            }
        }
        //初始化控件监听
        contentView.findViewById<ConstraintLayout>(com.netease.nim.uikit.R.id.mBack).setOnClickListener {
            this.dismiss()
        }
        contentView.findViewById<ImageView>(R.id.mCancelImg).setOnClickListener {
            this.dismiss()
        }

        //recyclerview
        mListRv.addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL))
        mReserveAdapter=ReserveDoctorAdapter()
        mToRemoteAdapter=ToRemoteAdapter()
        // Only one of the two adapters is attached; the other still gets a click listener but
        // never receives data.
        when (type) {
            1 -> {
                mListRv.adapter=mReserveAdapter
            }
            else -> {
                mListRv.adapter=mToRemoteAdapter
            }
        }
        //预约须知
        updateView()
        //预约医生点击
        mReserveAdapter.addChildClickViewIds(R.id.mReserveRl)
        // Clears cached selection data first so getOrder starts from this doctor only.
        mReserveAdapter.setOnItemChildClickListener { _, _, position ->
            clearAllCacheData()
            getOrder(mReserveAdapter.data[position])
        }


        //进入远程
        mToRemoteAdapter.addChildClickViewIds(R.id.mRemoteRl)
        // checkRemoteInfo runs only when the listener reports that the audio, location, camera and
        // storage permissions were granted; a denial does nothing.
        mToRemoteAdapter.setOnItemChildClickListener { _, _, position ->
            val utils = PermissionUtils()
            utils.setListener{
                if (it) {
                    checkRemoteInfo(mToRemoteAdapter.data[position])
                }
            }
            utils.checkPermission(
                context as FragmentActivity,
                utils.AUDIO_LOCATION_CAMERA_STORAGE
            )

        }

        // Paired with the unregister in dismiss; without it onMessageEvent never receives
        // DirectRemoteControlOrderCreatedEvent.
        EventBus.getDefault().register(this)

    }

    /**
     * Ignores the Boolean value and always stops polling.
     */
    private val mCommonCallback= CommonCallback<Boolean>{
        stopJop()
    }

    /**
     * In booking mode the list loads once with no polling. In the other mode, the first request
     * starts here and a placeholder task is stored so that its onComplete starts the poll loop.
     */
    private fun initData(){
        //获取可预约医生
        if(type==1) {
            // The panel stays hidden until the first response arrives, because each branch sets
            // mPopCl visible.
            Ant.flyForWholeResponse(
                apiService.getReserveList(patient_real_id),
                object : Callback<HttpResponse<List<RemoteReserveDoctorBean>>>() {
                    override fun onSuccess(response: HttpResponse<List<RemoteReserveDoctorBean>>?) {
                        mPopCl.visibility = View.VISIBLE
                        // success is force-unwrapped, so a null response throws here instead of
                        // reaching the empty view.
                        if (response?.success!!) {
                           if (response.data.isNullOrEmpty()){
                               mListRv.visibility= View.GONE
                               mContentTv.visibility=View.VISIBLE
                               mNothingCl.visibility=View.VISIBLE
                               // Zero items gives the fixed empty height in setPopHeight, and the
                               // server error_code picks the message in updateError.
                               setPopHeight(0)
                               updateError(response.error_code)
                           }else{
                               mListRv.visibility= View.VISIBLE
                               mContentTv.visibility=View.VISIBLE
                               mNothingCl.visibility=View.GONE
                               setPopHeight(response.data.size)
                               mReserveAdapter.setList(response.data)
                           }
                        } else {
                            mListRv.visibility= View.GONE
                            mContentTv.visibility=View.VISIBLE
                            mNothingCl.visibility=View.VISIBLE
                            setPopHeight(0)
                            updateError(response.error_code)
                        }
                    }
                })
        }else{
            getDirectList()
            // This task is never scheduled. It only makes mTimerTask non-null so that onComplete
            // of the first request calls startRecycle.
            mTimerTask=object : TimerTask() {
                override fun run() {
                    getDirectList()
                }

            }

        }
    }

    /**
     * Fetches direct-remote doctors for patient_id and patient_real_id. The first call comes from
     * initData and later calls come from timer tasks armed by startRecycle. onComplete re-arms the
     * loop only while mTimerTask is set.
     */
    private fun getDirectList(){
        val map= mapOf("patient_id" to (patient_id), "patient_real_id" to patient_real_id)
        Ant.flyForWholeResponse(
            pinsDevApiService.getDirectDoctorList(map),
            object : Callback<HttpResponse<List<DirectRemoteBean>>>() {
                override fun onSuccess(respond: HttpResponse<List<DirectRemoteBean>>?) {
                    mPopCl.visibility = View.VISIBLE
                    // Reset before the outcome is known, so only an onAppError on this request can
                    // leave a non-zero code for startRecycle.
                    errorCode=0
                    if (respond?.success!!) {
                        if (respond.data.isNullOrEmpty()){
                            mListRv.visibility= View.GONE
                            mContentTv.visibility=View.VISIBLE
                            mNothingCl.visibility=View.VISIBLE
                            // This mode always passes 0 to updateError, so its empty message
                            // ignores the server code.
                            updateError(0)
                            setPopHeight(0)
                        }else{
                            setPopHeight(respond.data.size)
                            mToRemoteAdapter.setList(respond.data)
                            mListRv.visibility= View.VISIBLE
                            mContentTv.visibility=View.VISIBLE
                            mNothingCl.visibility=View.GONE
                        }
                    } else {
                        mListRv.visibility= View.GONE
                        mContentTv.visibility=View.VISIBLE
                        mNothingCl.visibility=View.VISIBLE
                        updateError(0)
                        setPopHeight(0)
                    }
                }

                // Only records the error code; the empty view set by onSuccess stays as it was.
                override fun onAppError(response: HttpResponse<HttpResponse<List<DirectRemoteBean>>>?): Boolean {
                    if(response!=null){
                        errorCode=response.error_code
                    }
                    return true
                }

                override fun onNetError(): Boolean {
                    return true
                }

                override fun onError(throwable: Throwable?): Boolean {
                    return true
                }

                // With mTimerTask null (stopJop ran, or startRecycle declined to schedule),
                // polling ends here. Otherwise the finished task is dropped and the next one is
                // armed.
                override fun onComplete() {
                    if(mTimerTask==null){
                        return
                    }
                    mTimerTask?.cancel()
                    mTimerTask=null
                    startRecycle()
                }

            })
    }

    /**
     * Arms a one-shot poll 3000 ms later. Its getDirectList ends in onComplete, which calls back
     * here, so the loop runs until a 506 error, stopJop, or the main activity is no longer on top.
     */
    fun startRecycle(){
        // Returning without setting mTimerTask also makes the next onComplete stop the loop.
        if(errorCode==506){
            return
        }
        // When another activity covers RemoteOldProgramMainNewActivity, nothing is scheduled and
        // polling stops until something calls startRecycle again.
        if(isActivityTop(this.context,RemoteOldProgramMainNewActivity::class.java.name)) {
            try {
                val task = object : TimerTask() {
                    override fun run() {
                        getDirectList()
                    }

                }
                mTimerTask = task
                // Storing the task first lets stopJop or panseJop cancel it before it fires.
                mTimer.schedule(task, 3000)
            } catch (e: Exception) {
                LogUtils.log("mTimer:" + e.message)
            }
        }
    }


    private fun bindConnection(doctorList:List<DirectRemoteBean>){
        mqttConnection.onNotice("DownNotice") {
            updateList(it as String,doctorList)
        }
        mqttConnection.onNotice("OnNotice") {
            updateList(it as String,doctorList)
        }
    }

    private fun updateList(data:String,doctorList:List<DirectRemoteBean>){
        val item=JsonTools.fromJson(data, ConnectBean::class.java)?:return
        doctorList.forEach { directRemoteBean ->
            if(directRemoteBean.doctor_real_id==item.requestId){
                getDirectList()
            }
        }
    }

    /**
     * Maps the code to a message: 0 gives the no-linked-doctor text, 101 the no-bookable-doctor
     * text with a link request, and any other code the general consult text. All three use the
     * same phone number.
     */
    private fun updateError(errorCode: Int){
        when(errorCode){
            0 ->{
                updateErrorView("暂无远程程控医生，如需远程程控，请联系客服为您关联程控医生：","400-000-0000")
            }
            101 ->{
                updateErrorView("暂无可预约的远程程控医生，如需预约，请联系客服为您关联程控医生：","400-000-0000")
            }else ->{
                updateErrorView("暂无可预约的远程程控医生，如需预约，请咨询客服：","400-000-0000")
            }
        }
    }

    /**
     * Appends the phone number as a blue, underline-free clickable span after the message text.
     */
    private fun updateErrorView(content:String,phone:String) {
        val builder = SpannableStringBuilder(content)
        val string2 = SpannableString(phone)
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // ACTION_DIAL only opens the dialer with the number filled in. When no activity
                // can handle it, the exception is caught and a toast is shown.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    UiUtils.showToast(context, "无法拨打电话")
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        // The span covers the whole number, from 0 to its length.
        string2.setSpan(clickableSpan2, 0, string2.length, 0)
        string2.setSpan(
            ForegroundColorSpan(Color.parseColor("#3072F6")),
            0,
            string2.length,
            0
        )
        builder.append(string2)
        mNothingTv.text = builder
        // ClickableSpan gets taps only with LinkMovementMethod set; the transparent highlight
        // hides the press highlight.
        mNothingTv.movementMethod = LinkMovementMethod.getInstance()
        mNothingTv.highlightColor = ContextCompat.getColor(context, R.color.C_transparent)
    }

    /**
     * Sizes mPopCl from the item count: 0 gives 346 dp. Otherwise the height is (size*104+136) dp,
     * capped at screenHeight*572/811 px; the cap test uses only size*104 dp.
     */
    private fun setPopHeight(size :Int){
        val product = 104
        val product2 = 136
        val product4 = 811
        val product5 = 572
        // Example: size 2 gives h = dip2px(208). On a 2400 px screen the cap is 2400*572/811 =
        // 1692 px with integer division. If h is below that, the height becomes 344 dp in px.
        val h = UiUtils.dip2px(context, (size * product))
        val screenHeight = context.applicationContext.resources.displayMetrics.heightPixels
        val params = mPopCl.layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        when (size) {
            0 -> {
                params.height = 346.dpToPx()
            }else ->{
                if (h > (screenHeight * product5 / product4)) {
                    params.height = (screenHeight * product5 / product4)
                } else {
                    params.height = (size * product + product2).dpToPx()
                }
            }
        }
        mPopCl.layoutParams = params
    }

    /**
     * Stops the timer and unregisters from EventBus on every dismiss, including the ones
     * toCheckRemote, toRemoteWaitRoom and getOrder trigger.
     */
    override fun dismiss() {
        super.dismiss()
        stopJop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Fired when a direct remote-control order is created. It continues the flow checkRemoteInfo
     * started by updating the chosen doctor_id when the event has a positive one, then checking
     * the sign-in state.
     */
    @Subscribe
    fun onMessageEvent(event: DirectRemoteControlOrderCreatedEvent) {
        if(selectData!=null){
            if(event.dircetOrderBean?.doctor_id!=null && event.dircetOrderBean!!.doctor_id!! >0){
                selectData?.doctor_id=event.dircetOrderBean!!.doctor_id!!
            }
            checkSignState(selectData!!)
        }
    }

    /**
     * Cancels the pending task and the Timer itself. The Timer cannot be reused after this, so
     * later schedules only end in startRecycle's catch. Exceptions are swallowed.
     */
    fun stopJop(){
        try {
            mTimerTask?.let {
                mTimerTask?.cancel()
                mTimerTask = null
            }
            // Timer.cancel lets a task that is already running finish but discards the rest.
            mTimer.cancel()
            LogUtils.log("recycle:getDirectList——finish")
        } catch (e: Exception) {

        }
    }
    /**
     * Cancels only the pending task and leaves mTimer usable, so a later startRecycle can arm it
     * again.
     */
    fun panseJop(){
        try {
            mTimerTask?.let {
                mTimerTask?.cancel()
                mTimerTask = null
            }
            LogUtils.log("recycle:getDirectList——finish")
        } catch (e: Exception) {

        }
    }


    /**
     * Assigned in the constructor; the API calls in the click paths below use it.
     */
    var ant: Ant
    /**
     * Asks the server for the last appointment content for this doctor. With appointment_order
     * true it goes straight to checkSignState. Otherwise it records the doctor and opens
     * RemoteOldInfoListActivity, and onMessageEvent resumes the flow once an order is created.
     */
    internal fun checkRemoteInfo(data: DirectRemoteBean){
        val map = ParamMap()
            .addParam("doctor_id",data.doctor_id)
            .addParam("patient_id",patient_id)
            .addParam("patient_real_id",patient_real_id)
        ant.run(apiService.appointmentGetLastContent(map), object : Callback<AppointmentLastContentBean>() {
            override fun onSuccess(bean: AppointmentLastContentBean) {
                // The comparison with true treats both null and false as no appointment.
                if (bean.appointment_order == true) {
                    checkSignState(data)
                } else {
                    // Cached data is cleared before selectData and reserveDoctorBean are set, so
                    // the new doctor is not wiped.
                    clearAllCacheData()
                    selectData=data
                    CurrentDoctorRemoteInfo.reserveDoctorBean= RemoteReserveDoctorBean(
                        data.doctor_id,
                        data.face_url?:"",
                        "",
                        "",
                        data.doctor_name,
                        0,
                        data.hospital_name?:"",
                        0,
                        "","",0,0,0, 503,null,
                        0,"","","","",
                        doctor_real_id = data.doctor_real_id)
                    // The fetched bean is handed to the next screen as is.
                    RemoteOldInfoListActivity.start(this@RemoteOldListPopupWindow.context, bean)
                }
            }
        })
    }

    /**
     * Fetches the patient's sign-in list. If this doctor_id appears there, its sign_time is copied
     * onto data and the waiting-room path runs. An empty list, no match or a failed request leads
     * to toCheckRemote.
     */
    private fun checkSignState(data: DirectRemoteBean){
        ant.run(pinsDevApiService.getSignInList(mapOf("patient_id" to patient_id)),object : Callback<List<DirectRemoteBean>>() {

            override fun onSuccess(listBean: List<DirectRemoteBean>?) {
                if (listBean.isNullOrEmpty()) {
                    toCheckRemote(data)
                } else {
                    // The search runs on a new thread, so both destinations switch back through
                    // runOnUiThread.
                    ThreadUtils.runOnNewThread {
                        var haveSign = false
                        for (item in listBean) {
                            if (item.doctor_id == data.doctor_id) {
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
                    }
                }
                // These finish calls run right after the search thread starts, without waiting for
                // it, and they run in both branches.
                RemoteOldInfoListActivity.finishActivity()
                ReserveActivity3.finishActivity()
                InquirySubmit1Fragment.finishRefActivity()
                InquirySubmitAllergyFragment.finishActivity()
            }

            // Both error paths still open RemoteOldCheckActivity without a sign flag, then fall
            // back to the default handling.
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
     * Stores the doctor as the current remote-control doctor in Singleton and UserUtils before
     * opening RemoteOldCheckActivity.
     */
    private fun toCheckRemote(data: DirectRemoteBean){
        Singleton.setCurrentRemoteCtrlDoctor(UserCommon.build(
            data.doctor_real_id,
            data.face_url,
            data.hospital_name,
            data.doctor_name
        ))
        UserUtils.saveRemoteDoctorBean(data)
        // runOnUiThread is needed because checkSignState may call this from a background thread;
        // dismiss here also stops polling.
        context.runOnUiThread{
            val intent = Intent(this@RemoteOldListPopupWindow.context, RemoteOldCheckActivity::class.java)
            context.startActivity(intent)
            dismiss()
        }
    }
    /**
     * Same as toCheckRemote, but the have_sign extra tells RemoteOldCheckActivity this doctor
     * already has a sign-in.
     */
    private fun toRemoteWaitRoom(data: DirectRemoteBean){
        Singleton.setCurrentRemoteCtrlDoctor(UserCommon.build(
            data.doctor_real_id,
            data.face_url,
            data.hospital_name,
            data.doctor_name
        ))
        UserUtils.saveRemoteDoctorBean(data)
        context.runOnUiThread{
            val intent = Intent(
                this@RemoteOldListPopupWindow.context,
                RemoteOldCheckActivity::class.java
            ).putExtra("have_sign", true)
            context.startActivity(intent)
            dismiss()
        }
    }

    /**
     * Looks up existing appointments with this doctor. None leads straight to
     * RemoteProtocolFragment. Otherwise a dialog offers to view the pending orders or, through
     * cancel, to book another date.
     */
    private fun getOrder(mData: RemoteReserveDoctorBean){
        ant.run(apiService.getAppointmentList(mapOf("patient_id" to patient_id,"doctor_id" to mData.doctor_id)),object : Callback<List<DirectRemoteBean>>() {

            override fun onSuccess(data: List<DirectRemoteBean>?) {
                // A null or empty list both count as no pending order.
                if (data.isNullOrEmpty()) {
                    CurrentDoctorRemoteInfo.reserveDoctorBean=mData
                    ComponentUtils.openFragmentOnLogin(this@RemoteOldListPopupWindow.context, RemoteProtocolFragment::class.java)
                    this@RemoteOldListPopupWindow.dismiss()
                } else {
                    val context = this@RemoteOldListPopupWindow.context
                    // The OK action opens the order list at tab 0 with all statuses and order type
                    // 503. Returning true is passed back to the dialog.
                    val builder = CancelAlertDialog.showDialog<Context>(context, "您有${data.size}个待程控订单") {
                        val intent = Intent(this@RemoteOldListPopupWindow.context, OrderListActivity::class.java)
                            .putExtra("com.torvitor.gardaza2.TAB_INDEX", 0)
                            .putExtra("com.torvitor.gardaza2.ORDER_STATUS", OrderStatusEnum.ALL.code)
                        intent.putExtra("com.torvitor.gardaza2.ORDER_TYPES", 503)
                        ComponentUtils.openActivityOnLogin(context, intent)
                        this@RemoteOldListPopupWindow.dismiss()
                        true
                    }.setOkLabel("去查看")
                    // Cancel repeats the no-order path: it sets reserveDoctorBean, opens the
                    // protocol fragment and dismisses the popup.
                    builder.setOnCancelListener {
                        CurrentDoctorRemoteInfo.reserveDoctorBean=mData
                        ComponentUtils.openFragmentOnLogin(this@RemoteOldListPopupWindow.context, RemoteProtocolFragment::class.java)
                        this@RemoteOldListPopupWindow.dismiss()
                    }
                    builder.setOnDismissListener {  }
                    val clickSpannable = SpannableString("约其他日期")
                    val color = ForegroundColorSpan(Color.parseColor("#FF4E3A"))
                    // The range 0..5 covers all five characters of the label.
                    clickSpannable.setSpan(color, 0, 5, SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setCancelBtnLabel(clickSpannable)
                    builder.showCancelButton(true)

                }
            }
        })
    }



    /**
     * Builds the booking notice and appends a blue clickable link that opens the notice page in
     * WebActivity.
     */
    private fun updateView() {
        LogUtils.log("本地url:https://docs.example/html/protocol/protocol_remotectrl_notice.html")
        val builder = SpannableStringBuilder("预约须知：建议您至少提前1天预约医生，开始程控前请您认真阅读")
        val clickSpannable = SpannableString("《程控告知书》")
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // RemoteSettingUtils.isTest() decides whether the test page or the live page is
                // used.
                val url = if (RemoteSettingUtils.isTest())
                    "https://docs.example/html/protocol/test/protocol_remotectrl_notice.html"
                else
                    "https://docs.example/html/protocol/protocol_remotectrl_notice.html"
                WebActivity.start(
                        this@RemoteOldListPopupWindow.context,
                    url,
                    ""
                )
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        clickSpannable.setSpan(clickableSpan, 0, clickSpannable.length, 0)
        clickSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#3072F6")), 0, clickSpannable.length, 0)
        builder.append(clickSpannable)
        // LinkMovementMethod is set so the ClickableSpan receives taps; the transparent highlight
        // hides the press highlight.
        mContentTv.movementMethod = LinkMovementMethod.getInstance()
        mContentTv.setText(builder)
        mContentTv.highlightColor = ContextCompat.getColor(context, R.color.C_transparent)
    }




    /**
     * Bound in the constructor before initData, so response callbacks can use them; reading any of
     * them earlier throws.
     */
    lateinit var mPopCl:ConstraintLayout
    lateinit var mListRv: RecyclerView
    lateinit var mContentTv: TextView
    lateinit var mNothingCl: ConstraintLayout
    lateinit var mNothingTv: TextView
    lateinit var mTitleTv: TextView
}
