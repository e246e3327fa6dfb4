/*
 * Runs the patient side of a remote programming video call: the screen rings and vibrates until
 * the patient accepts, then joins the video channel and relays doctor commands over MQTT. Two
 * message paths share the activity. One is named notices bound on the RemoteSingleton connection,
 * carrying commands, finish, offline, error and resolution messages. The other is raw messages on
 * requestTopic from MqttConnectManager, which are handed to the EEG presenter on a single-thread
 * executor. build() wires views and listeners, onResume() reconnects both paths, onStop() either
 * tears down an unaccepted call or only notifies the PC, and finish() releases everything.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.SystemClock
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.utils.glide.ImageUtils
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.base_communication.data.AppServerCommunicationImp
import com.torvitor.base_communication.data.AppServerCommunicationState
import com.torvitor.base_communication.data.AppServerConnectStateImp
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.setRemoteMode
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.offBluetoothAdapterStateChange
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.onBluetoothAdapterStateChange
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.byteArrayToHexString
import com.torvitor.pinscomponentremoteprogram.base.BaseRecyclerViewActivity
import com.torvitor.pinscomponentremoteprogram.mq.ConnectBean
import com.torvitor.pinscomponentremoteprogram.mq.Message
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSingleton
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteActivityCounter
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.MsgBean
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail
import com.torvitor.pinscomponentremoteprogram.section.eeg.RemotePinsCollectEegPresenter
import com.torvitor.pinscomponentremoteprogram.section.main.RemoteProgramMainNewActivity
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.UpdateCheckingEvent
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.PhoneCallListener
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.PhoneCallReceiver
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.RemoteBaseVideoFragment
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.RemoteCommandRunnerPresenter
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.RemoteVideoAgoraFragment
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data.AppInfo
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data.AppMsgInfo
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data.ExtraInfo
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data.MsgType
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils
import com.torvitor.pinscomponentremoteprogram.utils.PermissionUtils
import com.torvitor.pinscomponentremoteprogram.utils.checkAppKey
import com.torvitor.pinscomponentremoteprogram.utils.getAppServerConnectConfig
import com.torvitor.pinscomponentremoteprogram.utils.getRemoteCommandKeyword
import com.torvitor.pinscomponentremoteprogram.utils.getRemoteCommandType
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.torvitor.pinscomponentremoteprogram.utils.vibrate
import com.torvitor.pinscomponentremoteprogram.utils.virateCancle
import com.torvitor.pinscomponentremoteprogram.view.recycleView.ViewHolder

import io.agora.rtc2.video.VideoEncoderConfiguration

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Subclasses BaseRecyclerViewActivity with MsgBean items. The inherited dataList, adapter and
 * setAdapter back the newest-first message log that addMsg fills and buildAdapterView renders.
 */
class RemoteCommandVideoActivity : BaseRecyclerViewActivity<MsgBean>() {

    /**
     * Holds the last dialog opened by showDialog, so a second one is skipped while this one is
     * still showing. The exit confirmation from onBackPressed is not stored here.
     */
    var alertDialog: AlertDialog? = null

    /**
     * Created in build(). Its executeFlg is set before each command runs, so a command that
     * arrives while the flag is true gets error 109 instead of running.
     */
    var commandRunner: RemoteCommandRunnerPresenter? = null
    /**
     * Created the first time a message arrives on requestTopic, on the executor thread. Later
     * messages call updateDate on the same instance.
     */
    var remotePinsCollectEegPresenter: RemotePinsCollectEegPresenter? = null

    private var phoneCallReceiver: PhoneCallReceiver? = null
    var fragmentManager: FragmentManager? = null

    // Mqtt
    var mqtt = RemoteSingleton.getMqttConnection()
    /**
     * Read once at construction. Its user_id is built into requestTopic at the same moment, so a
     * later doctor change does not reach the topic.
     */
    var doctor = RemoteSingleton.getCurrentRemoteCtrlDoctor()
    /**
     * Initialised at construction and read again in build(). sendMsgToPc, sendPatientDisconnect
     * and connectSignalR use its user_real_id.
     */
    var patient: RemotePatientDetail = RemoteContext.share.remotePatientDetail
    /**
     * Stays empty unless the launching intent carries order_sn. It is passed to the video fragment
     * in build().
     */
    var orderSn: String = ""

    // Fragment
    var videoFragment: RemoteBaseVideoFragment = RemoteVideoAgoraFragment()

    var mLogStorePrinter = LogStorePrinter.getInstance()

    /**
     * Set from patient.user_real_id in build(). It is the channel id for joinChannel, and
     * FinishTele messages whose requestId differs from it are ignored.
     */
    var pid: Int = 0

