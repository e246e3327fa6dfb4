/*
 * Bridges remote EEG collection requests that arrive over MQTT to a Bluetooth stimulator, and
 * streams the results back. initData parses each JSON request and either stores mode settings or
 * calls startCollect. startCollect checks Bluetooth and the connected device, then sends the
 * instruction through sendCommandForEegCollect on a background coroutine. Every outcome is
 * reported by responseResult as a JSON reply on responseTopic. A StartGather first publishes a
 * 128-byte file header, then relays buffered waveform chunks to eegSendTopic, while a main-thread
 * runnable checks each second for lost Bluetooth, a lost device, or more than 30 seconds without
 * data.
 */
package com.torvitor.pinscomponentremoteprogram.section.eeg

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.FormatUtils
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.base_communication.emqx.SendMessageInfo
import com.torvitor.base_net.network.ParamMap
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsRemoteBLEErrorCode
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.eeg.CollectCommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.eeg.onObserveCollectData
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.eeg.sendCommandForEegCollect
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.remoteProgram.PinsBLERemoteProgram
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.byteArrayToHexString
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSingleton
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteConfig
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.CollectEegMqtt
import com.torvitor.pinscomponentremoteprogram.section.data.ModeSetting
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.RemoteCommandVideoActivity
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data.ExtraInfo
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data.InstructionBox
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data.TeleResult
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils
import com.torvitor.pinscomponentremoteprogram.utils.DateToByteArray
import com.torvitor.pinscomponentremoteprogram.utils.getRemoteErrorCode
import com.torvitor.pinscomponentremoteprogram.utils.getRemoteErrorMsg
import com.torvitor.pinscomponentremoteprogram.utils.getUserId

import java.util.Calendar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The opt-in is required because the class launches its BLE work on GlobalScope, which no owner
 * cancels when the presenter is dropped.
 */
@OptIn(DelicateCoroutinesApi::class)
class RemotePinsCollectEegPresenter {
    /**
     * Instruction string used to stop gathering. It is set only from a mode-setting message with a
     * non-empty stopGatherCmd, so each user checks isInitialized first.
     */
    lateinit var stop_Collect: String
    /**
     * Set true when startSendReadIns begins a command and reset to false in responseResult,
     * whatever the outcome.
     */
    var executeFlg: AtomicBoolean = AtomicBoolean(false)
    /**
     * Sequence number sent with each data message. A header resets it to 0 and each waveform
     * message increments it first, so the first waveform after a header carries 1.
     */
    var index = 0
    /**
     * Single header buffer reused for every gathering. getHeader overwrites bytes 0–58 in place
     * and never writes 59–127, which keep the zeros set by initHeader.
     */
    var mEegDataHeader: ByteArray = ByteArray(128)
    /**
     * Bytes appended after the 128-byte header, taken from the latest mode-setting message. When
     * empty, the header is sent alone.
     */
    var mFileHeaderAppendData: ByteArray = ByteArray(0)
    /**
     * Handshake bytes read lazily on the first getHeader call and then kept for the life of this
     * instance.
     */
    lateinit var mShakeHandResult: ByteArray
    val mEegExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Patient record captured once at construction. Its user_real_id feeds both topic names, the
     * header and every data message.
     */
    val mDetail: RemotePatientDetail = RemoteContext.share.remotePatientDetail

    companion object {
        private var instance: RemotePinsCollectEegPresenter? = null

        fun getInstance(): RemotePinsCollectEegPresenter? {
            return instance
        }

        fun setInstance(presenter: RemotePinsCollectEegPresenter?) {
            instance = presenter
        }

        /**
         * Returns the shared presenter and creates it on first use. Later calls rebind the
         * existing instance to the new activity and doctor through updateDate, so modeSetting, the
         * header and the collection flags carry over.
         */
        fun getInstance(
            context: RemoteCommandVideoActivity,
            doctor_real_id: Int
        ): RemotePinsCollectEegPresenter? {
            if (getInstance() == null) {
                setInstance(
                    RemotePinsCollectEegPresenter(
                        context,
                        doctor_real_id
                    )
                )
            } else {
                getInstance()?.updateDate(context, doctor_real_id)
            }
            return instance
        }
    }

