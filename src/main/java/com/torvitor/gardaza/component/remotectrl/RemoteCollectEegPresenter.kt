/*
 * Runs a remote EEG collection session. MQTT control messages come in through initData and are
 * parsed into instruction lists or mode settings. Those instructions run against the pulser over
 * Bluetooth on one single-thread executor. For StartGather the code connects (through the
 * controller and a handshake when no address is stored), sends a 128-byte file header, installs a
 * receiver that buffers samples into size-limited MQTT chunks, and arms a watchdog that runs once
 * a second on the main thread. Outcomes become numbered error codes inside a TeleResult published
 * on the response topic. The collecting flags, lastTime and the chunk index are written from the
 * executor, the receiver callback and the main looper.
 */
package com.torvitor.gardaza.component.remotectrl

import android.os.Handler
import android.os.Looper
import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.bluetooth.G106RSCommondService
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.brasavel.bluetooth.ProtocolException
import com.torvitor.brasavel.business.ExtraInfo
import com.torvitor.brasavel.business.InstructionBox
import com.torvitor.brasavel.business.TeleResult
import com.torvitor.brasavel.commond.device.IPulser
import com.torvitor.brasavel.config.BlueConst
import com.torvitor.brasavel.mq.Singleton
import com.torvitor.brasavel.utils.MyAPIs
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.base_communication.emqx.SendMessageInfo
import com.torvitor.base_log.log.LogStorePrinter
import com.torvitor.base_log.log.LogUtils
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.remoteChargeLog.DateToByteArray
import com.torvitor.gardaza.component.remotectrl.business.CollectEegMqtt
import com.torvitor.gardaza.component.remotectrl.business.ModeSetting
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.utils.JsonTools
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import org.apache.commons.lang3.StringUtils

/**
 * Built only through getInstance in the shown code; when commandService is null, the other
 * lateinit members stay unset.
 */
class RemoteCollectEegPresenter constructor(context: CommandVideoActivity, commandService: CommandService?, doctor_real_id: Int) {
    lateinit var mG106RSSerVice: G106RSCommondService
    lateinit var commandService: CommandService
    /**
     * Handshake bytes used by getHeader; set by getIPGModel, or taken from commandService.ackData
     * on the first getHeader if still unset.
     */
    lateinit var mShakeHandResult: ByteArray
    /**
     * Set true when instructions are queued in startSendReadIns, and back to false whenever
     * responseResult publishes an outcome.
     */
    var executeFlg = AtomicBoolean(false)
    /**
     * Last parsed control message; its cmdType picks the branch in initG106RsService, and its
     * reqId and cmdType are copied into every response.
     */
    var mCollectEegMqtt = CollectEegMqtt(0, "")
    /**
     * True from a StartGather dispatch until a StopGather, a Bluetooth failure or a collect error;
     * checkBlue reports only while this and haveStartCollect are both true.
     */
    var isCollection = false
    /**
     * Set by the receiver from whether the last chunk was non-empty; it gates checkCollect,
     * checkBlue and the stop instructions sent in disconnect.
     */
    var haveStartCollect = false
    lateinit var modeSetting: ModeSetting
    /**
     * Reused for every header: zeroed once in init, and getHeader writes only bytes 0 to 58, so
     * bytes 59 to 127 stay zero.
     */
    var mEegDataHeader: ByteArray = ByteArray(128)
    /**
     * All Bluetooth work runs here one task at a time, so a task submitted from inside another
     * task starts only after the current one returns.
     */
    val mEegExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val mDetail = UserUtils.getUserDetail()
    lateinit var stop_Collect: List<InstructionBox>
    /**
     * Both topics are built in init from the doctor id and the user's real id; responses go to
     * responseTopic, and the header and sample chunks go to eegSendTopic.
     */
    var responseTopic = ""
    var eegSendTopic = ""
    var byteResult: List<ByteArray> = ArrayList()
    var mHandler = Handler(Looper.getMainLooper())
    /**
     * Chunk counter sent with each EEG message: reset to 0 for the header and incremented before
     * each data chunk, so the first data chunk carries 1.
     */
    var index = 0
    /**
     * Taken from the clock at each StartGather and sent with every EEG message of that session.
     */
    var collectId = 0
    lateinit var ins_data: List<InstructionBox>
    /**
     * teleId from the latest type 5 mode setting, sent with each EEG message.
     */
    var remoteId: Int = 0
    var doctor_real_id: Int = 0
    var context: CommandVideoActivity?
    var lastTime: Long = 0