    /**
     * Same source as patient. Here it is used only to build requestTopic during construction.
     */
    var detail: RemotePatientDetail = RemoteContext.share.remotePatientDetail

    /**
     * An empty list that is serialised into every doError call as the byte payload.
     */
    var byteResult: List<ByteArray> = arrayListOf()

    //当前患者连接医生时所在候诊室的状态
    var isChecking: Boolean = false

    /**
     * Non-null only after initCallReceiver gets the service. removePhoneStateListener clears it
     * together with phoneCallReceiver.
     */
    private var telephonyManager: TelephonyManager? = null

    //启动单起线程执行程控指令
    var executor = Executors.newSingleThreadExecutor()

    //需要监听的mqtt 申请topic
    var requestTopic: String = "/pins/wave-control/req/" + doctor.user_id + "-" + detail.user_real_id

    /**
     * 自定义mqtt状态监听类
     */
    var appServerConnectStateImp: AppServerConnectStateImp = object : AppServerConnectStateImp() {
        // Subscribes on every transition to connected, so each reconnect subscribes requestTopic
        // again. Other states are ignored.
        override fun appServerCommunicationStateChange(state: AppServerCommunicationState) {
            if (state === AppServerCommunicationState.connected) {
                //连接成功后在此方法进行mqtt topic订阅
                updateSubScribe()
            }
        }
    }

    /**
     * 自定义mqtt消息监听类
     */
    var appServerCommunicationImp: AppServerCommunicationImp = object : AppServerCommunicationImp() {
        // Takes only messages on requestTopic. The work is queued on the single-thread executor,
        // so EEG messages are handled one at a time in arrival order, off the delivering thread.
        override fun appServerCommunicationReceive(message: String, topic: String) {
            if (topic == requestTopic) {
                try {
                    executor.submit(Runnable {
                        //通过获取唯一的EEGPresent 队列式顺序执行脑电实时采集业务逻辑
                        val info = ExtraInfo()
                        // While the presenter is still running an earlier collection, a new
                        // message is answered with a 109 failure and an empty hex payload. That
                        // message is dropped, not queued behind the running one.
                        if (remotePinsCollectEegPresenter != null && remotePinsCollectEegPresenter?.executeFlg?.get() == true) {
                            remotePinsCollectEegPresenter?.responseResult(
                                false,
                                109,
                                byteArrayToHexString(ByteArray(0)),
                                JsonTools.toString(info),
                                4,
                                R.string.remote_error_109
                            )
                            return@Runnable
                        }
                        if (remotePinsCollectEegPresenter == null) {
                            // The first message creates the presenter through getInstance. The
                            // sleep that follows blocks only the executor thread, which also
                            // delays any queued messages.
                            remotePinsCollectEegPresenter = RemotePinsCollectEegPresenter.getInstance(this@RemoteCommandVideoActivity, doctor.user_id)
                            //避免两个蓝牙指令发送队列同时执行：初始化脑电逻辑后延时，让EEG的发送队列开启后，再进行PC点的触发
                            SystemClock.sleep(200)
                        } else {
                            // Refreshes the presenter's context and doctor id before reusing it.
                            remotePinsCollectEegPresenter?.updateDate(this@RemoteCommandVideoActivity, doctor.user_id)
                        }
                        // getInstance may return null. That case is only logged, and the ?. call
                        // below then skips initData for this message.
                        if (remotePinsCollectEegPresenter == null) {
                            LogStorePrinter.getInstance().putEvent("脑电实时采集：remoteCollectEegPresenter初始化失败", linkedMapOf(), LogConst.warning, "EEGDataCollect")
                        }
                        remotePinsCollectEegPresenter?.initData(message)
                    })
                } catch (e: Exception) {
                    e.message
                }
            }
        }

        // Outgoing data needs no handling on this path.
        override fun appServerCommunicationSend(message: String) {}
    }

    /**
     * 更新监听主题
     */
    private fun updateSubScribe() {
        // Called from the connected callback and from checkEMQX when MQTT is already connected.
        // The same topic can therefore be subscribed more than once over the activity's life.
        LogStorePrinter.getInstance().putEvent("远程实时采集：开始订阅主题：$requestTopic",
            linkedMapOf(),
            LogConst.warning,
            "EEGDataCollect")
        MqttConnectManager.subScribe(requestTopic)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_remotectrl_video
    }