    /**
     * The reply topic and the data topic both end in the doctor id and the patient real id joined
     * by a dash, e.g. doctor 12 and patient 34 give the suffix 12-34.
     */
    var responseTopic = ""
    var eegSendTopic = ""
    /**
     * Latest parsed request. Its reqId and cmdType are echoed in every reply, and its type picks
     * the BLE command class in startSendReadIns.
     */
    var mCollectEegMqtt: CollectEegMqtt = CollectEegMqtt(0, "")

    var byteResult = mutableListOf<ByteArray>()
    /**
     * Identifier of the current gathering, set when StartGather runs and sent with every data
     * message.
     */
    var collectId = 0
    /**
     * True once the receiver has seen a non-empty chunk. It gates the watchdog checks and the stop
     * that disconnect sends.
     */
    var haveStartCollect = false
    /**
     * Posts to the main looper, so the watchdog and its Bluetooth checks run on the UI thread.
     */
    var mHandler = Handler(Looper.getMainLooper())
    /**
     * Time of the last received chunk, or of the StartGather request, read by the watchdog to
     * measure silence.
     */
    var lastTime = 0L

    /**
     * Rebinds to a new activity and doctor and rebuilds both topics. It does not reset collection
     * state or clear the header buffer.
     */
    fun updateDate(context: RemoteCommandVideoActivity, doctor_real_id: Int) {
        this.context = context
        this.doctor_real_id = doctor_real_id
        responseTopic =
            "/pins/wave-control/resp/" + doctor_real_id + "-" + mDetail.user_real_id
        eegSendTopic = "/pins/wave-data/" + doctor_real_id + "-" + mDetail.user_real_id
    }

    /**
     * Watchdog started by StartGather. Because of integer division, the silence must reach 31
     * whole seconds: 30999 ms gives 30 and polling goes on, while 31000 ms gives 31, so checkBlue
     * runs and the runnable is not posted again.
     */
    val runnable = object : Runnable {
        override fun run() {
            if ((System.currentTimeMillis() - lastTime) / 1000 > 30) {
                checkBlue() //30秒没有数据
                mHandler.removeCallbacks(this)
            } else {
                // Reposts before checkCollect so that a failure found there can cancel this very
                // posting with removeCallbacks. In the reverse order, the new posting would
                // survive the cancel.
                mHandler.postDelayed(this, 1000)
                checkCollect() //1秒检查一次
            }
        }
    }


    val pinsBLE: PinsBLE = PinsBLE.shared

    /**
     * Set only by a type 5 message. startReceiver falls back to defaults if none has arrived.
     */
    lateinit var modeSetting: ModeSetting
    /**
     * Tele id from the mode settings, sent with every data message. It stays 0 until a type 5
     * message arrives.
     */
    var remoteId = 0

    /**
     * Raw instruction payload of the latest type 3 or unrecognised-type request, passed to the BLE
     * layer as is.
     */
    lateinit var ins_data: String
    lateinit var context: RemoteCommandVideoActivity
    var doctor_real_id = 0


    /**
     * Sets the same fields as updateDate and also zeroes the header buffer, which happens only
     * here.
     */
    constructor(context: RemoteCommandVideoActivity, doctor_real_id: Int) {
        this.context = context
        this.doctor_real_id = doctor_real_id
        responseTopic =
            "/pins/wave-control/resp/" + doctor_real_id + "-" + mDetail.user_real_id
        eegSendTopic = "/pins/wave-data/" + doctor_real_id + "-" + mDetail.user_real_id
        initHeader()
    }


