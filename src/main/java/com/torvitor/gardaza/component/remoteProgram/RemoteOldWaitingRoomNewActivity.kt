/*
 * Runs a remote-session waiting room in which the patient waits for a doctor. It shows the
 * doctor's card, signs the patient in when the caller says that has not happened yet, and checks
 * by Bluetoothe LE scan that the saved controller is nearby. It also connects two MQTT channels:
 * the shared MqttConnection carries the Request/notice traffic, and MqttConnectManager subscribes
 * a per-pair topic. A 10-second timer keeps calling checkRequest, which sends a Request only while
 * the connection is up, the doctor is online, the screen is on top and no RequestSuccess has
 * arrived. The flags doctorOnline, isOnPause, mqttRequestSuccess and canBack link these parts, and
 * onResume resets them on every return before it rebinds MQTT and rescans.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.google.android.material.imageview.ShapeableImageView
import com.lihang.ShadowLayout
import com.torvitor.brasavel.business.ConnectBean
import com.torvitor.brasavel.business.UserCommon
import com.torvitor.brasavel.mq.Message
import com.torvitor.brasavel.mq.MqttConnection
import com.torvitor.brasavel.mq.Singleton
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_communication.data.AppServerCommunicationState
import com.torvitor.base_communication.data.AppServerConnectStateImp
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.gardaza.ActivityCounter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.component.home.business.RemoteKeyInfo
import com.torvitor.gardaza.component.remoteProgram.business.DoctorStateBean
import com.torvitor.gardaza.component.remotectrl.CommandOldVideoActivity
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.support.SensorData
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.EmqxUtils
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.checkAppKeyInfo
import com.torvitor.gardaza.utils.isAndroid12
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import `in`.xiandan.countdowntimer.CountDownTimerSupport
import `in`.xiandan.countdowntimer.OnCountDownTimerListener

import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class RemoteOldWaitingRoomNewActivity : BaseActivity() {

    /**
     * Read from the "have_sign" extra. When false, build signs in through saveSignSusses and the
     * back key asks for confirmation before leaving.
     */
    var haveSign = false
    override fun getLayoutId(): Int {
        return R.layout.activity_old_remote_waiting_room_new
    }

    /**
     * Builds the timer but does not start it; startCountDownTime starts it. Each tick, at the
     * countDownInterval that build passes (10000 ms), runs checkRequest, so a Request is retried
     * about every ten seconds for up to mAllTime.
     */
    private fun initCountDownTime(mAllTime: Long, countDownInterval: Long) {
        postLog("初始化计时器")
        mTimer = CountDownTimerSupport(mAllTime, countDownInterval).apply {
            setOnCountDownTimerListener(object : OnCountDownTimerListener {
                override fun onTick(millisUntilFinished: Long) {
                    checkRequest()
                }

                override fun onFinish() {

                }

                override fun onCancel() {
                    postLog("计时器取消")
                }

            })
        }
    }

    /**
     * Starts the timer only when isStart() reports false, so calls made while it is already
     * running change nothing except sendRequestCount.
     */
    fun startCountDownTime() {
        sendRequestCount = 1
        if (!mTimer?.isStart()!!) {
            postLog("计时开始")
            mTimer?.start()
        }
    }

    /**
     * Pauses only a running timer. checkRequest calls this whenever it cannot send, and a later
     * checkRequest that does send resumes it through startCountDownTime.
     */
    fun panseCountDownTime() {
        if (mTimer?.isStart()!!)
            mTimer?.pause()
    }

    fun stopCountDownTime() {
        mTimer?.stop()
    }

    var mTimer: CountDownTimerSupport? = null

    /**
     * Runs once, before the first onResume. It wires the views, loads the doctor card, stores the
     * doctor id and registers the EMQX state listener before the timer is created.
     */
    override fun build() {
        hideToolbar()
        val titleBar = findViewById<View>(R.id.mTitleLayout)
        val backLayout = titleBar.findViewById<RelativeLayout>(R.id.mBackRv)
        backLayout.setOnClickListener { v: View? ->
            onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        titleBar.findViewById<TextView>(R.id.mTitleTv).setText("候诊室")
        macAddress = BluetoothUtils.getControllerMac()
        mActivityRef = WeakReference(this)
        haveSign = intent.getBooleanExtra("have_sign", false)
        // When the extra is absent, toString on null gives the text "null", so orderSn is never
        // null.
        orderSn = intent.getStringExtra("order_sn").toString()
        leftBtn.setOnClickListener {
            onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // The status label starts in the offline style until getDoctorStatus or an MQTT notice
        // reports the doctor online.
        findViewById<TextView>(R.id.tv_doctor_status).apply {
            setText("离线")
            setTextColor(getResources().getColor(R.color.C_626466))
            setBackground(getResources().getDrawable(R.drawable.corner_4_e8eaed))
        }
        directRemoteBean = UserUtils.getRemoteDoctorBean()
        findViewById<TextView>(R.id.tv_doctor_name).setText(directRemoteBean.doctor_name)
        ImageUtils.displayRound15(
            findViewById<ShapeableImageView>(R.id.iv_doctor_photo),
            directRemoteBean.face_url, com.torvitor.gardaza.R.mipmap.icon_default_doctor
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (!haveSign) {
            saveSignSusses()
        }
        // Opens the tutorial clip. canBack is cleared so that onStop, which fires while the video
        // covers this screen, does not disconnect and finish. isOnPause is set so checkRequest and
        // AgreeTele stay idle until onResume clears it.
        findViewById<RelativeLayout>(R.id.mPermissionToPayVideoRv).setOnClickListener {
            canBack = false
            isOnPause = true
            val controllerMac = SpTools.getString("KEY_PROGRAMER_NAME") ?: ""
            // The substring checks run in order, so a name containing both 701 and 811 gets the
            // first clip. A missing name becomes "" and gets the last clip.
            val controllerUrl =
                if (controllerMac.contains("701") || controllerMac.contains("732")) {
                    "https://media.example/html/description/controller_binding/C701_remotet_control.mp4"
                } else if (controllerMac.contains("721")) {
                    "https://media.example/html/description/controller_binding/C721_remotet_control.mp4"

                } else if (controllerMac.contains("811")) {
                    "https://media.example/html/description/controller_binding/R811_remotet_control.mp4"

                } else {
                    "https://media.example/html/description/controller_binding/R802_remotet_control.mp4"
                }
            val intent = Intent(context, VideoPlayNewActivity::class.java)
            intent.putExtra("path", controllerUrl)
            context.startActivity(intent)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<RelativeLayout>(R.id.mPermissionToOpenRv).setOnClickListener {
            checkController()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Stores the doctor's real id in preferences under KEY_DOCTOR_REAL_ID for readers
        // elsewhere in the app.
        SpTools.saveProp("KEY_DOCTOR_REAL_ID",directRemoteBean.doctor_real_id)
        // The listener must be in place before checkEMQX runs in onResume, because a fresh
        // connection reports its connected state only through this listener, and that report is
        // what triggers the topic subscription.
        registerListener()
        initCountDownTime(mAllTime, 10000)
    }

    private fun registerListener() {
        MqttConnectManager.addConnectStateListener(appServerConnectStateImp)
    }



    /**
     * Each guard pauses the timer before returning. Sending resumes only when a later event calls
     * this again: a doctor-online notice, the delayed call from getDoctorStatus, or a tick while
     * the timer still runs.
     */
    private fun checkRequest() {
        if (!mqtt.isConnected) {
            panseCountDownTime()
            LogUtils.log("mqtt未连接")
            return
        }
        if (!doctorOnline) {
            panseCountDownTime()
            LogUtils.log("医生离线")
            return
        }
        if (isOnPause) {
            panseCountDownTime()
            LogUtils.log("当前页面不在栈顶")
            return
        }
        if (mqttRequestSuccess) {
            panseCountDownTime()
            LogUtils.log("已经发送request成功")
            return
        }
        // The requester field is the doctor's user_id, and the patient's user_real_id fills two
        // positions.
        val connectBean = ConnectBean(doctor.user_id, patient.user_real_id, patient.user_real_id, this.userId)
        sendRequestCount++
        postLog("第${sendRequestCount}次发送Request")
        // The connection is checked again right before sending, because the MQTT client can drop
        // between the first guard and this point.
        if (mqtt.isConnected){
            mqtt.sendTopNotice(
                Message(
                    "Request",
                    connectBean
                )
            )
        }else{
            postLog("mqtt未连接，发送request失败")
        }
        LogUtils.log("发起Request--> did:${doctor.user_id} pid:${UserUtils.getUserDetail().user_real_id}")
        postLog("候诊室MQ发送Request--> did:${doctor.user_id} pid:${UserUtils.getUserDetail().user_real_id}")
        // Restarts a paused timer so the next Request follows about 10 s later, unless
        // RequestSuccess or an AgreeTele notice sets mqttRequestSuccess first.
        startCountDownTime()
    }


    /**
     * Shows the "checking" card at once. The card is replaced by the success card when
     * leScanCallback matches the MAC, or by the fail card when a check fails or after 5 s in
     * mCheckRunnable.
     */
    private fun checkController() {
        showView(R.id.mCheckCard)
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        startScan()
    }


    /**
     * Bluetooth and location must both be on before permissions are checked. On Android 12 and
     * later the scan needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT; earlier versions need both
     * location permissions instead.
     */
    private fun startScan() {
        val bluetoothEnabled = BluetoothUtils.isBluetoothEnabled(this)
        if (!bluetoothEnabled) {
            showAlert("手机蓝牙未打开")
            showView(R.id.mFailCard)
            return
        }
        val locationOpen = SystemTools.isLocationOpen(context)
        if (!locationOpen) {
            showAlert("手机定位未打开")
            showView(R.id.mFailCard)
            return
        }
        if (isAndroid12()) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                //没有权限
                showAlert("未授予嘉医有品App蓝牙权限")
                showView(R.id.mFailCard)
                return
            }
            bluetoothAdapter?.startLeScan(leScanCallback)
            // The timeout is posted on every scan. Because onResume rescans each time, each return
            // to the screen gets its own 5-second window.
            mHandler.postDelayed(mCheckRunnable, 5000L)
        } else {
            if (ActivityCompat.checkSelfPermission(
                    this@RemoteOldWaitingRoomNewActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                    this@RemoteOldWaitingRoomNewActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                showAlert("未授予嘉医有品App定位权限")
                showView(R.id.mFailCard)
                return
            }
            bluetoothAdapter?.startLeScan(leScanCallback)
            mHandler.postDelayed(mCheckRunnable, 5000L)
        }
    }

    /**
     * Makes exactly one card in mViewList visible when viewId is in the list, and hides all three
     * when it is not. Every change is posted to the UI thread, so the scan callback can call this
     * from any thread.
     */
    private fun showView(viewId: Int) {
        for (id in mViewList) {
            runOnUiThread {
                if (id == viewId) {
                    findViewById<View>(id).visibility = View.VISIBLE
                } else {
                    findViewById<View>(id).visibility = View.GONE
                }
            }
        }
    }

    /**
     * canBack, isOnPause and mqttRequestSuccess are reset before MQTT is rebound, so coming back
     * from the tutorial video or a finished call starts a fresh Request cycle.
     */
    override fun onResume() {
        super.onResume()
        canBack = true
        isOnPause = false
        mqttRequestSuccess = false
        LogUtils.log("RemoteWaitingRoomActivity:onResume")
        initMqtt()
        checkController()
        checkEMQX()
        postLog("当前网络类型：" +  NetworkUtils.isNetworkConnected(context))
    }

    /**
     * Runs off the main thread. A fresh connect subscribes later through appServerConnectStateImp,
     * while an existing connection subscribes immediately.
     */
    private fun checkEMQX(){
        ThreadUtils.runOnNewThread {
            if (!MqttConnectManager.mqttHaveConnect()){
                MqttConnectManager.init(context as Activity,
                    EmqxUtils.getAppServerConnectConfig())
                MqttConnectManager.connectMqtt(appServerConnectStateImp)
            }else{
                updateSubScribe()
            }
        }
    }


    /**
     * Reacts only to the connected state. Every reconnect triggers a new subscription, and other
     * states are only logged.
     */
    val appServerConnectStateImp = object : AppServerConnectStateImp(){
        override fun appServerCommunicationStateChange(states: AppServerCommunicationState) {
            LogUtils.log("RemoteWaitingRoomNewActivity=================："+states)
            if (states == AppServerCommunicationState.connected){
                updateSubScribe()
            }
        }
    }

    /**
     * The topic joins the doctor's real id and the patient's real id with a dash. For example,
     * doctor 12 and patient 34 give "/pins/wave-control/req/12-34". onDestroy unsubscribes the
     * same stored topic.
     */
    private fun updateSubScribe(){
        ThreadUtils.runOnNewThread {
            topic = "/pins/wave-control/req/" + directRemoteBean.doctor_real_id + "-" + patient.user_real_id
            MqttConnectManager.subScribe(topic)
        }
    }

    override fun onStop() {
        super.onStop()
        // ActivityCounter.activityCount of 0 means no activity of the app is started, so the stop
        // is reported as the app entering the background.
        if (ActivityCounter.activityCount == 0) {
            SensorData.SensorCustomEvent(
                "enterBackground",
                userId,
                "RemoteWaitingRoomActivity"
            )
        }
        // While canBack is true, leaving the screen in any way ends the session: the patient is
        // disconnected and the activity finishes. The tutorial video and the accepted call clear
        // canBack to avoid that.
        if (canBack) {
            disconnectMqtt()
            finish()
        }
    }

    private fun initMqtt() {
        // On a lost connection, a network check chooses the message: a reachable network gets the
        // connection-error dialog and no network gets the network dialog. Both dialogs disconnect
        // and finish.
        mqtt.onNotice("_MQTT_CONNECTION_LOST") {
            if (NetworkUtils.isNetworkConnected(context)) {
                showMqttError()
                postLog("MQTT连接出现异常")
            } else {
                showNet()
                postLog("网络出现异常")
            }
        }
        if (!mqtt.isConnected) {
            ThreadUtils.runOnNewThread {
                // Registered before connecting too: the success notice fires on the client's thread
                // as soon as the connection is made.
                bindConnection(false)
                if (checkAppKeyInfo(this)) {
                    mqtt.connect(
                        RemoteKeyInfo.access_key_id,
                        RemoteKeyInfo.access_key_secret,
                        patient.user_real_id.toString()
                    )
                }
            }
        } else {
            // Handlers are still rebound when already connected, because earlier handlers may have
            // been removed by removeAllNotices, for example after an accepted call.
            ThreadUtils.runOnNewThread {
                bindConnection(true)
            }
        }
    }

    /**
     * haveConnect decides when the doctor's status is first fetched. When already connected, it is
     * fetched now; otherwise it is fetched once MQTT_CONNECTION_SUCCESS fires.
     */
    private fun bindConnection(haveConnect: Boolean) {
        mqtt.onNotice("DownNotice") { s ->
                updateDoctorStatusFromMqtt(false, s as String)
        }
        mqtt.onNotice("OnNotice") { s ->
                updateDoctorStatusFromMqtt(true, s as String)
            }

        // Stops further Requests: the next checkRequest sees the flag, pauses the timer and
        // returns.
        mqtt.onNotice("RequestSuccess") {
                mqttRequestSuccess = true
                postLog("候诊室接收到Request响应--> did:${doctor.user_id} pid:${UserUtils.getUserDetail().user_real_id}")
        }
        // canBack is cleared before anything else, so the stop caused by the call screen does not
        // disconnect the session that the call uses.
        mqtt.onNotice("AgreeTele") { s ->
                canBack = false
                VideoPlayNewActivity.FinishVideoPlayNewActivity()
                val agreeTele = Singleton.getCurrentRemoteCtrlDoctor()
                val teleBean =
                    JsonTools.fromJson(
                        s as String?,
                        ConnectBean::class.java
                    )
                // Leaves without opening the call unless the notice names this room's doctor and patient.
                if (agreeTele.user_id != teleBean.doctorId || UserUtils.getUserDetail().user_real_id != teleBean.patientId) {
                    return@onNotice
                }
                if (isOnPause) {
                    return@onNotice
                }
                val intent = Intent(context, CommandOldVideoActivity::class.java)
                intent.putExtra("order_sn", orderSn)
                context.startActivity(intent)
                // After the call opens, Requests stop, this screen counts as not on top, and every
                // notice handler is dropped. The next onResume rebinds them through initMqtt.
                mqttRequestSuccess = true
                isOnPause = true
                mqtt.removeAllNotices()
                LogUtils.log("医生接入--> did:${agreeTele.user_id} pid:${UserUtils.getUserDetail().user_real_id}")
        }
        // Fires when the same account takes the session on another device. The local connection is
        // dropped before the dialog appears, and confirming goes back to the home screen.
        mqtt.onNotice("OnlineUserDownLine") {
            postLog("mqtt互踢：正在其他终端上使用远程程控服务")
            disconnectMqtt()
            showDialog("您正在其他终端上使用远程程控服务，本账号将退出远程程控！"
            ) {
                toHome()
                true
            }
        }
        if (haveConnect) {
            getDoctorStatus()
        } else {
            mqtt.onNotice("MQTT_CONNECTION_SUCCESS") {
                postLog("候诊室MQTT连接成功-->did:${doctor.user_id} pid:${UserUtils.getUserDetail().user_real_id}")
                getDoctorStatus()
            }
        }
    }


    private fun showMqttError() {
        showDialog("连接出现异常！请退出当前页面，稍后重新进入【候诊室】申请远程程控。") {
            disconnectMqtt()
            finish()
            true
        }
    }

    private fun showNet() {
        showDialog("网络出现异常！为了避免网络不稳定等因素影响程控操作，程序已主动断开连接。请选择稳定的网络环境，并退出当前页面，重新进入【候诊室】申请远程程控。") {
            disconnectMqtt()
            finish()
            true
        }
    }

    /**
     * Closes the program main screen as well as this one, through its static finish helper.
     */
    private fun toHome() {
        RemoteOldProgramMainNewActivity.finishRemoteProgramMainNewActivity()
        finish()
    }

    /**
     * Always shows the dialog on the UI thread, because MQTT and HTTP callbacks call this from
     * other threads. Nothing is shown while showErrorDialog is assigned and still showing.
     */
    private fun showDialog(msg: CharSequence, onOkListener: AlertDialog.OnOkListener) {
        runOnUiThread {
            if (::showErrorDialog.isInitialized && showErrorDialog.isShowing) {
                return@runOnUiThread
            }
            AlertDialog.showDialog(
                context as Activity,
                msg,
                onOkListener,
                false
            )
        }
    }

    /**
     * The doctor counts as online only for a non-null reply with online_state == 1. In that case
     * the first Request follows 2000 ms later through mHandler, and onDestroy removes that call if
     * it is still pending.
     */
    private fun getDoctorStatus() {
        val call = pinsDevApiService.getOnLineDoctor(directRemoteBean.doctor_real_id)
        Ant.fly(this, call, object : Callback<DoctorStateBean>() {
            override fun onSuccess(doctorState: DoctorStateBean?) {
                if (doctorState != null&&doctorState.online_state == 1) {
                    postLog("延迟两秒发request")
                    updateDoctorStatus(true)
                    mHandler.postDelayed(Runnable {
                        checkRequest()
                    },2000)
                } else {
                    updateDoctorStatus(false)
                }
            }

            override fun onAppError(response: HttpResponse<DoctorStateBean>): Boolean {
                showAppError()
                return true
            }

            override fun onError(throwable: Throwable): Boolean {
                showAppError()
                return true
            }

            override fun onNetError(): Boolean {
                showNet()
                return true
            }
        })
    }

    /**
     * Confirming drops all MQTT handlers and closes the sign-in screen and this one, without
     * disconnecting the client.
     */
    private fun showAppError() {
        showDialog("服务器异常！请退出当前页面，稍后重新进入【候诊室】申请远程程控。") {
            mqtt.removeAllNotices()
            com.torvitor.gardaza.component.remoteProgram.RemoteSignInActivity.finishSignInActivity()
            finish()
            true
        }
    }

    /**
     * Carries only the patient's real id and userId. It is sent only while connected and is
     * otherwise only logged.
     */
    private fun sendPatientDisconnect() {
        val connectBean = ConnectBean(patient.user_real_id, userId)
        if (mqtt.isConnected){
            mqtt.sendTopNotice(Message("PatientDisconnect", connectBean))
        }else{
            postLog("mqtt未连接，发送PatientDisconnect失败")
        }
    }


    /**
     * Notices whose JSON does not parse, or whose requestId differs from this room's
     * doctor_real_id, are ignored. A match also updates the online flag on the shared doctor
     * object from Singleton.
     */
    private fun updateDoctorStatusFromMqtt(online: Boolean, data: String) {
        val connectBean = JsonTools.fromJson(data, ConnectBean::class.java)
        if (connectBean == null) {
            return
        }
        val requestId = connectBean.requestId
        if (requestId == directRemoteBean.doctor_real_id) {
            val agreeTele = Singleton.getCurrentRemoteCtrlDoctor()
            agreeTele.setOnline(online)
            runOnUiThread {
                updateDoctorStatus(online)
                if (online) {
                    doctorOnline = true
                    checkRequest()
                    postLog("医生上线：did:${doctor.user_id} pid:${UserUtils.getUserDetail().user_real_id}")
                } else {
                    mqttRequestSuccess = false
                    doctorOnline = false
                    postLog("医生下线：did:${doctor.user_id} pid:${UserUtils.getUserDetail().user_real_id}")
                }
            }
        }
    }


    /**
     * Sets doctorOnline together with the label style, so the label and the checkRequest guard
     * never disagree.
     */
    private fun updateDoctorStatus(isOnline: Boolean) {
        if (isOnline) {
            doctorOnline = true
            findViewById<TextView>(R.id.tv_doctor_status).apply {
                setText("在线")
                setTextColor(getResources().getColor(R.color.C_1bb359))
                setBackground(getResources().getDrawable(R.drawable.corner_4_e3fcf7))
            }
        } else {
            doctorOnline = false
            findViewById<TextView>(R.id.tv_doctor_status).apply {
                setText("离线")
                setTextColor(getResources().getColor(R.color.C_626466))
                setBackground(getResources().getDrawable(R.drawable.corner_4_e8eaed))
            }
        }
    }

    /**
     * Tears down what the other methods started: the state listener, the topic, the timer, any
     * running scan and every pending mHandler callback, including the scan timeout and the delayed
     * Request. An exception from any step is caught and ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            MqttConnectManager.removeConnectStateListener(appServerConnectStateImp)
            MqttConnectManager.unSubScribe(topic)
            stopCountDownTime()
            bluetoothAdapter?.stopLeScan(leScanCallback)
            mHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    /**
     * PatientDisconnect goes out before the handlers are removed and the client disconnects,
     * because it can only be sent over a live connection. When not connected, nothing happens.
     */
    private fun disconnectMqtt() {
        if (mqtt.isConnected) {
            sendPatientDisconnect()
            mqtt.removeAllNotices()
            mqtt.disconnect()
        }
    }

    /**
     * Fires 5 s after a scan starts. If the checking card is still showing, no matching device was
     * seen, so the fail card is shown. The scan stops in either case.
     */
    val mCheckRunnable = Runnable {
        val mCheckCard = findViewById<ShadowLayout>(R.id.mCheckCard)
        if (mCheckCard.visibility == View.VISIBLE) {
            showView(R.id.mFailCard)
        }
        bluetoothAdapter?.stopLeScan(leScanCallback)
    }

    var isOnPause = false

    var bluetoothAdapter: BluetoothAdapter? = null

    val mViewList = listOf(
        R.id.mSuccessCard,
        R.id.mFailCard,
        R.id.mCheckCard
    )

    var mqttRequestSuccess = false

    /**
     * The MqttConnection shared through Singleton. Handlers registered here live on that shared
     * client until removeAllNotices runs.
     */
    private var mqtt: MqttConnection = Singleton.getMqttConnection()


    var macAddress = ""

    /**
     * doctor and patient are read once, when the activity is constructed, and every Request and
     * log line uses those snapshots.
     */
    private var doctor: UserCommon = Singleton.getCurrentRemoteCtrlDoctor()

    private val patient: PatientDetail = UserUtils.getUserDetail()

    var orderSn = ""
    private var canBack = true

    val mHandler = Handler()

    lateinit var showErrorDialog: AlertDialog

    var doctorOnline = false

    /**
     * The static helper finishes this screen from other screens. The WeakReference keeps the
     * helper from holding a finished activity in memory.
     */
    companion object {
        private var mActivityRef: WeakReference<RemoteOldWaitingRoomNewActivity>? = null

        fun finishRemoteWaitingRoomNewActivity() {
            if (mActivityRef != null && mActivityRef?.get() != null) {
                val activity = mActivityRef?.get()
                activity!!.finish()
            }
        }
    }

    private lateinit var directRemoteBean: DirectRemoteBean

    var topic = ""

    val mExeutor: ExecutorService = Executors.newSingleThreadExecutor()

    var sendRequestCount = 0
    /**
     * The timer's total length: 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, or 8,640 ten-second
     * ticks.
     */
    val mAllTime = 24*60*60*1000L

    /**
     * A device counts as found only when its address exactly equals the controller MAC read in
     * build.
     */
    val leScanCallback =
        BluetoothAdapter.LeScanCallback { bluetoothDevice, rssi, scanRecord ->
            if (bluetoothDevice.address == macAddress) {
                showView(R.id.mSuccessCard)
            }
        }

    /**
     * Writes each event to the local log and to LogStorePrinter as a warning under the
     * V4RemoteProgram tag.
     */
    private fun postLog(evenInfo:String){
        LogUtils.log(evenInfo)
        LogStorePrinter.getInstance().putEvent(
            evenInfo, LogConst.warning,
            "V4RemoteProgram"
        )
    }



    /**
     * When haveSign is false, the back key opens a confirmation dialog, and confirming disconnects
     * and finishes. When haveSign is true, the screen finishes at once and onStop handles the
     * disconnect if canBack is set.
     */
    override fun onBackPressed() {
        if (!haveSign) {
            AlertDialog.showDialog(context as Activity,
                "请尽量在此等候医生，如果您离开，医生叫号时可能会通过短信通知您，请收到短信及时返回候诊室",
                AlertDialog.OnOkListener {
                    canBack = true
                    disconnectMqtt()
                    finish()
                    true
                }, true)
        } else {
            finish()
        }
    }

    /**
     * Sends both the short and real ids of the patient and doctor. Every result of the request is
     * ignored, and the timestamp below is stored right after the request is queued, whether or not
     * the sign-in succeeds.
     */
    private fun saveSignSusses() {
        val map = ParamMap()
        map.put("patient_id", this.userId)
        map.put("doctor_id", directRemoteBean.doctor_id)
        map.put("patient_real_id", patient.user_real_id)
        map.put("doctor_real_id", directRemoteBean.doctor_real_id)
        val call = apiService.signIn(map)
        Ant.fly(context as Activity, call, object : Callback<Any>() {
            override fun onSuccess(result: Any?) {}
            override fun onNetError(): Boolean {
                return true
            }

            override fun onAppError(response: HttpResponse<Any>): Boolean {
                return true
            }

            override fun onError(throwable: Throwable): Boolean {
                return true
            }
        })
        //存储签到时间戳
        SpTools.saveProp(
            "REMOTESIGNIN${BluetoothUtils.getControllerMac()}${UserUtils.getUserId()}",
            "${System.currentTimeMillis()}"
        )
    }


}