    // Reports an error once no EEG data has arrived for more than 30 seconds
    val runnable: Runnable = object : Runnable {
        override fun run() {
            // Integer division rounds down, so 30999 ms since the last chunk gives 30 and polling
            // continues; the error fires only from 31 s.
            if ((System.currentTimeMillis() - lastTime) / 1000 > 30) {
                checkBlue()
                // Ends the polling; nothing posts it again until the next StartGather.
                mHandler.removeCallbacks(this)
            } else {
                // Re-posts itself every second on the main looper, then checks the Bluetooth and
                // pulser state.
                mHandler.postDelayed(this, 1000)
                checkCollect()
            }
        }
    }

    init {
        this.context = context
        if (commandService == null) {
            val result = CommandResult()
            result.protocolException = ProtocolException(ProtocolEvent.MSG_NO_IPG_INFO)
            setResponseResult(result)
        } else {
            this.commandService = commandService
            this.doctor_real_id = doctor_real_id
            // For doctor 12 and user 34 this gives /pins/wave-control/resp/12-34; the data topic
            // follows the same pattern.
            responseTopic = "/pins/wave-control/resp/" + doctor_real_id + "-" + mDetail.user_real_id
            eegSendTopic = "/pins/wave-data/" + doctor_real_id + "-" + mDetail.user_real_id
            mG106RSSerVice = G106RSCommondService.getInstance()
            initHeader()
        }
    }

    /**
     * True only when init ran with a non-null commandService, because that is the only place the
     * service is assigned.
     */
    fun G106RSHaveInit(): Boolean {
        return ::mG106RSSerVice.isInitialized
    }