    /**
     * Entry point for each control message. Types 1, 2 and 4 are accepted and ignored. Type 5
     * stores mode settings and replies with data "200". Type 3 and every other type start a
     * command. A parse failure replies with appError and an empty message with unKnownError, both
     * as reply type 4.
     */
    fun initData(message: String) {
        postLog("" + message)
        // Blocks the calling thread for 200 ms before parsing.
        SystemClock.sleep(200)
        if (message.isNotEmpty()) {
            try {
                mCollectEegMqtt =
                    JsonTools.fromJson(message, CollectEegMqtt::class.java)

                when (mCollectEegMqtt.type) {
                    1, 2, 4 -> {
                    }

                    5 -> {
                        //"modeSetting_change"
                        PinsLogger.logInfo("MqttCollectType:change_mode, data:" + mCollectEegMqtt.data)
                        modeSetting =
                            JsonTools.fromJson(mCollectEegMqtt.data, ModeSetting::class.java)
                        remoteId = modeSetting.teleId
                        // Each int is narrowed with toByte, which keeps its low 8 bits, so 300
                        // becomes 44 and 255 becomes -1. A null list gives no appended bytes.
                        mFileHeaderAppendData =
                            ((modeSetting.fileHeaderAppendData ?: intArrayOf())
                                .map { it.toByte() }.toByteArray())  // 自定义数据
                        if (mFileHeaderAppendData?.size == 0) {
                            mFileHeaderAppendData =
                                byteArrayOf()
                        }
                        // An empty or missing stop command leaves the previously stored one in
                        // effect.
                        if (!modeSetting.stopGatherCmd.isNullOrEmpty())
                            stop_Collect = modeSetting.stopGatherCmd ?: ""
                        // The acknowledgement echoes reqId and cmdType so the requester can match
                        // it to its request.
                        val data = CollectEegMqtt(
                            type = 5,
                            data = "200",
                            reqId = mCollectEegMqtt.reqId,
                            cmdType = mCollectEegMqtt.cmdType
                        )
                        val contorl = JsonTools.toString(data)
                        sendMessage(contorl, responseTopic)
                    }

                    3 -> {
                        PinsLogger.logInfo("MqttCollectType : controller_ins, data:" + mCollectEegMqtt.data)
                        ins_data = mCollectEegMqtt.data
                        startCollect()
                    }

                    else -> {
                        // Unrecognised types, 6 included, take the same path as type 3. Type 6
                        // later makes startSendReadIns use transport instructions instead of
                        // collect instructions.
                        PinsLogger.logInfo("MqttCollectType : controller_ins, data:" + mCollectEegMqtt.data)
                        ins_data = mCollectEegMqtt.data
                        startCollect()
                    }
                }
            } catch (e: Exception) {
                responseResult(
                    false,
                    PinsRemoteBLEErrorCode.appError.code,
                    byteArrayToHexString(ByteArray(0)),
                    JsonTools.toString(ExtraInfo()),
                    4,
                    R.string.remote_error_107
                )
            }
        } else {
            responseResult(
                false,
                PinsRemoteBLEErrorCode.unKnownError.code,
                byteArrayToHexString(ByteArray(0)),
                JsonTools.toString(ExtraInfo()),
                4,
                R.string.remote_error_117
            )
        }
    }

