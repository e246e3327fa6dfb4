/*
 * Runs one remote EEG collection session with an implanted pulser, reached through an external PPM
 * device over Bluetooth, and streams the recording to an MQTT topic. Control follows a fixed
 * chain: startCollect connects the PPM and connectPPm hands off to mContinue for the handshake.
 * startTeleRequest then fetches and runs a telemetry instruction and asks the server whether
 * collection may start. mCollectIpG and setFileHeard build a 128-byte header, getRecordId
 * registers the record and sends that header, and startSendReadIns starts acquisition while
 * startReceiver forwards the incoming frames. Bluetooth steps run in submission order on the
 * single-thread mEegExecutor, network calls run on Rx io threads, and screen changes are posted
 * with runOnUiThread. Every failure path ends in showCollectOrConnect, and a normal end, reached
 * either through the end frames or through the countdown, ends in showSuccess.
 */
package com.torvitor.gardaza.component.g106RS

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.commond.StimulatorConst
import com.torvitor.brasavel.bluetooth.G106RSCommondService
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.brasavel.bluetooth.ProtocolException
import com.torvitor.brasavel.bluetooth.ProtocolFactory
import com.torvitor.brasavel.business.InstructionBox
import com.torvitor.brasavel.commond.device.g106.G106Pulser
import com.torvitor.brasavel.utils.BluetoothUtils
import com.torvitor.brasavel.utils.MyAPIs
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_communication.data.AppServerCommunicationState
import com.torvitor.base_communication.data.AppServerConnectStateImp
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.base_communication.emqx.SendMessageInfo
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.g106RS.business.CollectStatus
import com.torvitor.gardaza.component.g106RS.business.EegSetting
import com.torvitor.gardaza.component.g106RS.business.EegTypeData
import com.torvitor.gardaza.component.g106RS.business.InstructionMap
import com.torvitor.gardaza.component.person.remotectrl.business.CheckCanEegCollectionBean
import com.torvitor.gardaza.component.person.remotectrl.business.PackagingInstructionsBean
import com.torvitor.gardaza.component.remoteChargeLog.DateToByteArray
import com.torvitor.gardaza.component.remoteDataECG.load
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.doCall
import com.torvitor.gardaza.utils.haveBluetoothPermission
import com.torvitor.gardaza.utils.isAndroid12
import com.torvitor.gardaza.utils.EmqxUtils
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.LoadingDialog
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools

import `in`.xiandan.countdowntimer.CountDownTimerSupport
import `in`.xiandan.countdowntimer.OnCountDownTimerListener

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_eeg_data_collect.*

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Holds the session state shared by the whole chain; its fields are written from the executor
 * thread, Rx io threads, MQTT and receiver callbacks and the UI thread without synchronization.
 */
class EegDataCollectActivity : BaseActivity() {
    /**
     * Parsed in build from the "eeg_type" extra; later gains device_info, startTime and dev_sn,
     * and its instruction JSON and acq_type drive startSendReadIns and the end-of-collection
     * check.
     */
    lateinit var mEegTypeData: EegTypeData
    /**
     * Written twice: in startTeleRequest from the telemetry result, and again in mCollectIpG from
     * the first 35 bytes of the handshake ack, which is the value copied into
     * mEegTypeData.device_info.
     */
    var mDevInfo: String? = null
    /**
     * Created once in build; it is started only after the start instructions succeed and is paused
     * or stopped by the stop and teardown paths.
     */
    var mTimer: CountDownTimerSupport? = null

    /**
     * Record id returned by addEegLog; it stays 0 until then and is sent as Ext6 with every MQTT
     * message.
     */
    var recordId = 0

    /**
     * Zeroed by innitHeader on every startCollect, filled at bytes 0..58 by setFileHeard, and sent
     * once as the Type 1 message; bytes 59..127 stay zero.
     */
    var mEegDataHeader=ByteArray(128)
    /**
     * Read once when the activity is constructed; user_real_id goes into header bytes 37..40 and
     * into the addLog real_id.
     */
    val mDetail: PatientDetail = UserUtils.getUserDetail()

    /**
     * Collection start in epoch milliseconds, truncated to whole seconds by setFileHeard.
     */
    var collectTime: Long = 0
    var collectStatus = CollectStatus.NO_COLLECT//0 准备中 1 采集中 3 采集失败
    /**
     * Set only by showSuccessStates; onBackPressed keeps the user on the progress screen until it
     * is true.
     */
    var haveSuccess=false
    var haveStartCountDown=false
    /**
     * The two container ids that the show* methods switch between; each of those methods leaves
     * exactly the requested one visible.
     */
    val mListView = listOf(R.id.mEcgShowCL,R.id.mShowFailedLl)
    var commandService = CommandService.instance
    var stopIns: MutableList<InstructionBox> = ArrayList()
    var stopRemote: MutableList<InstructionBox> = ArrayList()
    /**
     * Set by the first received data frame and never reset here; it chooses between the
     * connect-failure and collection-failure wording, and it decides whether retry or cancel
     * restarts collection or leaves the screen.
     */
    var haveStartCollect=false
    /**
     * Sequence number sent as Ext5: the header resets it to 0 and each data chunk increments it
     * first, so the first chunk carries 1.
     */
    var index=0;//发送顺序