    /**
     * Parses one MQTT control message. Type 3 carries the instruction list and starts the command.
     * Type 5 carries the mode setting and is acknowledged at once with 200. Other types are
     * ignored. An exception thrown here is reported as code 107, and an empty message as 117.
     */
    fun initData(message: String) {
        postLog("" + message)
        ThreadUtils.sleep(200)
        val msgLength = message.length
        if (msgLength > 0) {
            try {
                mCollectEegMqtt = JsonTools.fromJson(message, CollectEegMqtt::class.java)
                when (mCollectEegMqtt.type) {
                    3 -> {
                        ins_data = JsonTools.fromJsonToList(mCollectEegMqtt.data, InstructionBox::class.java)
                        startCollect()
                    }
                    5 -> {
                        modeSetting = JsonTools.fromJson(mCollectEegMqtt.data, ModeSetting::class.java)
                        remoteId = modeSetting.teleId
                        // Stop instructions are kept only when present; disconnect and the
                        // receiver check isInitialized before sending them.
                        if (!modeSetting.stopGatherCmd.isNullOrEmpty()) {
                            stop_Collect = JsonTools.fromJsonToList(modeSetting.stopGatherCmd, InstructionBox::class.java)
                        }
                        sendMessage(JsonTools.toString(CollectEegMqtt(5, "200", mCollectEegMqtt.reqId, mCollectEegMqtt.cmdType)), responseTopic)
                    }
                }
            } catch (e: Exception) {
                val eror_107 = ExtraInfo()
                val result = MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE)
                val extraInfo = JsonTools.toString(eror_107)
                responseResult(false, 107, result, extraInfo, 4, R.string.error_107)
            }
        } else {
            val eror_107 = ExtraInfo()
            val result = MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE)
            val extraInfo = JsonTools.toString(eror_107)
            responseResult(false, 117, result, extraInfo, 4, R.string.error_117)
        }

    }

    /**
     * Checks Bluetooth first, then does the connecting and handshaking on the executor instead of
     * the caller's thread.
     */
    private fun startCollect() {
        if (!checkPermission()) {
            return
        }
        mEegExecutor.submit {
            var result = CommandResult()
            try {
                // An already connected pulser skips straight to dispatch.
                if (commandService.isPulserConnected) {
                    initG106RsService()
                } else {
                    //如果没有指令记录的IPG信息
                    if (StringUtils.isBlank(commandService.IPGAddress)) {
                        // Preset so the result carries an event before getIPGModel runs;
                        // getIPGModel's result then replaces this object.
                        result.protocolException = ProtocolException(ProtocolEvent.MSG_NO_IPG_INFO)
                        postLog("" + result.protocolException)
                        // connectController has already published its own 100 or 101 error, so the
                        // task just ends.
                        if (!connectController()) {
                            return@submit
                        }
                        result = getIPGModel()
                        if (result.doneError()) {
                            // Caught below and turned into a response by setResponseResult.
                            throw result.protocolException
                        }
                        //初始化脉冲发生器
                        if (commandService.isPulserConnectable()) {
                            commandService.autoBuildConnect()
                            if (!commandService.isPulserConnected) {
                                if (commandService.openBluetoothCommandResult != null
                                    && commandService.openBluetoothCommandResult.doneError()
                                ) {
                                    // Uses the event recorded when Bluetooth was opened, if there
                                    // is one, instead of the generic connect failure.
                                    result.protocolException = ProtocolException(commandService.openBluetoothCommandResult.protocolEvent)
                                } else {
                                    result.protocolException = ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL)
                                }
                                throw result.protocolException
                            }
                            //指令集握手
                            try {
                                commandService.handshake()
                            } catch (e: Exception) {
                                if (e is ProtocolException) {
                                    result.protocolException = e
                                } else {
                                    LogUtils.e(e.message, e)
                                    // Handshake failures that are not ProtocolException are logged
                                    // and reported as MSG_ERROR.
                                    result.protocolException = ProtocolException(ProtocolEvent.MSG_ERROR)
                                }
                                throw result.protocolException
                            }
                        }
                        //如果指令集中有记录的IPG信息
                    } else {
                        //连接IPG
                        commandService.connectPulser(commandService.IPGAddress)
                        if (!commandService.isPulserConnected) {
                            result.protocolException = ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL)
                            postLog("")
                            throw result.protocolException
                        }
                    }
                    // Reached from both branches once a pulser link exists.
                    initG106RsService()
                }
            } catch (e: ProtocolException) {
                // Only ProtocolException is caught here; the reported error is the event carried
                // by result.
                setResponseResult(result)
                return@submit
            }
        }
    }

    /**
     * Returns false when Bluetooth is off, after clearing both collecting flags and publishing
     * error 112 with PermissionType 1.
     */
    private fun checkPermission(): Boolean {
        val eror_112 = ExtraInfo()
        if (!BluetoothUtils.isBluetoothEnabled(context)) {
            eror_112.PermissionType = 1
            haveStartCollect = false
            isCollection = false
            val result = MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE)
            val extraInfo = JsonTools.toString(eror_112)
            responseResult(false, 112, result, extraInfo, 4, R.string.error_112)
            return false
        }
        return true
    }

    /**
     * Runs on the executor thread. After binding the service to commandService and a 2 s pause,
     * cmdType picks the path. StartGather sends the header and starts sampling with the watchdog.
     * The parameter and stop commands queue their instructions. The three query commands run them
     * through commandService directly. Any other type sends nothing.
     */
    private fun initG106RsService() {
        mG106RSSerVice.init(commandService)
        ThreadUtils.sleep(2000)
        when (mCollectEegMqtt.cmdType) {
            "StartGather" -> {
                // toInt keeps only the low 32 bits of the millisecond clock.
                collectId = System.currentTimeMillis().toInt()
                val ins_content: ByteArray = ins_data[0].ins_body[0].ins_content
                // The last byte of the first instruction body, times 60, becomes the header's
                // collect time; a last byte of 5 gives 300.
                sendFileHeader(getHeader(ins_content.last() * 60))
                index = 0
                // Cleared until the receiver sees a non-empty chunk, so checkCollect stays quiet
                // until data flows.
                haveStartCollect = false
                startSendReadIns(ins_data)
                // Starting the clock here gives the device the full timeout before its first
                // chunk.
                lastTime = System.currentTimeMillis()
                // The Handler is on the main looper, so the watchdog runs on the main thread even
                // though this line runs on the executor.
                mHandler.postDelayed(runnable, (1000).toLong())
            }
            "GetSpeedGatherParam", "SetGatherParam", "StopGather", "SetSpeedGatherParam" -> {
                startSendReadIns(ins_data)
            }
            "LIFETIME", "GetCurrentGroup", "Telemetry" -> {
                // Queued behind the current task on the same single thread, so it starts after
                // startCollect's task returns.
                mEegExecutor.submit {
                    val result = commandService.run(ins_data)
                    setResponseResult(result)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Called each second by the watchdog. Once data has started, it checks Bluetooth (112) and
     * then the pulser link (114, CommDeviceType 2). On either failure it stops the watchdog,
     * clears both flags and publishes the error.
     */
    private fun checkCollect() {
        if (haveStartCollect) {
            var errorCode = 0
            val extraInfo = ExtraInfo()
            var message = R.string.error_117
            if (!BluetoothUtils.isBluetoothEnabled(context)) {
                errorCode = 112
                extraInfo.PermissionType = 1
                message = R.string.error_112
            } else if (!commandService.isPulserConnected) {
                errorCode = 114
                extraInfo.CommDeviceType = 2
                message = R.string.error_114_2
            }
            if (errorCode > 0) {
                mHandler.removeCallbacks(runnable)
                haveStartCollect = false
                isCollection = false
                val result = MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE)
                val extraInfoStr = JsonTools.toString(extraInfo)
                responseResult(false, errorCode, result, extraInfoStr, 4, message)
            }
        }
    }

    /**
     * Called once the watchdog sees no data for over 30 s. If Bluetooth, the remote BLE service
     * and the pulser link all look fine, the silence is reported as a timeout (116). Otherwise it
     * is a lost link (114) or Bluetooth off (112).
     */
    private fun checkBlue() {
        if (isCollection && haveStartCollect) {
            val errorCode: Int
            val eroe = ExtraInfo()
            val message: Int
            if (BluetoothUtils.isBluetoothEnabled(context) && commandService.remoteBleService != null && commandService.isPulserConnected) {
                errorCode = 116
                eroe.CommDeviceType = 2
                message = R.string.error_116
            } else if (BluetoothUtils.isBluetoothEnabled(context)) {
                errorCode = 114
                eroe.CommDeviceType = 2
                message = R.string.error_114_2
            } else {
                errorCode = 112
                eroe.PermissionType = 1
                message = R.string.error_112
            }
            val result = MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE)
            val extraInfoStr = JsonTools.toString(eroe)
            responseResult(false, errorCode, result, extraInfoStr, 4, message)
        }
    }

    private fun sendFileHeader(header: ByteArray) {
        sendEegDataMessage(header, eegSendTopic, 1)
    }

    /**
     * Zeroes the reused header buffer once, at construction.
     */
    private fun initHeader() {
        for (i in mEegDataHeader.indices) {
            mEegDataHeader[i] = 0
        }
    }

    // Fills the 128-byte file header: version, user id, patient id, handshake data, start time and total collect time
    private fun getHeader(eeg_dwa_time: Int): ByteArray {
        // When getIPGModel did not run (pulser already connected or address stored), the handshake
        // bytes come from commandService.ackData.
        if (!::mShakeHandResult.isInitialized) {
            mShakeHandResult = commandService.ackData
        }
        val version = FormatUtils.getVersionName("", 3)
        val userId = UserUtils.getUserId()
        // Bytes 5 to 36 copy the first 32 bytes of this UTF-8 id, so the id must encode to at
        // least 32 bytes.
        val mId = userId.toByteArray(Charsets.UTF_8)
        val patientID = FormatUtils.intToByte(mDetail.user_real_id, 4)
        // Drops the milliseconds before conversion: 1234567 becomes 1234000.
        val mTime = DateToByteArray(Calendar.getInstance().timeInMillis / 1000 * 1000)
        for (i in mEegDataHeader.indices) {
            // Byte map: 0-2 version; 3 and 4 fixed values; 5-36 user id; 37-40 patient id; 41-48
            // handshake bytes 1, 2-4, 8 and 5-7 in that order; 49-54 start time; 55-58 collect
            // time.
            if (i >= 0 && i < 3) {
                mEegDataHeader[i] = version[i]
            } else if (i == 3) {
                mEegDataHeader[i] = 4
            } else if (i == 4) {
                mEegDataHeader[i] = 3
            } else if (i in 5..36) {
                mEegDataHeader[i] = mId[i - 5]
            } else if (i in 37..40) {
                mEegDataHeader[i] = patientID[i - 37]
            } else if (i == 41) {
                mEegDataHeader[i] = mShakeHandResult[1]
            } else if (i in 42..44) {
                mEegDataHeader[i] = mShakeHandResult[i - 40]
            } else if (i == 45) {
                mEegDataHeader[i] = mShakeHandResult[i - 37]
            } else if (i in 46..48) {
                mEegDataHeader[i] = mShakeHandResult[i - 41]
            } else if (i in 49..54) {
                mEegDataHeader[i] = mTime[i - 49]
            } else if (i in 55..58) {
                mEegDataHeader[i] = FormatUtils.intToByte(eeg_dwa_time, 4)[i - 55]
            }
        }
        // Returns the shared buffer itself, so the next call overwrites what this call returned.
        return mEegDataHeader
    }

    /**
     * Queues instructions on the executor and publishes their outcome. cmdType defaults to the
     * current message, but disconnect and the receiver pass StopGather to send the stop
     * instructions whatever the last command was. StartGather installs the receiver before the
     * instructions run, and StopGather ends collecting and the watchdog.
     */
    fun startSendReadIns(additional_ins: List<InstructionBox>, cmdType: String = mCollectEegMqtt.cmdType) {
        executeFlg.set(true)
        if (cmdType == "StartGather") {
            startReceiver()
            isCollection = true
        } else if (cmdType == "StopGather") {
            isCollection = false
            mHandler.removeCallbacks(runnable)
        }
        // Filled by mG106RSSerVice.run; any exception there is reported as MSG_ERROR instead.
        val result = CommandResult()
        mEegExecutor.submit {
            try {
                mG106RSSerVice.run(additional_ins, commandService, result)
            } catch (e: Exception) {
                result.protocolException = ProtocolException(ProtocolEvent.MSG_ERROR)
            }
            setResponseResult(result)
        }
    }

    /**
     * Turns a CommandResult into a published response. Success sends the hex of the last result
     * bytes with type 3, and CommDeviceType 2 when the pulser is connected, else 1. Failure maps
     * the protocol event to a code and sends with type 4. For example,
     * MSG_CONNECTION_INTERRUPTION_IPG becomes 114 with CommDeviceType 2, and any unlisted event
     * becomes 117.
     */
    private fun setResponseResult(commandResult: CommandResult) {
        if (commandResult.doneSucess()) {
            val result = MyAPIs.byteArrayToHexString(commandResult.getCommandResult().last())
            val eroe = ExtraInfo()
            if (commandService.isPulserConnected) {
                eroe.CommDeviceType = 2
            } else {
                eroe.CommDeviceType = 1
            }
            val extraInfoStr = JsonTools.toString(eroe)
            responseResult(true, 0, result, extraInfoStr, 3, R.string.operator_success)
            return
        }
        val errorCodeText: Int
        var errorCode: Int
        val extraInfo = ExtraInfo()
        val commandMessage = commandResult.protocolEvent.message
        when (commandResult.protocolEvent) {
            ProtocolEvent.MSG_CONNECT_PULSER_FAIL -> {
                errorCode = 108
                errorCodeText = 0
            }
            ProtocolEvent.MSG_PULSER_BLUETOOTH_ERROR -> {
                errorCode = 108
                errorCodeText = 0
            }
            ProtocolEvent.MSG_CONNECT_FAIL -> {
                errorCode = 100
                errorCodeText = 0
            }
            ProtocolEvent.MSG_NO_IPG_INFO -> {
                errorCode = 110
                errorCodeText = 0
            }
            ProtocolEvent.MSG_UNKNOWN_MODEL -> {
                errorCode = 102
                errorCodeText = 0
            }
            ProtocolEvent.MSG_RESPONSE_CODE_ERROR -> {
                errorCode = 113
                errorCodeText = 0
            }
            ProtocolEvent.MSG_CONNECTION_INTERRUPTION -> {
                errorCode = 114
                errorCodeText = 1
            }
            ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG -> {
                errorCode = 114
                errorCodeText = 2
            }
            ProtocolEvent.MSG_COMMTIMEOUT_CRC -> {
                errorCode = 115
                errorCodeText = 0
            }
            ProtocolEvent.MSG_COMMTIMEOUT, ProtocolEvent.MSG_COMMTIMEOUT_DATA -> {
                errorCode = 116
                errorCodeText = 0
            }
            else -> {
                errorCode = 117
                errorCodeText = 0
            }
        }
        // For errors, CommDeviceType stays 0 except in the two interruption cases.
        extraInfo.CommDeviceType = errorCodeText
        val commandError = commandService.remoteResultError
        val commandErrorCommandResult = commandError.commandResult
        val result: String
        // Codes 100 and 117, or no recorded error result, fall back to the byteResult JSON.
        // Otherwise the compressed result is used first, then the last raw response, then an empty
        // array.
        if (commandErrorCommandResult != null && errorCode != 100 && errorCode != 117) {
            result = if (commandErrorCommandResult.resultZip != null) {
                MyAPIs.byteArrayToHexString(commandErrorCommandResult.resultZip)
            } else {
                if (commandErrorCommandResult.commandResult.isNotEmpty()) {
                    MyAPIs.byteArrayToHexString(commandErrorCommandResult.commandResult.last())
                } else {
                    MyAPIs.byteArrayToHexString(ByteArray(0))
                }
            }
        } else {
            // The list's JSON is encoded a second time, so Result holds a JSON string literal.
            result = JsonTools.toString(JsonTools.toString(byteResult))
        }
        // -1 means no instruction index was recorded; otherwise both indices go out in ExtraInfo.
        if (commandError.ins_error_index > -1) {
            extraInfo.ins_error_index = commandError.ins_error_index
            extraInfo.ins_body_error_index = commandError.ins_body_error_index
        }
        val extraInfoStr = JsonTools.toString(extraInfo)
        // The event's message id goes to the activity in place of the string resource other
        // callers pass.
        responseResult(false, errorCode, result, extraInfoStr, 4, commandMessage)
    }

    /**
     * Runs the first handshake and keeps its compressed bytes for the file header. Returns the
     * handshake result, marked MSG_UNKNOWN_MODEL when no pulser model can be loaded afterwards.
     */
    private fun getIPGModel(): CommandResult {
        val shakeResult = commandService.handshakeFirst()
        // Stored before the error check, so even a failed handshake replaces earlier header bytes.
        mShakeHandResult = shakeResult.resultZip
        LogUtils.log("" + JsonTools.toJson(commandService.handShankData))
        postLog("" + JsonTools.toJson(commandService.handShankData))
        if (shakeResult.doneError()) {
            LogUtils.log("" + shakeResult.protocolException)
            postLog("" + shakeResult.protocolException)
            return shakeResult
        }
        LogUtils.log("" + JsonTools.toJson(shakeResult.resultZip))
        postLog("" + JsonTools.toJson(shakeResult.resultZip))
        val pulser = commandService.loadCurrentPulser() as IPulser?
        if (pulser == null) {
            LogUtils.log("")
            shakeResult.protocolException = ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL)
            postLog("" + shakeResult.protocolException)
            return shakeResult
        }
        return shakeResult
    }

    /**
     * Connects the controller through connectPPM. On failure it publishes 101 for CONNECT_FOBBID
     * or 100 for any other state, both with CommDeviceType 1, and returns false so startCollect
     * stops.
     */
    private fun connectController(): Boolean {
        val codeState = commandService.connectPPM()
        if (codeState == BluetoothState.CONNECT_SUCCESS) {
            when (commandService.bluetoothService.userControllerType) {
                0 -> {
                    postLog("")
                    LogUtils.log("")
                }
                1 -> {
                    postLog("")
                    LogUtils.log("")
                }
                2 -> {
                    postLog("")
                    LogUtils.log("")
                }
            }
            return true
        }
        val extraInfo = ExtraInfo()
        extraInfo.CommDeviceType = 1
        if (BluetoothState.CONNECT_FOBBID === codeState) {
            postLog("")
            val result = JsonTools.toString(byteResult)
            val extraInfoStr = JsonTools.toString(extraInfo)
            responseResult(false, 101, result, extraInfoStr, 4, R.string.error_101)
        } else {
            postLog("")
            val result = JsonTools.toString(byteResult)
            val extraInfoStr = JsonTools.toString(extraInfo)
            responseResult(false, 100, result, extraInfoStr, 4, R.string.error_100)
        }
        return false
    }

    /**
     * Sends stop instructions only if data had started and a type 5 message supplied them. Then it
     * drops the receiver, unregisters, disconnects the pulser and clears the singleton, so the
     * next getInstance builds a new presenter.
     */
    fun disconnect() {
        if (haveStartCollect && ::stop_Collect.isInitialized) {
            startSendReadIns(stop_Collect, "StopGather")
            // The stop runs on the EEG thread: wait for it, so the implant gets it before its link
            // is let go (here and by the screen's finish that follows).
            mEegExecutor.submit {}.get()
        }
        // Guarded because the service is assigned only in init's non-null branch.
        if (::mG106RSSerVice.isInitialized) {
            mG106RSSerVice.setSampleContinuousReceiver(null)
            mG106RSSerVice.unregister()
        }
        commandService.disconnectPulser()
        instance = null
    }

    /**
     * Installs the receiver that buffers samples and ships them as MQTT chunks. The chunk limit is
     * maxMQTTMessageSize KB from the mode setting, or 1024 bytes without one. With a setting of 4,
     * the buffer is sent once it grows past 4096 bytes.
     */
    private fun startReceiver() {
        var mEegData: ByteArray = ByteArray(0)
        val dataWindow = if (::modeSetting.isInitialized) {
            modeSetting.maxSendTimeWindow * 1000
        } else {
            10 * 1000
        }
        val mqttSendSize = if (::modeSetting.isInitialized) {
            modeSetting.maxMQTTMessageSize * 1024
        } else {
            1024
        }
        mG106RSSerVice.setSampleContinuousReceiver(
            object : CommandService.DataContinuousReceiver() {
                override fun onReceive(byte: ByteArray?, len: Int) {
                    // Every callback, even an empty one, resets the watchdog clock.
                    lastTime = System.currentTimeMillis()
                    if (byte != null && byte.isNotEmpty()) {
                        byte?.let { mEegData += it }
                    }
                    // False for an empty chunk and true otherwise, null included.
                    haveStartCollect = !(Arrays.equals(byte, byteArrayOf())||Arrays.equals(byte, byteArrayOf()))
                    if (MqttConnectManager.mqttHaveConnect()) {
                        if (mEegData.size > mqttSendSize.toInt() || Arrays.equals(
                                byte,
                                byteArrayOf()
                            )||Arrays.equals(
                                byte,
                                byteArrayOf()
                            )
                        ) {
                            // The buffer is swapped for a new array before sending, so later
                            // chunks start empty; index is incremented inside sendEegDataMessage.
                            val sendBytes = mEegData
                            mEegData = ByteArray(0)
                            sendEegDataMessage(sendBytes, eegSendTopic, 2)
                        }
                    } else {
                        // While MQTT is down the buffer keeps growing. Once the reconnect minimum
                        // delay has reached 4, automatic reconnect is turned off and the stop
                        // instructions are sent.
                        val delay = MqttConnectManager.mqttConnectionClient?.automaticReconnectMinDelay
                        if (delay!! >= 4) {
                            MqttConnectManager.mqttConnectionClient?.setAutomaticReconnect(false)
                            if (::stop_Collect.isInitialized) startSendReadIns(stop_Collect, "StopGather")
                            haveStartCollect = false
                        }
                    }
                }

                override fun isStop(): Boolean {
                    return true
                }
            })
    }

    fun sendMessage(data: String, mTopic: String) {
        MqttConnectManager.sendMessage(data, mTopic)
    }

    /**
     * Publishes bytes with properties: Type, the user id, index, collectId, remoteId and a fixed
     * 1. Type 1 (the header) resets index to 0, and type 2 (data) increments it first, so a
     * session sends 0 for the header, then 1, 2, 3 and so on.
     */
    fun sendEegDataMessage(data: ByteArray, mTopic: String, mqttType: Int) {
        if (mqttType == 2) {
            index++
        } else {
            index = 0
        }
        val propertyList = listOf(
            SendMessageInfo("Type", mqttType.toString()),
            SendMessageInfo("", mDetail.user_real_id.toString()),
            SendMessageInfo("", index.toString()),
            SendMessageInfo("", collectId.toString()),
            SendMessageInfo("", remoteId.toString()),
            SendMessageInfo("", "1"),
        )
        LogUtils.log("index:" + index)
        MqttConnectManager.sendMessage(data, mTopic, propertyList)
    }

    /**
     * Logs the event and stores it under the EEGDataCollect tag with the value 3.
     */
    private fun postLog(evenInfo: String?) {
        LogUtils.log("" + evenInfo)
        LogStorePrinter.getInstance()
            .putEvent("" + evenInfo, 3, "EEGDataCollect")
    }

    // Wraps the outcome in a TeleResult and publishes it on the response topic
    fun responseResult(success: Boolean, errorCode: Int, result: String, extraInfo: String, type: Int, errorId: Int) {
        // Shows the message on the activity, if one is set, before building the response.
        context?.addMsg(errorId)
        // Marks the command finished for code that reads executeFlg.
        executeFlg.set(false)
        val mTeleResult = TeleResult()
        mTeleResult.Success = success
        mTeleResult.CMDType = mCollectEegMqtt.cmdType
        mTeleResult.ExtraInfo = extraInfo
        mTeleResult.Result = result
        mTeleResult.DeviceSource = 3
        mTeleResult.DeviceType = commandService.connection.userControllerType
        mTeleResult.LogList = commandService.commandLogs
        mTeleResult.Model = commandService.model
        mTeleResult.ErrorCode = errorCode
        val mDetail = UserUtils.getUserDetail()
        // The TeleResult is nested as JSON text inside a map that also names the current remote
        // doctor and the patient, and that map is JSON again inside CollectEegMqtt's data.
        val messageString = JsonTools.toString(
            ParamMap()
                .addParam("doctorId", Singleton.getCurrentRemoteCtrlDoctor().user_id)
                .addParam("patientId", mDetail.user_real_id)
                .addParam("MsgString", JsonTools.toString(mTeleResult))
        )
        // type is 3 for success and 4 for failure in all shown callers; reqId and cmdType come
        // from the last parsed message.
        val collectEegMqtt = CollectEegMqtt(type, messageString, mCollectEegMqtt.reqId, mCollectEegMqtt.cmdType)
        this.sendMessage(JsonTools.toString(collectEegMqtt), responseTopic)
        postLog(JsonTools.toString(collectEegMqtt))
    }

    fun reset() {

    }

    companion object {
        var instance: RemoteCollectEegPresenter? = null
        /**
         * Creates the presenter on the first call only; later calls return the existing one and
         * ignore their arguments, until disconnect clears it.
         */
        fun getInstance(context: CommandVideoActivity, commandService: CommandService?, doctor_real_id:Int): RemoteCollectEegPresenter? {
            if (instance == null) {
                instance = RemoteCollectEegPresenter(context, commandService, doctor_real_id)
            }
            return instance
        }
    }
}