    /**
     * Requires Bluetooth on, a current device, and that device to be a BLE-capable IPG. Each
     * failed check sends exactly one error reply and nothing to the device. Telemetry,
     * GetCurrentGroup and LIFETIME are always sent as transport instructions, while every other
     * command type goes through startSendReadIns.
     */
    private fun startCollect() {
        if (checkPermission()) {  //蓝牙可用
            if (PinsBLE.shared.currentDevice == null) {
                postLog("当前设备未连接currentDevice==null")
                responseResult(
                    false,
                    PinsRemoteBLEErrorCode.error_noStimulatorCache.code,
                    byteArrayToHexString(ByteArray(0)),
                    JsonTools.toString(ExtraInfo()),
                    4,
                    R.string.remote_error_110
                )
                return
            }
            if (PinsBLE.shared.currentDevice?.deviceType?.isIpg() == true
                && PinsBLE.shared.currentDevice?.deviceType?.supportedBLE() == true
            ) {
                when (mCollectEegMqtt.cmdType) {
                    "Telemetry" -> {
                        GlobalScope.launch(Dispatchers.Default) {
                            val result = pinsBLE.sendCommandForEegCollect(
                                ins_data,
                                CollectCommandType.transportIns
                            )
                            setResponseResult(result)
                        }
                    }

                    "SetGatherParam" -> {
                        startSendReadIns(ins_data)
                    }

                    "SetSpeedGatherParam" -> {
                        startSendReadIns(ins_data)
                    }

                    "GetSpeedGatherParam" -> {
                        startSendReadIns(ins_data)
                    }

                    "GetCurrentGroup" -> {
                        GlobalScope.launch(Dispatchers.Default) {
                            val result = pinsBLE.sendCommandForEegCollect(
                                ins_data,
                                CollectCommandType.transportIns
                            )
                            setResponseResult(result)
                        }
                    }

                    "StartGather" -> {//需要把telemetry收到的数据通过MQTT主动发送
                        // Only the low 32 bits of the millisecond clock are kept, so the id can be
                        // negative.
                        collectId = System.currentTimeMillis().toInt()
                        // The total time is the last content value of the first body of the first
                        // instruction box, times 60. For example, a last value of 10 gives 600 in
                        // header bytes 55–58. ins_data must therefore hold at least one box with
                        // one body and non-empty content.
                        val targetHeader: ByteArray =
                            getHeader(
                                JsonTools.fromJsonToList(
                                    ins_data, InstructionBox::class.java
                                )[0].ins_body[0].ins_content.last() * 60,
                                mFileHeaderAppendData
                            )
                        // The header is sent before the start instruction and resets index to 0,
                        // so this gathering's waveform messages are numbered from 1.
                        sendFileHeader(
                            targetHeader
                        )
                        index = 0
                        // Cleared so the watchdog checks stay idle until the receiver sees the
                        // first non-empty chunk.
                        haveStartCollect = false
                        startSendReadIns(ins_data)
                        // Seeds the silence timer so the 30-second window counts from the start
                        // request.
                        lastTime=System.currentTimeMillis()
                        mHandler.postDelayed(runnable, 1000)
                    }

                    "StopGather" -> {
                        startSendReadIns(ins_data)
                    }

                    "LIFETIME" -> {
                        GlobalScope.launch(Dispatchers.Default) {
                            val result = pinsBLE.sendCommandForEegCollect(
                                ins_data,
                                CollectCommandType.transportIns
                            )
                            setResponseResult(result)
                        }
                    }

                    else -> {
                        startSendReadIns(ins_data)
                    }
                }
            } else {
                postLog("当前设备不是蓝牙IPG,deviceType=" + (PinsBLE.shared.currentDevice?.deviceType?.name))
                responseResult(
                    false,
                    PinsRemoteBLEErrorCode.error_noStimulatorCache.code,
                    byteArrayToHexString(ByteArray(0)),
                    JsonTools.toString(ExtraInfo()),
                    4,
                    R.string.remote_error_110
                )
            }
        } else {
            // No reply is sent here, because checkPermission has already sent the
            // Bluetooth-disabled response.
            PinsLogger.logWarn("远程实时采集，蓝牙不可用（缺少权限或者未开启）")
        }

    }

    /**
     * Set when StartGather is dispatched and cleared by StopGather or a detected Bluetooth
     * failure. checkBlue reports only while both this flag and haveStartCollect are set.
     */
    var isCollection = false

    /**
     * Checks only that Bluetooth is enabled. If it is not, clears both collection flags and
     * replies with error 112 and the bluetooth_enable permission type before returning false.
     */
    private fun checkPermission(): Boolean {
        val extraInfo = ExtraInfo()
        var callBack = 0
        var textRes = R.string.remote_error_117
        if (!BluetoothUtils.isBluetoothEnabled(context)) {
            callBack = 112
            textRes = R.string.remote_error_112
            extraInfo.permissionType = RemoteConfig.bluetooth_enable
            haveStartCollect = false
            isCollection = false
            responseResult(
                false, callBack,
                byteArrayToHexString(ByteArray(0)),
                JsonTools.toString(extraInfo), 4, textRes
            )
            return false
        } else
            return true
    }