    /**
     * Adds both MQTT listeners before asking for the PHONE permission. The call-state receiver is
     * created only if the permission callback reports it granted. A denial is logged and the
     * session goes on without call tracking.
     */
    private fun registerListener() {
        MqttConnectManager.addConnectStateListener(appServerConnectStateImp)
        MqttConnectManager.addDataListener(appServerCommunicationImp)
        //电话状态监听
        val permissionUtils = PermissionUtils().apply {
            setListener { allow ->
                if (allow) {
                    initCallReceiver()
                } else {
                    PinsLogger.logWarn("电话权限被拒绝，无法监听来电状态")
                }
            }
        }
        permissionUtils.checkPermission(this, permissionUtils.PHONE)
    }

    /**
     * 初始化电话状态监听器
     */
    private fun initCallReceiver() {
        try {
            // Any failure, including a SecurityException from listen, is logged and leaves the
            // call running without call tracking. After such a failure telephonyManager may be set
            // while no listener is registered.
            telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            phoneCallReceiver = PhoneCallReceiver()

            // 设置电话状态监听回调
            phoneCallReceiver?.setPhoneCallListener(object : PhoneCallListener {
                override fun onCallRinging(phoneNumber: String?) {
                    PinsLogger.logDebug("远程程控过程中来电: $phoneNumber")
                    // Only ringing is forwarded to the PC, as a callIn message with the number.
                    // Answering and hanging up are only logged.
                    sendMsgToPc(MsgType.callIn.value, "APP来电: $phoneNumber")
                }

                override fun onCallAnswered(phoneNumber: String?) {
                    PinsLogger.logDebug("远程程控过程中接听电话: $phoneNumber")
                }

                override fun onCallEnded(phoneNumber: String?) {
                    PinsLogger.logDebug("远程程控过程中挂断电话: $phoneNumber")
                }
            })

            // 注册监听器
            telephonyManager?.listen(phoneCallReceiver!!, PhoneStateListener.LISTEN_CALL_STATE)

            PinsLogger.logInfo("电话状态监听器注册成功")

        } catch (e: SecurityException) {
            PinsLogger.logError("电话监听权限不足: ${e.message}")
        } catch (e: Exception) {
            PinsLogger.logError("电话监听初始化失败: ${e.message}")
        }
    }