    /**
     * One worker thread, so connect, start, stop and end-control commands never overlap and run in
     * the order they were submitted.
     */
    val mEegExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    var lastReceiveTime=0L

    /**
     * Empty until addEegLog succeeds, then "/pins/wave-data/" followed by the user id.
     */
    var eegSendTopic=""
    /**
     * Flush threshold in bytes, derived from the server value in kilobytes: a MaxMQTTMessageSize
     * of 8 gives 8192. When the value is missing it is 0, so every non-empty buffer is sent at
     * once.
     */
    var maxMQTTMessageSize=0f
    lateinit var mEegCommandResult:CommandResult
    lateinit var instruction:InstructionMap
    /**
     * Result of handshakeFirst in mContinue; its resultZip is sent as the Handshake extension
     * argument and supplies several header bytes.
     */
    lateinit var mShakeHandResult:CommandResult

    /**
     * Epoch seconds of the first MQTT message; it is set once per activity instance and reused as
     * Ext7 for every later message, including messages sent after a retry.
     */
    var createDate=0

    override fun getLayoutId(): Int {
        return R.layout.activity_eeg_data_collect
    }

    /**
     * Runs on the UI thread. The intent extra is parsed first because the timer length and title
     * text below read mEegTypeData; initG106RSService already kicks off collection before the
     * timer is created, but the timer is only started later from the executor.
     */
    override fun build() {
        title = "脑电采集"
        mEegTypeData = JsonTools.fromJson<EegTypeData>(intent.getStringExtra("eeg_type"), EegTypeData::class.java)
        ProtocolFactory.init()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mUpdatingLine.setColor("#E8E8E8", "#00ACA9")
        mUpdatingLine.showCircle(true)
        mUpdatingLine.reset()
        setTitleBack {
            onBackPressed()
        }
        // In this dialog the cancel button, labelled "是", confirms the cancel and the OK button
        // keeps collecting. Once data has flowed, stop instructions are sent behind a loading
        // dialog that then opens the detail screen; before that, everything is torn down at once.
        mFinishBt.setOnClickListener {
            val dialog = AlertDialog.showDialog(context as Activity, "是否取消采集？\n（取消采集后本次采集数据依然会保存）")
            dialog.showCancelButton(true)
            dialog.setOkLabel("继续采集")
            dialog.setCancelBtnLabel("是")
            dialog.setOnCancelListener {
                if(haveStartCollect){
                    postLog("失败后取消采集")
                    sendStopIns(true)
                }else{
                    stopPlus()
                    startActivity(Intent(context,PlusDetailActivity::class.java))
                    finish()
                }
            }
        }

        mToUpLoad.setOnClickListener {
            stopPlus()
            startActivity(Intent(context,PlusDetailActivity::class.java))
            finish()
        }
        mCancelBt.setOnClickListener {
            stopPlus()
            startActivity(Intent(context,PlusDetailActivity::class.java))
            finish()
        }

        // After data has flowed, retry reruns the whole chain in this activity; otherwise it tears
        // down, waits 500 ms, and goes back to EegCheckActivity.
        mFinalRetryBt.setOnClickListener {
            if(haveStartCollect){
                startCollect()
            }else{
                stopPlus()
                ThreadUtils.sleep(500)
                startActivity(Intent(context,EegCheckActivity::class.java))
                finish()
            }
        }

        mAlertTv2.setOnClickListener {
            AlertDialog.showDialog(this, "是否拨打电话联系客服？", {
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:400-000-0000")
                )
                // Starting a dial intent throws when no activity can handle it, so the exception
                // is turned into a toast.
                try {
                    context?.startActivity(intent)
                } catch (e: java.lang.Exception) {
                    UiUtils.showToast(context, "无法拨打电话")
                }
                true
            }, true)
        }