    /**
     * Runs each second while the watchdog is active, but acts only after data has started.
     * Bluetooth off gives error 112, and Bluetooth on with no bluetoothIpg gives error 114. Either
     * case stops the watchdog, clears both flags and sends one reply.
     */
    private fun checkCollect() {
        if (haveStartCollect) {
            val extraInfo = ExtraInfo()
            var callBack = 0
            var textRes = R.string.remote_error_117
            if (!BluetoothUtils.isBluetoothEnabled(context)) {
                callBack = 112
                textRes = R.string.remote_error_112
                extraInfo.permissionType = RemoteConfig.bluetooth_enable
            } else {
                if (pinsBLE.bluetoothIpg == null) {
                    callBack = 114
                    textRes = R.string.remote_error_114_2
                    extraInfo.commDeviceType = RemoteConfig.is_plus_connect
                }
            }
            if (callBack > 0) {
                mHandler.removeCallbacks(runnable)
                haveStartCollect = false
                isCollection = false
                responseResult(
                    false, callBack,
                    byteArrayToHexString(ByteArray(0)),
                    JsonTools.toString(extraInfo), 4, textRes
                )
            }
        }
    }

    /**
     * Runs after more than 30 seconds without data and reports a failure whenever both flags are
     * set. It sends 116 if Bluetooth and the IPG are still present, 114 if only the IPG is gone,
     * and 112 if Bluetooth is off. Unlike checkCollect, it leaves both flags as they are.
     */
    private fun checkBlue() {
        if (isCollection && haveStartCollect) {
            val extraInfo = ExtraInfo()
            var callBack = 0
            var textRes = R.string.remote_error_117
            if (BluetoothUtils.isBluetoothEnabled(context) && pinsBLE.bluetoothIpg != null) {
                callBack = 116
                textRes = R.string.remote_error_116
                extraInfo.commDeviceType = RemoteConfig.is_plus_connect
            } else if (BluetoothUtils.isBluetoothEnabled(context)) {
                callBack = 114
                textRes = R.string.remote_error_114_2
                extraInfo.commDeviceType = RemoteConfig.is_plus_connect
            } else {
                callBack = 112
                textRes = R.string.remote_error_112
                extraInfo.permissionType = RemoteConfig.bluetooth_enable
            }
            responseResult(
                false, callBack,
                byteArrayToHexString(ByteArray(0)),
                JsonTools.toString(extraInfo), 4, textRes
            )
        }
    }

    /**
     * Sending with a non-waveform type also resets index to 0.
     */
    private fun sendFileHeader(header: ByteArray) {
        sendEegDataMessage(data = header, mTopic = eegSendTopic, mqttType = 1)
    }

    private fun initHeader() {
        for (i in mEegDataHeader.indices) {
            mEegDataHeader[i] = 0x00
        }
    }

    private fun getHeader(
        collectTotalTime: Int,
        mFileHeaderAppendData: ByteArray = byteArrayOf()
    ): ByteArray {
        if (!this::mShakeHandResult.isInitialized) {
            mShakeHandResult =
                PinsBLE.shared.ipgCommService.preHandshakeResult ?: byteArrayOf()
        }
        val versionName = FormatUtils.getVersionName(RemoteContext.share.versionName, 3)
        val userId: ByteArray = getUserId().toByteArray(Charsets.UTF_8)
        //端发给云端的ID
        val userRealId: ByteArray = FormatUtils.intToByte(mDetail.user_real_id, 4)
        val startCollectTime: ByteArray =
            DateToByteArray(Calendar.getInstance().timeInMillis / 1000 * 1000)

        // Each source array is indexed directly, so the version, user id, userRealId and
        // start-time arrays must hold at least 3, 32, 4 and 6 bytes. The start time is truncated
        // to whole seconds first, e.g. 12345678901 ms becomes 12345678000.
        for (i in mEegDataHeader.indices) {
            when (i) {
                in 0..2 -> { // 版本
                    mEegDataHeader[i] = versionName[i]
                }

                3 -> {  // 采集协议类型
                    mEegDataHeader[i] = getCollectDataType().toByte()
                }

                4 -> {  // MIP协议类型
                    mEegDataHeader[i] = 0x03.toByte()
                }

                in 5..36 -> {  // 用户id
                    mEegDataHeader[i] = userId[i - 5]
                }

                in 37..40 -> { // userRealId
                    mEegDataHeader[i] = userRealId[i - 37]
                }

                // Handshake bytes are not copied in order. Byte 41 takes index 1, bytes 42–44 take
                // indexes 2–4, byte 45 takes index 8, and bytes 46–48 take indexes 5–7, so the
                // handshake result needs at least 9 bytes.
                41 -> {  // 硬件协议MIP版本号
                    mEegDataHeader[i] = mShakeHandResult[1]
                }

                in 42..44 -> { // 硬件协议型号
                    mEegDataHeader[i] = mShakeHandResult[i - 40]
                }

                45 -> {  // 采样率
                    mEegDataHeader[i] = mShakeHandResult[i - 37]
                }

                in 46..48 -> { // 通道是数
                    mEegDataHeader[i] = mShakeHandResult[i - 41]
                }

                in 49..54 -> { // 采集费时间
                    mEegDataHeader[i] = startCollectTime[i - 49]
                }

                in 55..58 -> { // 采集的总时间
                    mEegDataHeader[i] =
                        FormatUtils.intToByte(collectTotalTime, 4)[i - 55]
                }
            }
        }

        var eegByteResult: ByteArray = mEegDataHeader

        // With no appended data, the shared mEegDataHeader array itself is returned, so a later
        // getHeader call changes what an earlier caller holds. Concatenation instead builds a new
        // array.
        eegByteResult = if (mFileHeaderAppendData.isEmpty()) {
            eegByteResult
        } else {
            eegByteResult + mFileHeaderAppendData
        }

        return eegByteResult
    }