    /**
     * Override that sets up the screen. It reads intent extras, starts ringing, mounts the video
     * fragment, shows the accept panel and hides the ongoing panel and message list, then wires
     * listeners. doctorConnected and the connecting and connected messages are set at once, before
     * any MQTT exchange happens.
     */
    override fun build() {

        if (intent.getStringExtra("order_sn") != null) {
            // getStringExtra is read twice. The null check first keeps the !! from throwing.
            orderSn = intent.getStringExtra("order_sn")!!
        }

        isChecking = intent.getBooleanExtra("isChecking", false)

        // The fragment gets the order and doctor id before it is attached below.
        videoFragment.setRemoteData(orderSn, doctor.user_id)

        // Transparent status bar with the layout drawn beneath it, so the video can fill the
        // screen.
        window.statusBarColor = 0x00000000
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Ringing and vibration loop until StopNoise runs. Accept, back confirmation, onStop on an
        // unaccepted call and most MQTT notices call it.
        startRing()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context.hideToolbar()
        setTitleBack {
            onBackPressed()
        }

        // Re-reads the patient so that pid reflects RemoteContext at build time rather than at
        // construction.
        patient = RemoteContext.share.remotePatientDetail
        pid = patient.user_real_id


        fragmentManager = supportFragmentManager
        // commitAllowingStateLoss lets the add go through even if the instance state has already
        // been saved.
        supportFragmentManager.beginTransaction().add(R.id.video_layout, videoFragment).commitAllowingStateLoss()

        commandRunner = RemoteCommandRunnerPresenter(this)

        findViewById<RecyclerView>(R.id.msg_box).layoutManager = LinearLayoutManager(context)
        setAdapter(findViewById<RecyclerView>(R.id.msg_box))

        addMsg(R.string.connecting)

        //医生基本信息
        ImageUtils.displayRound(findViewById<ImageView>(R.id.doctor_image), doctor.face_url, R.mipmap.icon_default_doctor)
        findViewById<TextView>(R.id.doctor_name).text = doctor.user_name
        findViewById<TextView>(R.id.hospital_name).text = doctor.hospital_name

        // The runner is marked as connected to the doctor before the patient has accepted.
        commandRunner!!.doctorConnected.set(true)

        addMsg(R.string.connected)

        // Starting state: the accept panel and waiting text show, and the ongoing controls and
        // message list stay hidden. onStop uses the hidden message list to tell an unaccepted call
        // from a running session.
        findViewById<ConstraintLayout>(R.id.cl_accept).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_wait).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_ongoing).visibility = View.GONE
        findViewById<RecyclerView>(R.id.msg_box).visibility = View.GONE

        registerListener()

        findViewById<ImageView>(R.id.icon_switch).setOnClickListener {
            videoFragment.switchCamera()
        }

        // Accept stops the ringing, joins the channel with pid, swaps the panels and asks the PC
        // for a resolution. The PC's answer arrives later as a GetCommonMsg video_resolution
        // message.
        findViewById<ImageView>(R.id.icon_agree).setOnClickListener {
            StopNoise()
            videoFragment.joinChannel(pid)

            findViewById<ConstraintLayout>(R.id.cl_accept).visibility = View.GONE
            findViewById<TextView>(R.id.tv_wait).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_ongoing).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.msg_box).visibility = View.VISIBLE

            sendMsgToPc(MsgType.displayResolution.value, "给PC端发送消息开始下发分辨率按钮")
        }

        // Both hang-up buttons and the back arrow go through onBackPressed, so each one shows the
        // exit confirmation.
        findViewById<ImageView>(R.id.icon_handon).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.icon_handon_2).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }


        // 解绑IPG按钮
        findViewById<TextView>(R.id.removeBind).setOnClickListener {
            PinsBLE.shared.unBindDevice()
        }

        // 移除IPG已经连接的信息
        findViewById<TextView>(R.id.removeIpg).setOnClickListener {

            // Clears the stored device id only for IPG types that report BLE support. Nothing
            // happens when no IPG is set.
            PinsBLE.shared.bluetoothIpg?.let { ipg ->

                if (ipg.deviceType.supportedBLE()) {
                    ipg.deviceId = ""
                }
            }
        }

        // Registers for UpdateCheckingEvent. finish() unregisters it.
        EventBus.getDefault().register(this)

        onBluetoothStateChange()
    }


    /**
     * 监听手机蓝牙开关变化 并修改相关变量
     */
    fun onBluetoothStateChange() {
        // Registered under this activity's class, so finish() can remove it with the same key.
        // Events that arrive while the window lacks focus are ignored. Turning Bluetooth off marks
        // both the IPG and the patient programmer as not connected; turning it on changes nothing.
        PinsBLE.shared.onBluetoothAdapterStateChange(this::class.java) { isOpen ->
            if (!this.hasWindowFocus()) {
                return@onBluetoothAdapterStateChange
            }
            if (!isOpen) {
                //关闭蓝牙后，同步修改 “是否已建立蓝牙连接”
                PinsBLELogUtils.share.PinsBLELogWaring(null, "监听到手机蓝牙开关关闭，将设备连接状态刷新为未连接")
                PinsBLE.shared.bluetoothIpg?.hasBeenConnected = false
                PinsBLE.shared.patientProgrammer?.hasBeenConnected = false
            }
        }
    }

    /**
     * Plays the default ringtone on the ring stream, looping, and vibrates through the vibrate
     * helper with a fixed pattern and repeat index 0. Errors from setDataSource and prepare are
     * only printed, and start() is still called after them. Each call replaces mMediaPlayer;
     * StopNoise releases it.
     */
    private fun startRing() {
        val uri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        mMediaPlayer = MediaPlayer()
        try {
            mMediaPlayer!!.setDataSource(this, uri)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        mMediaPlayer!!.setAudioStreamType(AudioManager.STREAM_RING)
        mMediaPlayer!!.isLooping = true
        try {
            mMediaPlayer!!.prepare()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        mMediaPlayer!!.start()
        val pattern = longArrayOf(1000, 1000, 1000, 1000)
        vibrate(this, pattern, 0)
    }

    @Subscribe
    fun onEvent(event: UpdateCheckingEvent) {
        isChecking = event.isChecking
        PinsLogger.logInfo("候诊室连接方法结束isChecking:$isChecking")
    }

    /**
     * On every resume it runs the Bluetooth check. It then shows the restart dialog once if onStop
     * dropped an unaccepted call, and re-runs both connection paths.
     */
    override fun onResume() {
        super.onResume()

        //对蓝牙当前状态进行检测，是否已打开，是否已开启并有授权
        //校验失败将提供弹框设置
        BluetoothUtils.checkBluetoothStatus(context)

        /*
            在后台被进行程控 ，在锁屏后往回切， 可能会导致socket长时间未刷新导致断开连接，
            进入app时选择是否进入候诊室房间
         */
        if (showPauseDialog) {
            toRemoteWaitRoom()
            showPauseDialog = false
        }

        // connectSignalR calls bindConnection again on every resume. checkEMQX either connects the
        // topic path or subscribes again.
        connectSignalR()
        //是否还有socket 连接在运行中
        checkEMQX()

    }

    /**
     * Acts only when RemoteActivityCounter reports zero. If the call was never accepted (message
     * list still hidden), it stops ringing, sends PatientDisconnect, leaves the channel and sets
     * showPauseDialog for the next onResume. During a running session the PC is only told that the
     * app went to the background.
     */
    override fun onStop() {
        super.onStop()
        /**
         * 程控时锁屏，假设还在程控状态隐藏布局，不能连在其他程控，故而断开连接回到主页，
         * 非程控状态，假设还在操作中，回到房间
         */
        if (RemoteActivityCounter.remoteActivityCount == 0) {
            if (findViewById<RecyclerView>(R.id.msg_box).visibility == View.GONE) {
                showPauseDialog = true
                StopNoise()
                sendPatientDisconnect()
                videoFragment.leaveChannel()
            } else {
                sendMsgToPc(MsgType.appInBackGround.value, "App进入后台")
            }
        }
    }

    //发送消息给PC端
    private fun sendMsgToPc(msgType: Int, msg: String) {
        // Puts the patient id and message type into an app_msg Message, serialises that into
        // msgString and sends it as a CommonMsg notice. When the connection is down the send is
        // skipped, but the log line is still written, so the log alone does not show delivery. The
        // msg text is used only for the log.
        val appMsgInfo = AppInfo()
        appMsgInfo.patient_id = patient.user_real_id
        appMsgInfo.msg_type = msgType
        val msgInfo = AppMsgInfo(doctor.user_id, patient.user_real_id, doctor.user_id)
        msgInfo.msgString = JsonTools.toString(Message("app_msg", appMsgInfo))
        if (mqtt.isConnected()) {
            mqtt.sendTopNotice(Message("CommonMsg", msgInfo))
        }
        mLogStorePrinter.putEvent("远程程控给pc端发送消息：$msg", LogConst.warning, "V4RemoteProgram")
    }

    /**
     * Runs on a new plain thread. When not connected it initialises and connects, and subscription
     * happens later through appServerConnectStateImp once the state becomes connected. When
     * already connected it subscribes directly.
     */
    private fun checkEMQX() {
        Thread {
            //检查mqtt模块消息通路
            if (!MqttConnectManager.mqttHaveConnect()) {
                MqttConnectManager.init(context, getAppServerConnectConfig())
                MqttConnectManager.connectMqtt(appServerConnectStateImp)
            } else {
                updateSubScribe()
            }
        }.start()
    }

    /**
     * Set by onStop when the call was never accepted; onResume consumes it and resets it.
     */
    var showPauseDialog: Boolean = false

    /**
     * Launched in GlobalScope. It connects only when not connected and checkAppKey passes.
     * bindConnection runs in both branches, even when connect was skipped.
     */
    protected fun connectSignalR() {
        // 连接mqtt并绑定消息监听
        GlobalScope.launch {
            if (!mqtt.isConnected()) {
                if (checkAppKey(context)) {
                    mqtt.connect(RemoteContext.share.access_key_id, RemoteContext.share.access_key_secret, patient.user_real_id.toString())
                }
                bindConnection();
            } else {
                bindConnection();
            }
        }
    }

    /**
     * Registers a handler for each named notice on the shared connection. All UI changes from
     * these handlers go through addMsg and showDialog, which both post to the UI thread.
     */
    private fun bindConnection() {

        // 收到结束指令，提示 返回主界面
        mqtt.onNotice("FinishTele")
        { arg0 ->
            val data = JsonTools.fromJson(arg0, ConnectBean::class.java)

            // Only a FinishTele whose requestId equals this patient's pid ends the session; any
            // other is ignored.
            if (pid != data.requestId) {
                return@onNotice
            }

            // Order of steps: stop ringing, drop the IPG Bluetooth link, log, send
            // PatientDisconnect and close MQTT, turn off charger remote mode, then show the final
            // dialog. Its OK closes the waiting room and this activity.
            StopNoise()

            // 医生断开与患者的计划会诊,断开蓝牙连接
            PinsBLE.shared.disconnectIPG()
            addMsg(R.string.doctor_disconnected)

            mLogStorePrinter.putEvent("远程医生已结束程控：:", LogConst.warning, "V4RemoteProgram")
            // 断开与服务器连接
            disconnectMqtt()

            // 程控结束后，关闭充电器远程模式
            closeChargeRemoteMode()

            // 程控结束弹框后，自动返回主界面
            showDialog(getString(R.string.doctor_disconnected)) {
                RemoteModuleWaitingRoomNewActivity.finishRemoteWaitingRoomNewActivity()
                finish()
                return@showDialog true
            }
        }
        // 医生下发指令
        mqtt.onNotice("GetCommand")
        { arg0 ->
            val info = ExtraInfo()
            try {

                // The command type and keyword are derived from the raw text only for this log
                // line.
                var commandInfo = "远程程控收到${getRemoteCommandKeyword(getRemoteCommandType(arg0))}指令：$arg0"
                PinsLogger.logInfo(commandInfo)
                mLogStorePrinter.putEvent(commandInfo, LogConst.warning, "V4RemoteProgram")

                // executeFlg allows one command at a time. A command that arrives while it is true
                // is answered with error 109 and dropped. The flag is set here before run(), and
                // this class never clears it.
                if (commandRunner!!.executeFlg.get()) {
                    commandRunner!!.doError(arg0, 109, R.string.remote_error_109, JsonTools.toString(byteResult), JsonTools.toString(info))
                    mLogStorePrinter.putEvent("远程【收到程控指令】：收到程控指令，上一条操作尚未结束，忽略该条指令", LogConst.warning, "V4RemoteProgram")
                    return@onNotice
                }
                addMsg(R.string.remote_msg_received)
                commandRunner!!.executeFlg.set(true)
                commandRunner?.run(arg0)
            } catch (e: Exception) {
                // Any exception while logging or starting the command is reported as error 107,
                // with a null command.
                commandRunner!!.doError(null, 107, R.string.remote_error_107, JsonTools.toString(byteResult), JsonTools.toString(info))
            }
        }
        // after End Remote 医生下线
        mqtt.onNotice("DownNotice") { arg0 ->
            val data = JsonTools.fromJson(arg0, ConnectBean::class.java)

            // DownNotice compares requestId with the doctor's user_id, whereas FinishTele compares
            // it with pid.
            if (this.doctor.user_id != data.requestId) {
                return@onNotice
            }

            StopNoise()

            // Only disconnects MQTT. Unlike FinishTele it leaves Bluetooth and charger remote mode
            // untouched before the closing dialog.
            disconnectMqtt()

            showDialog(getString(R.string.doctor_downline)) {
                mLogStorePrinter.putEvent("远程程控：医生已经离线:", LogConst.warning, "V4RemoteProgram")
                RemoteModuleWaitingRoomNewActivity.finishRemoteWaitingRoomNewActivity()
                finish()
                return@showDialog true
            }
        }

        // 患者在其他终端上使用远程程控服务，将自动退出本界面
        mqtt.onNotice("OnlineUserDownLine") {
            // Ignores the payload. It leaves the video channel, and on OK toHome closes the main
            // screen, the waiting room and this activity.
            StopNoise()
            disconnectMqtt()
            videoFragment.leaveChannel()
            mLogStorePrinter.putEvent("远程程控：患者在在其他终端上使用远程程控服务，将自动退出本界面 ", LogConst.warning, "V4RemoteProgram")
            showDialog(getString(R.string.remote_program_other_device)) {
                toHome()
                return@showDialog true
            }
        }

        // error msg 医生异常业务
        mqtt.onNotice("ErrorMsg")
        { arg0 ->
            val data = JsonTools.fromJson(arg0, ConnectBean::class.java)

            // The default text includes the numeric ErrorCode. 701 and 702 switch to fixed
            // messages, and every code ends in toRemoteMain after OK.
            var err = getString(R.string.tip_errormsg_unkown, data.ErrorCode)

            mLogStorePrinter.putEvent("远程程控：异常-> " + "ErrorCode:" + data.ErrorCode, LogConst.warning, "V4RemoteProgram")

            when (data.ErrorCode) {
                701 -> {
                    err = getString(R.string.tip_errormsg_offline)
                }
                702 -> {
                    err = getString(R.string.tip_errormsg_doctor_offline)
                }
            }
            StopNoise()
            showDialog(err) {
                toRemoteMain()
                return@showDialog true
            }
        }

        // 收取PC发来的消息 解析接收结果
        mqtt.onNotice("GetCommonMsg")
        { arg0 ->

            try {
                mLogStorePrinter?.putEvent("远程【收到程控指令】：收到指令：$arg0", LogConst.warning, "V4RemoteProgram")
                // Only MsgName video_resolution changes anything. Other names are logged above and
                // then left alone. Parse errors are caught and logged.
                val jsonObject: JSONObject = JSONObject.parseObject(arg0.toString())
                val msgName = jsonObject.get("MsgName") as? String ?: ""
                if (msgName == "video_resolution") {
                    val msgContent = JSONObject.parseObject(jsonObject.get("MsgContent") as? String ?: "")
                    // orientation 1 selects 960x720 and 2 selects 1920x1080, both at 15 fps, with
                    // 0 as the third argument and fixed portrait. Any other value, including a
                    // missing or non-Int field that becomes 0, returns without touching the
                    // encoder.
                    val orientation = msgContent.get("orientation") as? Int ?: 0
                    val config = when (orientation) {
                        1 -> {
                            VideoEncoderConfiguration(
                                VideoEncoderConfiguration.VD_960x720,
                                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                                0,
                                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT)
                        }
                        2 -> {
                            VideoEncoderConfiguration(
                                VideoEncoderConfiguration.VD_1920x1080,
                                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                                0,
                                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
                            )
                        }
                        else -> return@onNotice
                    }
                    videoFragment.setParam(config)
                }
            } catch (e: Exception) {
                mLogStorePrinter?.putEvent("远程【收到程控指令】：异常：${e.message}", LogConst.warning, "V4RemoteProgram")
            }
        }

        // mqtt连接断开
        mqtt.onNotice("_MQTT_CONNECTION_LOST")
        { arg0 ->
            StopNoise()
            // Picks the message by the current network state: a connection error when a network is
            // present, a network error when it is not. Both lead to toRemoteMain after OK.
            if (NetworkUtils.isNetworkConnected(context)) showMqttError() else showNetError()
        }
    }

    /**
     * Acts only when a patient programmer is present, was connected, and its type supports
     * recharge. The result of setRemoteMode(2) is only logged, as success when error is null.
     */
    private fun closeChargeRemoteMode() {
        PinsBLE.shared.patientProgrammer?.let {

            if (it.hasBeenConnected && it.deviceType.supportRecharge()) {
                PinsBLE.shared.setRemoteMode(2) { result, error ->

                    val resultStr = if (error == null) "成功" else "失败"
                    PinsBLELogUtils.share.PinsBLELogWaring("结束远程程控时，关闭充电器远程模式$resultStr")
                }
            }
        }
    }

    private fun showNetError() {
        showDialog(Html.fromHtml(getString(R.string.network_abnormality_to_restart))) {
            mLogStorePrinter.putEvent("远程程控：网络异常", LogConst.warning, "V4RemoteProgram")
            toRemoteMain()
            return@showDialog true
        }
    }

    private fun showMqttError() {
        showDialog(Html.fromHtml(getString(R.string.connect_exception_to_restart))) {
            mLogStorePrinter.putEvent("远程程控：连接断开", LogConst.warning, "V4RemoteProgram")
            toRemoteMain()
            return@showDialog true
        }
    }

    /**
     * Runs on the IO dispatcher and does nothing if MQTT is already disconnected.
     * PatientDisconnect is sent while the link is up, then all notice handlers are removed, then
     * the connection closes. A later connectSignalR binds the handlers again.
     */
    private fun disconnectMqtt() {
        GlobalScope.launch(Dispatchers.IO) {
            if (mqtt.isConnected()) {
                sendPatientDisconnect()
                mqtt.removeAllNotices()
                mqtt.disconnect()
            }
        }
    }

    /**
     * Sends the patient id and the current user id as a PatientDisconnect notice. The send is
     * skipped when not connected, but the log line is written anyway.
     */
    private fun sendPatientDisconnect() {
        val data = ConnectBean(patient.user_real_id, com.torvitor.pinscomponentremoteprogram.utils.getUserId())
        mLogStorePrinter.putEvent("远程程控：患者离线请求", LogConst.warning, "V4RemoteProgram")
        if (mqtt.isConnected()) {
            mqtt.sendTopNotice(Message("PatientDisconnect", data))
        }
    }

    /**
     * Disconnects the EEG presenter if one exists, then shows a restart dialog whose OK finishes
     * only this activity, leaving the waiting room open.
     */
    private fun toRemoteWaitRoom() {
        remotePinsCollectEegPresenter?.disconnect()
        showDialog(getString(R.string.remote_fail_to_restart)) {
            finish()
            return@showDialog true
        }
    }

    /**
     * Does not call disconnectMqtt itself; its caller has done so. Unlike toRemoteMain, it also
     * closes the main remote program screen.
     */
    private fun toHome() {
        remotePinsCollectEegPresenter?.disconnect()
        PinsLogger.logInfo("CommandVideoActivity:toHome")
        RemoteModuleWaitingRoomNewActivity.finishRemoteWaitingRoomNewActivity()
        RemoteProgramMainNewActivity.finishRemoteProgramMainNewActivity()
        finish()
    }

    /**
     * Closes the EEG presenter and the notice connection, then the waiting room and this activity.
     * The error dialogs and the back confirmation use it.
     */
    private fun toRemoteMain() {
        remotePinsCollectEegPresenter?.disconnect()
        PinsLogger.logInfo("CommandVideoActivity:toRemoteMain")
        disconnectMqtt()
        RemoteModuleWaitingRoomNewActivity.finishRemoteWaitingRoomNewActivity()
        finish()
    }

    fun addMsg(resId: Int) {
        addMsg(getString(resId))
    }

    /**
     * Posts to the UI thread, so MQTT handlers may call it. Each entry goes to index 0 with an
     * HH:mm time, so the list reads newest first. For example, a message added at 14:05 renders as
     * "14:05 text" through buildAdapterView.
     */
    protected fun addMsg(msg: String) {
        runOnUiThread {
            val time = SimpleDateFormat("HH:mm").format(Date(System.currentTimeMillis()))
            dataList.add(0, MsgBean(msg, time))
            adapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.msg_box).smoothScrollToPosition(0)
        }
    }

    /**
     * A new dialog is dropped while the previous one is still showing. When two notices arrive
     * together, only the first message is shown.
     */
    private fun showDialog(msg: CharSequence, onOkListener: AlertDialog.OnOkListener) {
        runOnUiThread {
            if (alertDialog != null && alertDialog!!.isShowing) {
                return@runOnUiThread
            }
            alertDialog = AlertDialog.showDialog(context, msg, onOkListener, false)
        }
    }

    /**
     * Replaces the default back action with a confirmation. super is never called, so back alone
     * never closes the screen. OK stops the ringing and goes through toRemoteMain.
     */
    override fun onBackPressed() {
        AlertDialog.showDialog(context, getString(R.string.operator_exit_warn), {
            StopNoise()
            toRemoteMain()
            return@showDialog true
        }, true).apply {
            setCancelBtnLabel(getString(R.string.cancel))
            setOkLabel(getString(R.string.ok))
        }
    }

    /**
     * Every exit path ends here. It tears down the ringing, the Bluetooth link, the topic
     * subscription and both MQTT listeners, and the executor; shutdown still lets queued tasks
     * finish. It also removes the Bluetooth state callback, the video, the EventBus registrations
     * and the call listener.
     */
    override fun finish() {
        super.finish()
        StopNoise()

        PinsBLE.shared.disConnect(true)

        MqttConnectManager.unSubScribe(requestTopic)
        MqttConnectManager.removeDataListener(appServerCommunicationImp)
        MqttConnectManager.removeConnectStateListener(appServerConnectStateImp)
        executor.shutdown()

        PinsBLE.shared.offBluetoothAdapterStateChange(this::class.java)
        videoFragment.finishVideo()
        EventBus.getDefault().unregister(commandRunner)
        EventBus.getDefault().unregister(this)

        //结束时移除监听
        removePhoneStateListener()
    }

    /**
     * 移除电话状态监听器
     */
    private fun removePhoneStateListener() {
        // Unregisters with LISTEN_NONE only when a TelephonyManager was obtained, then detaches
        // the callback. Clearing both fields makes a second call do nothing.
        phoneCallReceiver?.let { receiver ->
            when {
                telephonyManager != null -> {
                    telephonyManager?.listen(receiver, PhoneStateListener.LISTEN_NONE)
                }
            }
            receiver.removeListener()
        }

        phoneCallReceiver = null
        telephonyManager = null
    }

    var mMediaPlayer: MediaPlayer? = null;
    /**
     * Also cancels vibration. Once the player has been cleared, a repeat call only cancels
     * vibration again.
     */
    private fun StopNoise() {
        try {
            // The player is stopped if it is playing, then released and cleared. Any exception is
            // swallowed, because several exit paths call this.
            mMediaPlayer?.let { player ->
                mMediaPlayer = null
                try {
                    if (player.isPlaying) {
                        player.stop()
                    }
                } finally {
                    player.release()
                }
            }
            virateCancle(this)
        } catch (e: Exception) {
        }
    }

    override fun getAdapterLayout(): Int {
        return R.layout.adapter_remotectrl_msgbox
    }

    /**
     * Each row is the time, a space, then the message text.
     */
    override fun buildAdapterView(holder: ViewHolder, msgBean: MsgBean, position: Int) {
        holder.setText(R.id.text, msgBean.time + " " + msgBean.msg)
    }

}