        initG106RSService()
        // The total is acq_time minutes plus 10 s, ticking every 5 s; for example, acq_time 10
        // gives 10*60*1000+10000 = 610000 ms.
        initCountDownTime(mEegTypeData.acq_time*60*1000L+10000,5000)
        findViewById<TextView>(R.id.mCollectText).text=mEegTypeData.name+"（预计${mEegTypeData.acq_time}分钟左右）"
    }

    override fun onResume() {
        super.onResume()
        checkEMQX()
    }
    /**
     * Runs on a new thread and only initializes and connects when MQTT is not already connected,
     * registering appServerConnectStateImp so that later disconnects reach this screen; it is
     * called on every resume and every startCollect.
     */
    private fun checkEMQX(){
        ThreadUtils.runOnNewThread {
            if(!MqttConnectManager.mqttHaveConnect()){
                postLog("初始化连接emqx")
                MqttConnectManager.init(
                    context as Activity,
                    EmqxUtils.getAppServerConnectConfig()
                )
                MqttConnectManager.connectMqtt(appServerConnectStateImp)
            }
        }

    }
    /**
     * Type 1 (the header) resets index to 0 and Type 2 (data) increments it. A header followed by
     * three chunks is sent with Ext5 values 0, 1, 2 and 3, all sharing the same createDate and
     * recordId.
     */
    fun sendEegDataMessage(data: ByteArray, mTopic: String, mqttType:Int) {
        if (createDate == 0) {
            createDate = (System.currentTimeMillis() / 1000).toInt()
        }
        if (mqttType == 2) {
            index++
        }else{
            index=0
        }
        val sendMessageInfo = listOf<SendMessageInfo>(
            SendMessageInfo("Type", "${mqttType}"),
            SendMessageInfo("Ext2", userId),
            SendMessageInfo("Ext5", "${index}"),
            SendMessageInfo("Ext6", "${recordId}"),
            SendMessageInfo("Ext7", "${createDate}"),
            SendMessageInfo("Ext15", "2")
        )
        LogUtils.log("index"+":${index}")
        MqttConnectManager.sendMessage(data, mTopic, sendMessageInfo)
    }

    /**
     * Takes the service singleton, waits 200 ms, then starts collection on the calling thread.
     */
    private fun initG106RSService() {
        postLog("initG106RSService")
        mG106RSSerVice = G106RSCommondService.getInstance()
        ThreadUtils.sleep(200)
        startCollect()
    }

    /**
     * Resets the screen to the progress view and the status to NO_COLLECT before the setting
     * check, so a retry starts from a clean state. The header is zeroed before the connect job is
     * queued, so no bytes from an earlier attempt remain.
     */
    private fun startCollect(){
        postLog("开始采集，")
        showDataLine(R.id.mEcgShowCL)
        collectStatus=CollectStatus.NO_COLLECT
        SystemClock.sleep(500)
        // A missing network, Bluetooth or permission setting stops the chain here with the failure
        // view.
        if(!checkSetting()){
            postLog("权限不够")
            showCollectOrConnect()
            return
        }
        checkEMQX()
        Glide.with(context as FragmentActivity).asGif().load(R.drawable.icon_brain_on_going_1).into(mHeartGif)

        innitHeader()
        mEegExecutor.submit {
            connectPPm()
        }
    }

    /**
     * Runs on mEegExecutor. begin() is called before connectPPM, and on success mContinue
     * continues on the same worker thread, so the handshake never races with the connect.
     */
    private fun connectPPm(){
            if(commandService==null){
                commandService= mG106RSSerVice.commandService
            }
            commandService.begin()
            if (commandService.connectPPM() == BluetoothState.CONNECT_SUCCESS) {
                postLog("体外设备连接成功")
                mContinue()
            }else{
                postLog("体外设备连接失败")
                showCollectOrConnect()
            }
    }
    /**
     * Fetches a telemetry instruction from the server, runs its first box on the device, and then
     * asks the server whether collection may start. Production or test endpoints are chosen from
     * RemoteSettingUtils for both requests.
     */
    private fun startTeleRequest(){
        com.torvitor.gardaza.utils.LogUtils.log("=========================开始遥测")

        Observable.just(commandService)
            .observeOn(Schedulers.io())
            .flatMap {
                it.begin()
                val pinsApiService =
                    RetrofitTools.createApi(ApiService::class.java)

                // The handshake result is embedded as JSON under the Handshake key of ExtendArgs,
                // so mContinue must have set mShakeHandResult before this runs.
                val param=newParam()
                    .addParam("Model", it.model)
                    .addParam("SN", 0)
                    .addParam("CmdType", "Telemetry") //指令类别
                    .addParam("ProtocolType", it.connection.userControllerType) //型号类逻辑协议
                    .addParam("ArgsString", "")
                    .addParam("ExtendArgs","{\"Handshake\":${JsonTools.toJson(
                        mShakeHandResult.resultZip)}}")
                postLog("获取指令入参："+param)
                if(RemoteSettingUtils.getEnvironment()==Environment.ProductionEnvironment){
                    pinsApiService.packagingInstructions(
                        header(), param
                    )
                }else{
                     pinsApiService.packagingInstructionsTest(
                        header(), param
                    )
                }
            }

            .flatMap { instructionsBean: PackagingInstructionsBean ->
                postLog("获取指令回参："+instructionsBean)
                // A non-200 code shows the failure view first and then throws a ProtocolException,
                // which the error handler below deliberately does not handle a second time.
                if (200 !=instructionsBean.result_code) {
                    showCollectOrConnect()
                    throw ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                }
                val instructionBoxs =
                    JsonTools.fromJson(instructionsBean.instruction_body,
                        object : TypeToken<MutableList<InstructionBox>>() {}) as MutableList<InstructionBox>

                // Only the first box of the returned instruction list is run.
                val result=commandService.run(mutableListOf(instructionBoxs.first()))
                if(!result.doneError()) {
                    val pinsApiService =
                        RetrofitTools.createApi(ApiService::class.java)
                    // Serializes a one-element array holding resultZip and drops the first and
                    // last characters, which removes the outer array brackets and keeps only the
                    // inner byte list.
                    mDevInfo = JsonTools.toJson(arrayOf<ByteArray>(result.resultZip)).substring(1, (JsonTools.toJson(arrayOf<ByteArray>(result.resultZip)).length - 1))
                    val mCheckIsCanCollect =
                        ParamMap()
                            .addParam("device_info",
                                JsonTools.toString(result.resultZip)
                            )
                            .addParam("model", commandService.model)
                            .addParam("acq_setting", mEegTypeData.instruction)
                    postLog("查看是否可以进行脑电x采集："+mCheckIsCanCollect)

                    if(RemoteSettingUtils.getEnvironment()==Environment.ProductionEnvironment){
                        // The device result and the server answer are zipped, so the handler is
                        // invoked only once both are available.
                        Observable.just(result).zipWith(
                            pinsApiService.checkCanStartCollect(header(), mCheckIsCanCollect),
                            ) { t1: CommandResult, t2: CheckCanEegCollectionBean ->
                                CheckCanStartCollectResultHandler(this@EegDataCollectActivity).invoke(t1, t2)
                        }
                    }else{
                        Observable.just(result).zipWith(
                            pinsApiService.checkCanStartCollectTest(header(), mCheckIsCanCollect),
                            ) { t1: CommandResult, t2: CheckCanEegCollectionBean ->
                                CheckCanStartCollectTestResultHandler(this@EegDataCollectActivity).invoke(t1, t2)
                        }

                    }

                }else{
                    showCollectOrConnect()
                    postLog("执行指令异常："+result.protocolException)
                    // Rethrowing the protocol exception ends the stream; the failure view is
                    // already shown at this point.
                    throw result.protocolException

                }
            }.subscribe({}, {
                // A ProtocolException is thrown after its failure view is shown; any other error
                // (network, parsing) shows it here.
                if (it !is ProtocolException) showCollectOrConnect()
            })
    }
    /**
     * Pre-handshakes with the PPM. An unknown model or a model byte at ackData[1] other than
     * StimulatorConst.MODEL_G106RS gives the custom "not eligible" view instead of the generic
     * failure. If a pulser can be connected it must actually connect; in pure PPM mode telemetry
     * proceeds without one.
     */
    private fun mContinue() {
        try {
            mShakeHandResult = commandService.handshakeFirst()
            if (mShakeHandResult.doneError()) {
                postLog("预握手失败:"+JsonTools.toString(mShakeHandResult))
                val errorType = mShakeHandResult.protocolException.protocolEvent
                if (errorType == ProtocolEvent.MSG_UNKNOWN_MODEL) {
                    showCustomFailedView(R.id.mShowFailedLl,
                        "不满足采集条件","当前设备类型不支持此操作，请联系示例医疗技术支持！")
                    return
                }
                showCollectOrConnect()
            } else {
                if (commandService.ackData[1] != StimulatorConst.MODEL_G106RS.toByte()) {
                    postLog("当前刺激器型号不是G106RS："+commandService.ackData[1].toInt())
                    showCustomFailedView(R.id.mShowFailedLl,
                        "不满足采集条件","当前设备类型不支持此操作，请联系示例医疗技术支持！")
                    return
                }
                if (commandService.isPulserConnectable) {
                    commandService.autoBuildConnect()
                    if (commandService.isPulserConnected) {
                        //连接上
                        startTeleRequest()
                    } else {
                        postLog("刺激器连接失败")
                        showCollectOrConnect()
                    }
                } else {
                    startTeleRequest()
                }
            }
        }catch (e:Exception){
            postLog("预握手失败："+e.message)
            showCollectOrConnect()
        }

    }
    /**
     * Continues on the executor after the server check. Unlike mContinue, a pure PPM setup is
     * rejected here. When the pulser connects, the service is initialized and the first 35 bytes
     * of ackData are recorded as device info before the header is built; Arrays.copyOf pads with
     * zeros if the ack is shorter.
     */
    internal fun mCollectIpG(){
        mEegExecutor.submit {
            try{
                if (commandService.isPulserConnectable) {
                    commandService.autoBuildConnect()
                    if (commandService.isPulserConnected) {
                        mG106RSSerVice.init()
                        postLog("获取刺激器握手信息："+JsonTools.toString(
                            Arrays.copyOf(commandService.ackData,35)))
                        mDevInfo = JsonTools.toString(listOf(Arrays.copyOf(commandService.ackData,35)))
                        mEegTypeData.device_info = mDevInfo!!
                        setFileHeard(mEegTypeData,mShakeHandResult)
                    } else {
                        postLog("刺激器连接失败")
                        showCollectOrConnect()
                    }

                } else {
                    postLog("当前为纯PPM模式，无法进行脑电采集")
                    showCollectOrConnect()
                }
            }catch (e:Exception){
                showCollectOrConnect()
            }
        }
    }

    /**
     * Layout: bytes 0..2 come from the version bytes and bytes 3 and 4 are the constants 4 and 3.
     * Bytes 41..48 copy handshake bytes 1, 2, 3, 4, 8, 5, 6 and 7 in that order, bytes 49..54 hold
     * the six-byte start time, and bytes 55..58 hold acq_time as four bytes. resultZip must
     * therefore hold at least 9 bytes.
     */
    private fun setFileHeard(data: EegTypeData, mCommandResult: CommandResult) {
        val fileHead = FormatUtils.getVersionName("3.23.79.2026.11.13", 3)
        // The user id fills bytes 5..36; a shorter one is padded with 0x00, a longer one is cut.
        val reSerial = userId.toByteArray(Charsets.UTF_8)
        val patientId = FormatUtils.intToByte(mDetail.user_real_id, 4)
        collectTime = System.currentTimeMillis()
        //去掉后三位
        collectTime=(collectTime/1000)*1000
        mEegTypeData.startTime=collectTime
        val collectTimeB = DateToByteArray(collectTime)
        val mCommandInfo = mCommandResult.resultZip

        for (i in 0 until mEegDataHeader.size) {
            when (i) {
                in 0..2 -> mEegDataHeader[i] = fileHead[i]
                3 -> mEegDataHeader[i] = 4
                4 -> mEegDataHeader[i] = 3
                in 5..36 -> mEegDataHeader[i] = reSerial.getOrElse(i - 5) { 0x00.toByte() }
                in 37..40 -> mEegDataHeader[i] = patientId[i - 37]
                41 -> mEegDataHeader[i] = mCommandInfo[1]
                in 42..44 -> mEegDataHeader[i] = mCommandInfo[i - 40]
                45 -> mEegDataHeader[i] = mCommandInfo[i - 37]
                in 46..48 -> mEegDataHeader[i] = mCommandInfo[i - 41]
                in 49..54 -> mEegDataHeader[i] = collectTimeB[i - 49]
            }
        }
        //时长
        for (i in 55..58) {
            mEegDataHeader[i] = (FormatUtils.intToByte(data.acq_time, 4)[i - 55])
        }
        // Builds the serial number from handshake bytes 2..4 as an unsigned little-endian 24-bit
        // value, adding 256 to each negative byte. For example, bytes 16, 39 and 0 give 16 +
        // 39*256 + 0 = 10000.
        getRecordId(
            (if(mCommandInfo[2]>=0)mCommandInfo[2].toInt() else mCommandInfo[2]+256) +
            (if(mCommandInfo[3]>=0)mCommandInfo[3].toInt() else mCommandInfo[3]+256)*256 +
            (if(mCommandInfo[4]>=0)mCommandInfo[4].toInt() else mCommandInfo[4]+256)*256*256
        )

    }

    /**
     * Turns the serial number into dev_sn and registers the collection with addEegLog as a
     * one-element array. Only the success callback continues the chain; every error callback shows
     * the failure view and returns true.
     */
    private fun getRecordId(serialNumber:Int) {
        val pulser = commandService.loadCurrentPulser() as G106Pulser
        mEegTypeData.dev_sn= MyAPIs.getSerialString(serialNumber,commandService.model)
        postLog("解刺激器的序列号："+mEegTypeData.dev_sn)
        LogUtils.log("刺激器的序列号:"+mEegTypeData.dev_sn)
        val setting = EegSetting(mEegTypeData.name, mEegTypeData.setting_snapshot)
        val mAddLog = arrayOf(
            ParamMap()
                .addParam("patient_id", userId)
                .addParam("product_type", 4)
                .addParam("device_info", mEegTypeData.device_info)
                .addParam("product_model", "G106RS")
                .addParam("product_sn", mEegTypeData.dev_sn)
                .addParam("collect_date", mEegTypeData.startTime)
                .addParam("real_id", mDetail.user_real_id)
                .addParam("file_url", "")
                .addParam("source", 3)
                .addParam("project_type", 1)
                .addParam("setting_snapshot", JsonTools.toString(setting))
        )
        postLog("api3/patient/ecg/addLog：入参："+JsonTools.toString(mAddLog))
        Ant.fly(
            context as Activity,
            pinsDevApiService.addEegLog(
                mapOf(
                    "data" to mAddLog
                )
            ),
            object : Callback<List<Int>>() {
                override fun onSuccess(data: List<Int>?) {
                    // The first id of the returned list becomes recordId, which must be set before
                    // the header is sent because the header message carries it as Ext6.
                    recordId = data?.get(0)!!
                    postLog("返回记录id:"+JsonTools.toString(recordId))
                    eegSendTopic="/pins/wave-data/"+userId
                    postLog("emqx发送文件头：topic=eegSendTopic,"+JsonTools.toString(mEegDataHeader))
                    // The header is sent before the MQTT connection is checked; a disconnected
                    // client stops the chain before any start instruction reaches the device.
                    sendEegDataMessage(mEegDataHeader,eegSendTopic,1)
                    if(!MqttConnectManager.mqttHaveConnect()){
                        showCollectOrConnect()
                        return
                    }
                    startSendReadIns(mEegTypeData)

                }
                override fun onAppError(response: HttpResponse<List<Int>>?):Boolean{
                    showCollectOrConnect()
                    return true
                }
                override fun onNetError(): Boolean {
                    showCollectOrConnect()
                    return true
                }
                override fun onError(throwable: Throwable?): Boolean {
                    showCollectOrConnect()
                    return true
                }
            }
        )

    }


    /**
     * Parses the instruction map from mEegTypeData.instruction on the executor. Start commands are
     * sent in the order SetGatherParam, SetSpeedGatherParam, StartGather, while StopGather and
     * EndControl are kept for the stop paths. stopIns is cleared first, so a retry does not send
     * an earlier run's stop list as well.
     */
    private fun startSendReadIns(data: EegTypeData){
        stopIns.clear()
       mEegExecutor.submit {
            try{
                val list: MutableList<InstructionBox> = ArrayList()
                instruction =
                    JsonTools.fromJson(mEegTypeData.instruction, InstructionMap::class.java)
                val startGather: MutableList<InstructionBox> =
                    JsonTools.fromJsonToList(
                        instruction.StartGather,
                        InstructionBox::class.java
                    )
                val setGatherParam: MutableList<InstructionBox> =
                    JsonTools.fromJsonToList(
                        instruction.SetGatherParam,
                        InstructionBox::class.java
                    )

                val setSpeedGatherParam: MutableList<InstructionBox> =
                    JsonTools.fromJsonToList(
                        instruction.SetSpeedGatherParam,
                        InstructionBox::class.java
                    )

                val stopGather: MutableList<InstructionBox> =
                    JsonTools.fromJsonToList(
                        instruction.StopGather,
                        InstructionBox::class.java
                    )

                val endControl: MutableList<InstructionBox> =
                    JsonTools.fromJsonToList(instruction.EndControl, InstructionBox::class.java)

                val enterGatherMode = JSONObject.parseObject(instruction.EnterGatherMode)

                val maxSize=if(enterGatherMode.get("MaxMQTTMessageSize")!=null)enterGatherMode.get("MaxMQTTMessageSize").toString()
                else "0"

                maxMQTTMessageSize=maxSize.toFloat()*1024

                stopIns.addAll(stopGather)
                stopRemote.addAll(endControl)

                list.addAll(setGatherParam)
                list.addAll(setSpeedGatherParam)
                list.addAll(startGather)
                // The receiver is registered before the start commands, so frames arriving right
                // after StartGather are not lost; the 5 s pause then precedes the commands.
                startReceiver()
                ThreadUtils.sleep(5000)
                val result = CommandResult()
                postLog("发送设置参数指令和开始采集指令")
                mG106RSSerVice.run(list,commandService,result)
                if (result.doneError()) {
                    //失败
                    postLog("指令执行失败："+ JsonTools.toString(result))
                    showCollectOrConnect()
                } else {
                    // The timer is started only if it is not already running, so a retry does not
                    // restart the countdown.
                    if (!mTimer?.isStart!!){
                        postLog("开始倒计时")
                        mTimer?.start()
                    }
                    lastReceiveTime=System.currentTimeMillis()

                }
            }catch (e:Exception){
                postLog("未知异常："+e.message)
                showCollectOrConnect()
            }
        }

    }


    private fun innitHeader(){
        for(i in 0 until mEegDataHeader.size){
            mEegDataHeader[i]=0
        }
    }



    private  fun getStringTime(collectTime: Long):String{
        val sdf=SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return  sdf.format(collectTime)

    }

    private lateinit var mG106RSSerVice: G106RSCommondService
    /**
     * Detaches the frame receiver and unregisters the service after disconnecting the pulser.
     */
    private fun disconnect(){
        commandService.disconnectPulser()
        mG106RSSerVice.setSampleContinuousReceiver(null)
        mG106RSSerVice.unregister()
    }



    /**
     * Each tick reports elapsed/total; with a total of 610000 ms and 305000 ms remaining the bar
     * is at 0.5. When the countdown finishes, stop is sent with collectFinish set, which leads to
     * the success view.
     */
    private fun initCountDownTime(time: Long, interval: Long) {
        mTimer = CountDownTimerSupport(time, interval)
        mTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                mProportionListener.onUpdate((time - millisUntilFinished).toFloat() / time, millisUntilFinished)
            }

            override fun onFinish() {
                sendStopIns(false, true)
            }
        })
    }
    /**
     * Posts to the UI thread, so the timer and other callers can report progress from any thread.
     */
    val mProportionListener = object :EEGProportionListener{
        override fun onUpdate(proportion: Float, remainTime: Long) {
            runOnUiThread {
               mUpdatingLine.setProportionNoAnimator(proportion)
            }
        }
    }

    /**
     * Pauses the timer first, then sends StopGather on the executor. With showLoad, a
     * non-cancelable loading dialog covers the work, EndControl is also sent when a pulser is
     * connectable, and the screen then moves to the detail screen. Without it, the result view is
     * chosen by collectFinish.
     */
    internal fun sendStopIns(showLoad:Boolean=false, collectFinish:Boolean=false){
        mTimer?.pause()
        if(showLoad){
            val mLoad=LoadingDialog(this)
            mLoad.setCancelable(false)
            mLoad.setCanceledOnTouchOutside(false)
            mLoad.show()
            mLoad.setText("")
            mEegExecutor.submit{
                val result: CommandResult = CommandResult()
                postLog("发结束采集指令："+ JsonTools.toString(stopIns))
                mG106RSSerVice.run(stopIns,commandService,result)
                if(commandService.isPulserConnectable){
                    postLog("发送结束程控的指令："+ JsonTools.toString(stopRemote))
                    commandService.run(stopRemote)
                }
                mLoad.dismiss()
                startActivity(Intent(context,PlusDetailActivity::class.java))
                finish()
            }
        }else{
            mEegExecutor.submit{
                val result: CommandResult = CommandResult()
                postLog("发结束采集指令："+ JsonTools.toString(stopIns))
                mG106RSSerVice.run(stopIns,commandService,result)
                if(collectFinish){
                    showSuccess()
                }else{
                    showCollectOrConnect()
                }
            }
        }

    }
    /**
     * Does nothing in pure PPM mode; otherwise it sends EndControl, tears down the service and
     * closes the PPM, all on the executor after any queued stop.
     */
    private fun sendEndRemote(){
        mEegExecutor.submit {
            if(commandService.isPulserConnectable){
                postLog("发结束程控指令："+ JsonTools.toString(stopRemote))
                commandService.run(stopRemote)
                stopPlus()
                commandService.closePPM()
            }
        }
    }

    /**
     * Shows the finished state and then queues the end-control teardown.
     */
    fun showSuccess(){
        showSuccessStates(R.id.mEcgShowCL)
        sendEndRemote()
    }

    /**
     * Pauses the timer, disconnects and closes the PPM, then blocks the calling thread for 5 s.
     */
    fun stopAllConnect(){
        postLog("断连刺激器和控制器，停止倒计时")
        mTimer?.pause()
        disconnect()
        commandService.closePPM()
        ThreadUtils.sleep(5000)
    }

   /**
    * Android 12 and later require the Bluetooth permission, while earlier versions require
    * location services to be on instead; network and Bluetooth must be enabled in both cases.
    */
   fun checkSetting():Boolean{
       return if(isAndroid12()){
           NetworkUtils.isNetworkConnected(context)&&
           BluetoothUtils.isBluetoothEnabled(context as Activity)&&haveBluetoothPermission(this)
       }else{
           NetworkUtils.isNetworkConnected(context)&&
           BluetoothUtils.isBluetoothEnabled(context as Activity)&&
           SystemTools.isLocationOpen(context)
       }
    }

    //开始接收
    private fun startReceiver() {
        var mEegData: ByteArray = byteArrayOf()
        // The two four-byte end frames: the first marks the end of EEG data and the second the end
        // of acceleration data.
        val endbytes1=byteArrayOf(0x02,0x00,0x00,0x00)
        val endbytes2=byteArrayOf(0x02,0x00,0x02,0x00)
        var collectEndEeg=false
        var collectEndSpeed=false
        //接收
        mG106RSSerVice.setSampleContinuousReceiver(object :
            CommandService.DataContinuousReceiver {
            override fun onReceive(data: ByteArray?, length: Int) {
                    haveStartCollect=true
                    collectStatus = CollectStatus.ON_GOING
                    lastReceiveTime = System.currentTimeMillis()
                    data?.let {
                        if(data.isNotEmpty()){
                            // The frame is appended before the flush check, so an end frame is
                            // included in the chunk that it causes to be sent.
                            mEegData += data;
                            //参看结束动作
                            if(Arrays.equals(data,endbytes1)){
                                postLog("收到脑电结束帧："+JsonTools.toString(endbytes1))
                                collectEndEeg=true
                            }
                            if(Arrays.equals(data,endbytes2)){
                                postLog("收到加速度结束帧："+JsonTools.toString(endbytes2))
                                collectEndSpeed=true
                            }

                        }
                    }
                if(MqttConnectManager.mqttHaveConnect()){
                    // Flushes when the buffer exceeds the threshold or the current frame is an end
                    // frame. For example, with a threshold of 8192 and 1000-byte frames, the ninth
                    // frame flushes 9000 bytes.
                    if(mEegData.size > maxMQTTMessageSize || Arrays.equals(data,endbytes1)||Arrays.equals(data,endbytes2)){
                        val tmp= mEegData
                        mEegData= byteArrayOf()
                        sendEegDataMessage(tmp,eegSendTopic,2)
                    }
                    // acq_type 1 waits for the EEG end frame, 4 waits for the acceleration end
                    // frame, and 5 needs both; any other type never ends here and relies on the
                    // countdown.
                    when(mEegTypeData.acq_type){
                        1->{
                            if(collectEndEeg){
                                showSuccess()
                            }
                        }
                        4->{
                            if(collectEndSpeed){
                                showSuccess()
                            }
                        }
                        5->{
                            if(collectEndEeg&&collectEndSpeed){
                                showSuccess()
                            }
                        }
                    }
                }else{
                    // A lost MQTT connection during collection sends StopGather without the
                    // loading dialog and shows the failure view.
                    postLog("emqx断连")
                    sendStopIns()
                    showCollectOrConnect()
                }
            }

            override fun isStop(): Boolean {
                return true
            }
        })
    }

    /**
     * The isInitialized check lets this teardown run on paths reached before the service was
     * assigned. The Bluetooth objects are closed only when a bluetoothService exists, and the
     * timer is stopped last.
     */
    private fun stopPlus(){
        if(::mG106RSSerVice.isInitialized){
            mG106RSSerVice.setSampleContinuousReceiver(null)
            mG106RSSerVice.unregister()
        }
        if (commandService!=null&&commandService.bluetoothService!=null){
            commandService.closePulser()
            commandService.closePPM()
            commandService.finish()
        }
        mTimer?.stop()
    }
    /**
     * Removes the MQTT state listener so that a later disconnect does not drive the views of a
     * destroyed activity.
     */
    override fun onDestroy() {
        mG106RSSerVice.setSampleContinuousReceiver(null);
        mG106RSSerVice.unregister();
        MqttConnectManager.removeConnectStateListener(appServerConnectStateImp)
        stopPlus()
        super.onDestroy()
    }

    /**
     * During collection, back is refused until haveSuccess is true; after success or on the
     * failure view, it tears down and opens the detail screen.
     */
    override fun onBackPressed() {
        if(mECGLineCL.visibility==View.VISIBLE){
            if (!haveSuccess){
                AlertDialog.showDialog(context as Activity, "请等待数据采集完成 ").setOkLabel("好的")
                return
            }
            stopPlus()
            startActivity(Intent(context,PlusDetailActivity::class.java))
        }else if(mFailedLl.visibility==View.VISIBLE){
            stopPlus()
            startActivity(Intent(context,PlusDetailActivity::class.java))
        }
    }

    /**
     * Common failure entry: before any data has arrived the problem is reported as a connection
     * failure, afterwards as a collection failure.
     */
    fun showCollectOrConnect(){
        if(haveStartCollect){
            showNoCollectState(R.id.mShowFailedLl)
        }else{
            showNoConnectState(R.id.mShowFailedLl)
        }
    }

    /**
     * Each list id posts its own runnable; the shared views receive the same values each time, so
     * the final state does not depend on order.
     */
    fun showDataLine(viewId:Int){
        for (i in mListView){
            runOnUiThread {
                findViewById<View>(i).visibility =  if(i==viewId) View.VISIBLE else View.GONE
                mFinishBt.visibility=View.VISIBLE
                mToUpLoad.visibility=View.GONE
                mCollectText.visibility=View.VISIBLE
                mUpdatingLine.visibility=View.VISIBLE
                mFinishBt.text="取消采集"
            }
        }
    }
    /**
     * collectStatus becomes FAIL only when the posted runnable runs on the UI thread, not when
     * this method is called.
     */
    private fun showNoConnectState(viewId: Int) {
        for (i in mListView) {
            runOnUiThread {
                collectStatus=CollectStatus.FAIL
                findViewById<View>(i).visibility = if (i == viewId) View.VISIBLE else View.GONE
                mReasonTv.text = "连接失败"
                mCancelBt.text = "取消"
                mCancelBt.visibility = View.VISIBLE
                mAdviceTv.gravity = Gravity.START
                mAdviceTv.visibility = View.VISIBLE
                mAdviceTv.text =
                    "·请排查是否有网络异常" +
                            "\n·请确保手机蓝牙及定位已打开" +
                            "\n·请确保您的设备处于远程程控模式" +
                            "\n·请将通信线圈置于脉冲发生器上3秒左右激活脉冲 " + "\n  发生器"
                postLog("连接失败")
            }
        }
    }
    internal fun showNoCollectState(viewId: Int) {
        for (i in mListView) {
            runOnUiThread {
                collectStatus=CollectStatus.FAIL
                findViewById<View>(i).visibility = if (i == viewId) View.VISIBLE else View.GONE
                mReasonTv.text = "采集失败"
                mCancelBt.text = "取消"
                mCancelBt.visibility = View.VISIBLE
                mAdviceTv.gravity = Gravity.START
                mAdviceTv.visibility = View.VISIBLE
                mAdviceTv.text =
                    "·请排查是否有网络异常" +
                            "\n·请确保手机蓝牙及定位已打开" +
                            "\n·请确保您的设备处于远程程控模式" +
                            "\n·请将通信线圈置于脉冲发生器上3秒左右激活脉冲 " + "\n  发生器"
                postLog("采集失败")
            }
        }
    }

    /**
     * Same failure layout as the other two views, but with caller-supplied title and advice text.
     */
    internal fun showCustomFailedView(viewId: Int,title:String,subtitle:String) {
        for (i in mListView) {
            runOnUiThread {
                collectStatus=CollectStatus.FAIL
                findViewById<View>(i).visibility = if (i == viewId) View.VISIBLE else View.GONE
                mReasonTv.text=title
                mCancelBt.text = "取消"
                mCancelBt.visibility = View.VISIBLE
                mAdviceTv.gravity = Gravity.START
                mAdviceTv.visibility = View.VISIBLE
                mAdviceTv.text = subtitle
                postLog("连接失败")
            }
        }
    }

    /**
     * Forces the bar to full, swaps the animated image via load, and replaces the cancel button
     * with the finished button. Any exception from stopping the timer is ignored, so the view
     * still updates.
     */
    private fun showSuccessStates(viewId: Int) {
        for (i in mListView) {
            runOnUiThread {
                mProportionListener.onUpdate(1f, 0)
                load(context, mHeartGif)
                haveSuccess=true
                findViewById<View>(i).visibility =  if(i==viewId) View.VISIBLE else View.GONE
                mFinishBt.visibility=View.GONE
                mToUpLoad.visibility=View.VISIBLE
                mCollectText.visibility=View.VISIBLE
                mUpdatingLine.visibility=View.VISIBLE
                mCollectText.text =mEegTypeData.name+ "（采集完成）"
                mToUpLoad.text="采集完成"
                postLog("采集完成")
                try {
                    mTimer?.stop()
                }catch (e:Exception){

                }
            }
        }
    }

    /**
     * On disconnect, stop instructions are sent only if data had started flowing, but the failure
     * view is always shown.
     */
    val appServerConnectStateImp = object : AppServerConnectStateImp() {

        override fun appServerCommunicationStateChange(states: AppServerCommunicationState) {
            when (states) {
                AppServerCommunicationState.disconnected -> {
                    postLog("emqx断连")
                    if(haveStartCollect){
                        sendStopIns()
                    }
                    showCollectOrConnect()
                }

                else -> {}
            }
        }
    }

    /**
     * Every event is stored at warning level with the same prefix and tag, so the whole session
     * can be filtered from the log store.
     */
    fun postLog( event: String){
        LogStorePrinter.getInstance().putEvent("远程非实时采集：$event",LogConst.warning,"EEGDataCollect")
    }


}