    /**
     * Protocol type for header byte 3: 12 for a G122RS, otherwise 4, including when no
     * bluetoothIpg is connected.
     */
    fun getCollectDataType(): Int {
        when (PinsBLE.shared.bluetoothIpg?.deviceType ?: PinsBLEDeviceType.PINS) {
            PinsBLEDeviceType.G106RS -> {
                return 4
            }
            PinsBLEDeviceType.G122RS -> {
                return 12
            }
            else -> {
                return 4 // 默认4
            }
        }
    }

    /**
     * Runs in a GlobalScope coroutine. cmdType defaults to the current request's, but disconnect
     * passes "StopGather" explicitly. For StartGather, the data observer is registered before the
     * instruction is sent, so it already exists when the device starts streaming. The result
     * always goes to setResponseResult.
     */
    fun startSendReadIns(additional_ins: String, cmdType: String = mCollectEegMqtt.cmdType) {
        GlobalScope.launch(Dispatchers.Default) {
            executeFlg.set(true)
            when (cmdType) {
                "StartGather" -> {
                    startReceiver()
                    isCollection = true
                }

                "StopGather" -> {
                    isCollection = false
                    // Handler.removeCallbacks may be called from this background thread, and it
                    // cancels the watchdog posted on the main looper.
                    mHandler.removeCallbacks(runnable)
                }
            }
            val result = pinsBLE.sendCommandForEegCollect(
                additional_ins,
                if (mCollectEegMqtt.type == 6) CollectCommandType.transportIns else CollectCommandType.collectIns
            )
            setResponseResult(result)
        }
    }

    /**
     * Turns a BLE result into a reply. The connection type comes from bluetoothIpg, or from
     * patientProgrammer when bluetoothIpg is absent. A BLE-capable device is reported as
     * plus-connect, and any other device, or none, as controller-connect. Success replies with
     * type 3 and the hex response.
     */
    private fun setResponseResult(pinsBleResult: PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>) {
        val bleDevice = PinsBLE.shared.bluetoothIpg ?: PinsBLE.shared.patientProgrammer
        val byte = pinsBleResult.resultInfo?.response ?: byteArrayOf()
        val responseData = pinsBleResult.resultInfo?.responseData ?: listOf()
        var plusDevice = false
        if (bleDevice != null && bleDevice.deviceType.supportedBLE()) {
            plusDevice = true
        }
        if (pinsBleResult.isSuccess) {//成功
            val success = byteArrayToHexString(byte)
            val extraInfo = ExtraInfo()
            if (plusDevice)
                extraInfo.commDeviceType = RemoteConfig.is_plus_connect
            else
                extraInfo.commDeviceType = RemoteConfig.is_controller_connect
            responseResult(
                true,
                0,
                success,
                JsonTools.toString(extraInfo),
                3,
                R.string.operator_success,
            )
        } else {
            // 失败
            val errorCode = getRemoteErrorCode(pinsBleResult.error)
            val errorMsgId = getRemoteErrorMsg(errorCode, plusDevice)
            val extraInfo = ExtraInfo()
            if (plusDevice)
                extraInfo.commDeviceType = RemoteConfig.is_plus_connect
            else
                extraInfo.commDeviceType = RemoteConfig.is_controller_connect
            // The failure payload uses the raw response if there is one, else the data of the last
            // response entry, else empty hex.
            var errorByte = ""
            if (byte.isNotEmpty()) errorByte = byteArrayToHexString(byte)
            else if (responseData.isNotEmpty()) errorByte =
                byteArrayToHexString(responseData.last().responseData)
            else errorByte = byteArrayToHexString(ByteArray(0))
            if (responseData.isNotEmpty()) {
                val errorIndex = responseData.last().index
                val deviceAgreement = bleDevice?.deviceAgreement
                // For OK100 and OK200, the last index is split into an instruction part and a body
                // part: index 5 gives instruction 2 and body 1. Other agreements use the index
                // unchanged with body 0.
                if (deviceAgreement == PinsBLEAgreement.OK100 ||
                    deviceAgreement == PinsBLEAgreement.OK200
                ) {
                    extraInfo.ins_error_index = errorIndex / 2
                    extraInfo.ins_body_error_index = errorIndex % 2
                } else {
                    extraInfo.ins_error_index = errorIndex
                    extraInfo.ins_body_error_index = 0
                }
            }

            responseResult(
                false,
                errorCode,
                errorByte,
                JsonTools.toString(extraInfo),
                4,
                errorMsgId
            )
        }
    }

    /**
     * Sends the stored stop instruction only if data had started arriving. That stop also cancels
     * the watchdog through startSendReadIns. The shared instance is cleared at once, without
     * waiting for the reply.
     */
    fun disconnect() {
        if (haveStartCollect && this::stop_Collect.isInitialized) {
            startSendReadIns(stop_Collect, "StopGather")
        }
        instance = null
    }

    /**
     * Registers the chunk observer for one gathering. The flush threshold is maxMQTTMessageSize
     * times 1024 bytes from the mode settings, or 1024 bytes without them.
     */
    private suspend fun startReceiver() {
        var mEegData: ByteArray = byteArrayOf()
        val mDataResult = mutableListOf<ByteArray>()
        // 最大传输周期
        val maxSendTimeWindow: Number =
            if (this::modeSetting.isInitialized) modeSetting.maxSendTimeWindow else 2
        // 单条MQTT消息的最大字节数
        val saveSize: Number =
            if (this::modeSetting.isInitialized) modeSetting.maxMQTTMessageSize * 1024 else 1024
        pinsBLE.onObserveCollectData { data ->
            lastTime=System.currentTimeMillis()
            if (data.isNotEmpty()) mEegData += data
            // A non-empty chunk marks collection as started, and an empty chunk clears the mark.
            haveStartCollect =
                !(data.contentEquals(byteArrayOf()) || data.contentEquals(byteArrayOf()))
            if (MqttConnectManager.mqttHaveConnect()) {
                // Flushes when the buffer exceeds the threshold or an empty chunk arrives. With a
                // 1024-byte threshold and 300-byte chunks, the fourth chunk brings the buffer to
                // 1200 bytes and all 1200 go out in one message, so a message can exceed the
                // threshold by up to one chunk.
                if (mEegData.size > saveSize.toInt() ||
                    data.contentEquals(byteArrayOf()) ||
                    data.contentEquals(byteArrayOf())
                ) {
                    // A fresh array replaces the buffer before sending, so later chunks start a
                    // new message.
                    val sendData = mEegData
                    mEegData = byteArrayOf()
                    sendEegDataMessage(
                        data = sendData,
                        mTopic = eegSendTopic,
                        mqttType = 2
                    )
                }
            } else {
                // While MQTT is down, chunks keep accumulating and go out with the next flush
                // after reconnecting. Once the minimum reconnect delay has reached 4, automatic
                // reconnect is turned off, the stored stop instruction is sent and collection is
                // marked as not started.
                if (MqttConnectManager.mqttConnectionClient?.automaticReconnectMinDelay!! >= 4) {
                    MqttConnectManager.mqttConnectionClient?.setAutomaticReconnect(false)
                    if (this::stop_Collect.isInitialized) startSendReadIns(stop_Collect, "StopGather")
                    haveStartCollect = false
                }
            }
        }
    }

    /**
     * Publishes the string as UTF-8 bytes with no message properties. All control replies use this
     * path.
     */
    fun sendMessage(data: String, mTopic: String) {
        PinsLogger.logWarn("远程实时采集，emqx发送消息sendMessage:" + data)
        MqttConnectManager.sendMessage(data.toByteArray(), mTopic)
    }


    /**
     * The property list is positional: Type, patient real id, index, collectId, remoteId and the
     * constant "1". Every entry after Type carries an empty key.
     */
    fun sendEegDataMessage(data: ByteArray, mTopic: String, mqttType: Int) {
        when (mqttType) {
            2 -> {
                index++  // 2表示波形
            }

            else -> {
                index = 0  // 其他表示不是波形
            }
        }
        val mqttParams = listOf(
            SendMessageInfo(
                "Type",
                mqttType.toString()
            ),  // 1表示文件头，2表示波形
            SendMessageInfo(
                "",
                "${mDetail.user_real_id}"
            ),
            SendMessageInfo(
                "",
                index.toString()
            ),
            SendMessageInfo("", collectId.toString()),
            SendMessageInfo(
                "",
                remoteId.toString()
            ),
            SendMessageInfo(
                "",
                "1"
            ),
        )
        PinsLogger.logInfo("index:$index")
        MqttConnectManager.sendMessage(data, mTopic, mqttParams)
    }

    private fun postLog(evenInfo: String) {
        PinsLogger.logWarn("" + evenInfo)
    }

    /**
     * Shared reply path for every outcome. In this code, type is 3 for a successful BLE result and
     * 4 for errors, and errorId goes to the activity even on success. The TeleResult JSON is
     * nested as a string inside a doctorId/patientId map, which becomes the data of a
     * CollectEegMqtt echoing the request's reqId and cmdType.
     */
    fun responseResult(
        success: Boolean,
        errorCode: Int,
        result: String,
        extraInfo: String,
        type: Int,
        errorId: Int
    ) {
        context.addMsg(errorId)
        executeFlg.set(false)
        val teleResult = TeleResult()
        teleResult.success = success
        teleResult.CMDType = mCollectEegMqtt.cmdType
        teleResult.extraInfo = extraInfo
        teleResult.result = result
        teleResult.deviceSource = 3
        val device = PinsBLE.shared.currentDevice
        // Without a current device, model and deviceType keep TeleResult's defaults.
        if (device != null) {
            teleResult.model = PinsBLE.shared.ipgCommService.commandsFactory?.ipgInfo?.ipgType?.rawValue?.toInt()
                ?: 0
            // OK100 maps to 0, OK200 to 1, and any other agreement to 2.
            teleResult.deviceType = if (device.deviceAgreement == PinsBLEAgreement.OK100) {
                0
            } else if (device.deviceAgreement == PinsBLEAgreement.OK200) {
                1
            } else {
                2
            }
        }
        teleResult.logList = PinsBLERemoteProgram.share.commandListLogs
        teleResult.errorCode = errorCode
        val teleResultStr =
            JsonTools.toString(
                ParamMap()
                    .addParam("doctorId", RemoteSingleton.getCurrentRemoteCtrlDoctor().user_id)
                    .addParam("patientId", mDetail.user_real_id)
                    .addParam("MsgString", JsonTools.toString(teleResult))
            )
        val data = CollectEegMqtt(
            type = type,
            data = teleResultStr,
            reqId = mCollectEegMqtt.reqId,
            cmdType = mCollectEegMqtt.cmdType
        )
        PinsBLELogUtils.share.PinsBLELogWaring(null, "" + responseTopic)
        val contorl = JsonTools.toString(data)
        sendMessage(contorl, responseTopic)
        postLog(JsonTools.toString(data))
    }
}
