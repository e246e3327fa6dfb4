/*
 * Takes remote EEG-collection requests that arrive as JSON over MQTT, runs them against an implant
 * through a command service, and streams the collected EEG bytes back over MQTT. initData parses
 * each request. A type 3 request stores its instruction list and calls startCollect, which checks
 * Bluetooth and the link mode, then on a single-thread executor connects the pulser if needed and
 * calls initG106RsService, which branches on cmdType. For StartGather it sends a 128-byte header
 * as MQTT type 1, registers a receiver that batches samples into type 2 messages, and starts a
 * one-second watchdog on the main looper. Every outcome is turned into a TeleResult reply on
 * responseTopic by setResponseResult and responseResult, which reuse the reqId and cmdType of the
 * last parsed request. The companion object keeps one instance until disconnect clears it.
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
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.remoteChargeLog.DateToByteArray
import com.torvitor.gardaza.component.remotectrl.business.CollectEegMqtt
import com.torvitor.gardaza.component.remotectrl.business.ModeSetting
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.text.Charsets
import org.apache.commons.lang3.StringUtils

/**
 * Built through the companion getInstance; the init block at the end sets the topics and services
 * from these arguments.
 */
class RemoteOldCollectEegPresenter(
    context: CommandOldVideoActivity,
    commandService: CommandService?,
    doctor_real_id: Int
) {
    /**
     * Assigned in init from G106RSCommondService.getInstance() only when a command service was
     * given; G106RSHaveInit and disconnect check isInitialized before using it.
     */
    lateinit var mG106RSSerVice: G106RSCommondService
    /**
     * Handshake bytes copied into header bytes 41–48; set by iPGModel or filled lazily from
     * commandService.ackData in getHeader, which reads indexes 1 to 8, so it must hold at least 9
     * bytes.
     */
    lateinit var mShakeHandResult: ByteArray
    /**
     * One 128-byte buffer reused for every header; getHeader writes only bytes 0–58, and the rest
     * keep the zeros written by initHeader.
     */
    var mEegDataHeader = ByteArray(128)
    /**
     * A single thread, so connecting, service init, instruction runs and the wait in disconnect
     * run one at a time in the order they were submitted.
     */
    val mEegExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val mDetail: PatientDetail = UserUtils.getUserDetail()
    /**
     * Nullable, so responseResult reaches the screen through a safe call.
     */
    var context: CommandOldVideoActivity?
    var executeFlg = AtomicBoolean(false)

    /**
     * Left uninitialised when the constructor receives a null service.
     */
    lateinit var commandService: CommandService
    var responseTopic: String = ""
    var eegSendTopic: String = ""
    /**
     * Stays an empty list here; it is serialised as the Result payload in connectController and in
     * the fallback branch of setResponseResult.
     */
    var byteResult: List<ByteArray> = ArrayList()
    var doctor_real_id = 0
    var mHandler = Handler(Looper.getMainLooper())
    /**
     * Stamped at each StartGather and sent with every EEG message, so the header and the data
     * chunks of one collection share the same id.
     */
    var collectId = 0
    /**
     * True while the receiver gets chunks that are not an end marker; it gates checkCollect,
     * checkBlue and the stop sent by disconnect.
     */
    var haveStartCollect = false
    /**
     * Chunk counter for EEG messages: reset to 0 by the header (type 1) and raised before each
     * data chunk (type 2), so the first chunk carries 1.
     */
    var index = 0
    /**
     * The last parsed request; its reqId and cmdType are copied into every reply.
     */
    var mCollectEegMqtt = CollectEegMqtt(0, "")
    lateinit var ins_data: List<InstructionBox>
    lateinit var stop_Collect: List<InstructionBox>
    /**
     * True from StartGather until StopGather; checkBlue reports a silent link only while this and
     * haveStartCollect are both set.
     */
    var isCollection = false
    /**
     * Updated at StartGather and on every received chunk; the watchdog measures silence from it.
     */
    var lastTime: Long = 0
    var remoteId = 0
    /**
     * Optional; startReceiver falls back to default limits when no type 5 request has set it.
     */
    lateinit var modeSetting: ModeSetting

    // Watchdog: after 30 s without EEG data the link state is reported, otherwise re-checked every second
    val runnable: Runnable = object : Runnable {
        override fun run() {
            val curTime = System.currentTimeMillis()
            // Whole seconds since the last chunk: a gap of 31.5 s gives 31, which is over 30,
            // while exactly 30 keeps polling.
            val s = (curTime - lastTime) / 1000
            if (s > 30) {
                checkBlue()
                // The runnable is not reposted, so the loop ends here until the next StartGather
                // posts it again.
                mHandler.removeCallbacks(this)
            } else {
                // Reposting before checkCollect keeps the loop alive unless checkCollect finds an
                // error and removes the callback.
                mHandler.postDelayed(this, 1000)
                checkCollect()
            }
        }
    }

    /**
     * True once init has assigned the G106RS service.
     */
    fun G106RSHaveInit(): Boolean {
        return ::mG106RSSerVice.isInitialized
    }

    fun initData(message: String) {
        postLog("" + message)
        // Pauses the caller for 200 ms before parsing.
        ThreadUtils.sleep(200)

        // An empty message is answered with error 117 and nothing runs.
        if (message.isNotEmpty()) {
            try {
                mCollectEegMqtt = JsonTools.fromJson(
                    message,
                    CollectEegMqtt::class.java
                )
                val type = mCollectEegMqtt.type
                // Type 3 runs instructions and type 5 stores settings and acknowledges them; any
                // other type is parsed into mCollectEegMqtt but nothing else is done.
                when (type) {
                    3 -> {
                        // The data field itself holds a JSON list of instruction boxes.
                        ins_data = com.torvitor.utils.JsonTools.fromJsonToList(
                            mCollectEegMqtt.data,
                            InstructionBox::class.java
                        )
                        this.startCollect()
                    }

                    5 -> {
                        modeSetting = JsonTools.fromJson(
                            mCollectEegMqtt.data,
                            ModeSetting::class.java
                        )
                        remoteId = modeSetting.teleId
                        // Stop instructions are kept only when supplied; disconnect and the
                        // MQTT-loss path check isInitialized before using them.
                        if (!modeSetting.stopGatherCmd.isNullOrEmpty()) {
                            stop_Collect =
                                com.torvitor.utils.JsonTools.fromJsonToList(
                                    modeSetting.stopGatherCmd, InstructionBox::class.java
                                )
                        }
                        // Acknowledges the settings directly with "200" as data and reply type 5,
                        // without going through responseResult.
                        sendMessage(
                            JsonTools.toString(
                                CollectEegMqtt(
                                    5,
                                    "200",
                                    mCollectEegMqtt.reqId,
                                    mCollectEegMqtt.cmdType
                                )
                            ),
                            responseTopic
                        )
                    }
                }

            } catch (e: Exception) {
                // Any exception from parsing or from the synchronous part of startCollect is
                // answered with error 107, tagged with the current link mode by the extraInfo
                // property.
                val data = MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE)
                val jsonExtraInfo = JsonTools.toString(
                    extraInfo
                )
                responseResult(
                    false,
                    107,
                    data,
                    jsonExtraInfo,
                    4,
                    R.string.error_107
                )
            }
        } else {
            val extraInfo = ExtraInfo()
            val data = MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE)
            val jsonExtraInfo = JsonTools.toString(
                extraInfo
            )
            responseResult(
                false,
                117,
                data,
                jsonExtraInfo,
                4,
                R.string.error_117
            )
        }
    }


    private fun startCollect() {
        // Bluetooth off: checkPermission has already sent error 112.
        if (!checkPermission()) {
            return;
        }
        // When the link goes through the PPM instead of the pulser, collection is refused with
        // error 119.
        if (isPPMConnect) {
            postLog("当前使用的PPM连接，不支持采集模式")
            val data = MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE)
            val jsonExtraInfo = JsonTools.toString(
                extraInfo
            )
            responseResult(
                false,
                119,
                data,
                jsonExtraInfo,
                4,
                R.string.error_119
            )
            return
        }
        // Connection and setup run on the EEG thread, so the MQTT caller returns at once.
        mEegExecutor.submit {
            var result = CommandResult()
            try {
                // An already connected pulser goes straight to service setup.
                if (commandService!!.isPulserConnected) {
                    initG106RsService()
                } else {
                    // With no stored IPG address there is nothing to connect to, so
                    // MSG_NO_IPG_INFO is thrown and caught below.
                    if (StringUtils.isBlank(commandService!!.IPGAddress)) {
                        result.setProtocolException(
                            ProtocolException(ProtocolEvent.MSG_NO_IPG_INFO)
                        )
                        postLog("" + result.getProtocolException())
                        throw result.getProtocolException()
                    }
                    commandService!!.connectPulser(commandService!!.IPGAddress)
                    // The connection is checked again after connectPulser, and a failed attempt
                    // raises MSG_CONNECT_PULSER_FAIL.
                    if (commandService!!.isPulserConnected()) {
                        initG106RsService()
                    } else {
                        result.setProtocolException(
                            ProtocolException(
                                ProtocolEvent.MSG_CONNECT_PULSER_FAIL
                            )
                        )
                        postLog("")
                        throw result.getProtocolException()
                    }
                }
            } catch (e: ProtocolException) {
                // Only ProtocolException is caught; it is turned into an error reply through the
                // same mapping as instruction results.
                setResponseResult(result)
            }
        }
    }

    /**
     * Returns false after sending error 112 and clearing both collection flags when Bluetooth is
     * off, true otherwise.
     */
    private fun checkPermission(): Boolean {
        val extraInfo = ExtraInfo()
        if (!BluetoothUtils.isBluetoothEnabled(context)) {
            extraInfo.PermissionType = 1
            haveStartCollect = false
            isCollection = false
            val data = MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE)
            val jsonExtraInfo = JsonTools.toString(
                extraInfo
            )
            responseResult(
                false,
                112,
                data,
                jsonExtraInfo,
                4,
                R.string.error_112
            )
            return false
        }
        return true
    }

    /**
     * Runs on the EEG thread; the instruction lists it uses come from the last type 3 request.
     */
    private fun initG106RsService() {
        mG106RSSerVice.init(commandService!!)
        // Blocks the EEG thread for 2 s after init before any instruction is sent.
        ThreadUtils.sleep(2000)
        when (mCollectEegMqtt.cmdType) {
            "StartGather" -> {
                // Millisecond time truncated to its low 32 bits, so the id can be negative.
                collectId = System.currentTimeMillis().toInt()
                // Total collect time is the last value in the first body of the first instruction,
                // times 60; a last value of 10 gives 600. ins_data must not be empty.
                val file_Time = ins_data[0].ins_body[0].ins_content.last() * 60
                // The header goes out first and resets the message index to 0 before any data
                // chunk.
                sendFileHeader(getHeader(file_Time))
                index = 0
                haveStartCollect = false
                // Registers the receiver and sends the start instructions; both lastTime and the
                // watchdog start right after.
                this.startSendReadIns(ins_data)
                lastTime = System.currentTimeMillis()
                mHandler.postDelayed(runnable, 1000)
            }

            "StopGather" -> {
                this.startSendReadIns(ins_data)
            }

            "Telemetry" -> {
                // Telemetry runs through commandService.run instead of the G106RS service; being
                // queued on the same single thread, it starts only after the current task ends.
                mEegExecutor.submit({
                    val result: CommandResult = commandService!!.run(ins_data)
                    this.setResponseResult(result)
                })

            }

            "LIFETIME", "GetCurrentGroup" -> {
                mEegExecutor.submit {
                    val result: CommandResult = commandService!!.run(ins_data)
                    this.setResponseResult(result)
                }
            }

            "SetGatherParam", "GetSpeedGatherParam", "SetSpeedGatherParam" -> this.startSendReadIns(
                ins_data
            )

            else -> {
                this.startSendReadIns(ins_data)
            }
        }
    }

    /**
     * Polled every second by the watchdog while collecting; does nothing before collection has
     * started.
     */
    private fun checkCollect() {
        if (!haveStartCollect) {
            return
        }
        val extraInfo = ExtraInfo()
        var errorCode = 0
        var errorMessageId = 0
        // Bluetooth off gives 112; Bluetooth on but pulser lost gives 114; with both fine nothing
        // is sent.
        if (!BluetoothUtils.isBluetoothEnabled(context)) {
            extraInfo.PermissionType = 1
            errorCode = 112
            errorMessageId = R.string.error_112
        } else if (!commandService.isPulserConnected) {
            extraInfo.CommDeviceType = 2
            errorCode = 114
            errorMessageId = R.string.error_114_2
        }
        // On either error the watchdog is removed and both flags cleared, so the error is reported
        // once.
        if (errorCode > 0) {
            mHandler.removeCallbacks(runnable)
            haveStartCollect = false
            isCollection = false
            val data = MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE)
            val jsonExtraInfo = JsonTools.toString(
                extraInfo
            )
            responseResult(
                false,
                errorCode,
                data,
                jsonExtraInfo,
                4,
                errorMessageId
            )
        }
    }

    /**
     * True when the current connection is not the pulser link but the service reports the pulser
     * as connectable, meaning the PPM path is in use.
     */
    private val isPPMConnect: Boolean
        get() = !commandService.connection.isPulserConnetion
                && commandService.isPulserConnectable

    /**
     * Device type 1 for the PPM path and 2 for the pulser path, used in error replies.
     */
    private val extraInfo: ExtraInfo
        get() {
            val extraInfo = ExtraInfo()
            if (isPPMConnect) {
                extraInfo.CommDeviceType = 1
            } else {
                extraInfo.CommDeviceType = 2
            }
            return extraInfo
        }

    /**
     * Called after 30 s without data; it replies only while both collection flags are still set.
     */
    private fun checkBlue() {
        if (isCollection && haveStartCollect) {
            val extraInfo = ExtraInfo()
            var error_code: Int
            var error_id: Int
            // Bluetooth on, BLE service present and pulser connected gives 116; Bluetooth on
            // without that link gives 114; Bluetooth off gives 112.
            if (BluetoothUtils.isBluetoothEnabled(context) && commandService!!.remoteBleService != null && commandService.isPulserConnected) {
                extraInfo.CommDeviceType = 2
                error_code = 116
                error_id = R.string.error_116
            } else if (BluetoothUtils.isBluetoothEnabled(context)) {
                extraInfo.CommDeviceType = 2
                error_code = 114
                error_id = R.string.error_114_2
            } else {
                extraInfo.PermissionType = 1
                error_code = 112
                error_id = R.string.error_112
            }
            val data = MyAPIs.byteArrayToHexString(BlueConst.EMPTY_BYTE)
            val jsonExtraInfo = JsonTools.toString(
                extraInfo
            )
            responseResult(
                false,
                error_code,
                data,
                jsonExtraInfo,
                4,
                error_id
            )
        }
    }

    private fun sendFileHeader(fileHeader: ByteArray) {
        // Header messages use MQTT type 1, which resets the chunk index.
        sendEegDataMessage(fileHeader, eegSendTopic, 1)
    }


    /**
     * Zero-fills the header buffer once in init, so bytes 59–127 stay zero in every header.
     */
    private fun initHeader() {
        for (i in mEegDataHeader.indices) {
            mEegDataHeader[i] = 0x00.toByte()
        }
    }

    // Header layout: version, fixed type bytes, user id, patient id, handshake data, start time, total collect time
    private fun getHeader(collectTotalTime: Int): ByteArray {
        // Falls back to the service's ack data when iPGModel has not stored a handshake.
        if (!::mShakeHandResult.isInitialized) {
            val shakeData = commandService.ackData
            mShakeHandResult = shakeData
        }
        // Only the first 3 bytes of the version are used, as header bytes 0–2.
        val verName = FormatUtils.getVersionName(RemoteContext.share.versionName, 3)
        val userId: String = UserUtils.getUserId()
        // Bytes 5–36 take the first 32 bytes of this id, so it must encode to at least 32 bytes.
        val userIdVale = userId.toByteArray(Charsets.UTF_8)
        val patientId = mDetail.user_real_id
        val patientId3 = FormatUtils.intToByte(patientId, 4)
        val mCurrentTime = Calendar.getInstance().timeInMillis
        // Time is cut to whole seconds before encoding: 12,345 ms becomes 12,000; header bytes
        // 49–54 take its first 6 bytes.
        val mCurrentTimeByte = DateToByteArray(mCurrentTime / 1000 * 1000)
        for (i in mEegDataHeader.indices) {
            if (i in 0..2) {
                mEegDataHeader[i] = verName[i]
            } else if (i == 3) {
                mEegDataHeader[i] = 0x04
            } else if (i == 4) {
                mEegDataHeader[i] = 0x03
            } else if (i in 5..36) {
                mEegDataHeader[i] = userIdVale[i - 5]
            } else if (i in 37..40) {
                mEegDataHeader[i] = patientId3[i - 37]
            } else if (i == 41) {
                // Handshake bytes map as 41←1, 42–44←2–4, 45←8, 46–48←5–7.
                mEegDataHeader[i] = mShakeHandResult[1]
            } else if (i in 42..44) {
                mEegDataHeader[i] = mShakeHandResult[i - 40]
            } else if (i == 45) {
                mEegDataHeader[i] = mShakeHandResult[i - 37]
            } else if (i in 46..48) {
                mEegDataHeader[i] = mShakeHandResult[i - 41]
            } else if (i in 49..54) {
                mEegDataHeader[i] = mCurrentTimeByte[i - 49]
            } else if (i in 55..58) {
                // The 4-byte form of the total time fills bytes 55–58; it is rebuilt for each of
                // the four indexes.
                mEegDataHeader[i] = FormatUtils.intToByte(collectTotalTime, 4)[i - 55]
            }
        }
        // Returns the shared buffer itself, so the next call overwrites the same array.
        return mEegDataHeader
    }

    /**
     * cmdType defaults to the current request, but disconnect and the MQTT-loss path pass
     * "StopGather" explicitly while the request may still say StartGather.
     */
    fun startSendReadIns(additional_ins: List<InstructionBox>, cmdType: String = this.mCollectEegMqtt.cmdType) {
        this.executeFlg.set(true)
        if (cmdType == "StartGather") {
            // The receiver is registered before the instructions are queued, so the first samples
            // are caught.
            startReceiver()
            isCollection = true
        } else if (cmdType == "StopGather") {
            isCollection = false
            // Stopping also ends the watchdog so it does not report the expected silence.
            mHandler.removeCallbacks(runnable)
        }
        // One result object is filled in by run and then read by setResponseResult.
        val result = CommandResult()
        mEegExecutor.submit {
            try {
                mG106RSSerVice.run(
                    additional_ins,
                    commandService,
                    result
                )
            } catch (e: Exception) {
                // Any failure becomes MSG_ERROR, which the mapping in setResponseResult answers
                // with 117.
                result.setProtocolException(
                    ProtocolException(
                        ProtocolEvent.MSG_ERROR
                    )
                )
            }
            // A reply is sent for every run, successful or not.
            setResponseResult(result)
        }
    }

    private fun setResponseResult(commandResult: CommandResult) {
        // On success the hex of the last response packet is the Result, sent with reply type 3;
        // commandResult must not be empty for last() to work.
        if (commandResult.doneSucess()) {
            var jsonExtraInfo = ""
            var mJsonString = 3
            val commandResultTele: List<ByteArray> = commandResult.commandResult
            val data = MyAPIs.byteArrayToHexString(commandResultTele.last())
            val extraInfo = ExtraInfo()
            // Device type is 2 while the pulser is connected and 1 otherwise.
            if (commandService.isPulserConnected) {
                extraInfo.CommDeviceType = 2
            } else {
                extraInfo.CommDeviceType = 1
            }
            jsonExtraInfo = JsonTools.toString(
                extraInfo
            )
            responseResult(
                true,
                0,
                data,
                jsonExtraInfo,
                mJsonString,
                R.string.operator_success
            )
        } else {
            val mErrorCode: Int
            var mExtraInfo: ExtraInfo
            var mResult = ""
            var mJson = ""
            var mErrorId = 0
            // The event's message value is used as the string resource shown on screen.
            mErrorId = commandResult.protocolEvent.message
            // Events not listed fall through to 117; both interruption events share 114 and are
            // told apart only by CommDeviceType below.
            mErrorCode = when (commandResult.protocolEvent) {
                ProtocolEvent.MSG_CONNECT_FAIL ->
                    100

                ProtocolEvent.MSG_UNKNOWN_MODEL ->
                    102

                ProtocolEvent.MSG_CONNECT_PULSER_FAIL, ProtocolEvent.MSG_PULSER_BLUETOOTH_ERROR -> 108
                ProtocolEvent.MSG_NO_IPG_INFO ->
                    110

                ProtocolEvent.MSG_RESPONSE_CODE_ERROR ->
                    113

                ProtocolEvent.MSG_CONNECTION_INTERRUPTION -> 114
                ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG -> 114
                ProtocolEvent.MSG_COMMTIMEOUT_CRC ->
                    115

                ProtocolEvent.MSG_COMMTIMEOUT, ProtocolEvent.MSG_COMMTIMEOUT_DATA -> 116

                else -> 117
            }
            mExtraInfo = ExtraInfo()
            mExtraInfo.CommDeviceType = when (commandResult.protocolEvent) {
                ProtocolEvent.MSG_CONNECTION_INTERRUPTION -> 1
                ProtocolEvent.MSG_CONNECTION_INTERRUPTION_IPG -> 2
                else -> 0
            }
            val remote = commandService.remoteResultError
            val log = remote.commandResult
            // The failed command's log is used except for codes 100 and 117: its zipped result
            // first, then its last packet, then an empty hex string.
            if (log != null && mErrorCode != 100 && mErrorCode != 117) {
                if (log.resultZip != null) {
                    mResult = MyAPIs.byteArrayToHexString(log.resultZip)
                } else if (!log.commandResult.isEmpty()) {
                    mResult = MyAPIs.byteArrayToHexString(log.commandResult.last())
                } else mResult = MyAPIs.byteArrayToHexString(ByteArray(0))
            } else mResult = JsonTools.toString(
                JsonTools.toString(
                    byteResult
                )
            )
            // Adds where in the instruction list the failure happened, when the service recorded a
            // position.
            if (remote.ins_error_index > -1) {
                mExtraInfo.ins_error_index = remote.ins_error_index
                mExtraInfo.ins_body_error_index = remote.ins_body_error_index
            }
            mJson = JsonTools.toString(
                mExtraInfo
            )
            responseResult(
                false,
                mErrorCode,
                mResult,
                mJson,
                4,
                mErrorId
            )
        }
    }

    /**
     * Runs the first handshake, stores its bytes for the header, then loads the current pulser; a
     * null pulser turns the result into MSG_UNKNOWN_MODEL.
     */
    private val iPGModel: CommandResult
        private get() {
            val result = commandService.handshakeFirst()
            mShakeHandResult = result.resultZip
            LogUtils.log("" + JsonTools.toJson(commandService.handShankData))
            postLog("" + JsonTools.toJson(commandService.handShankData))
            if (result.doneError()) {
                LogUtils.log("" + result.getProtocolException())
                postLog("" + result.getProtocolException())
                return result
            }
            LogUtils.log("" + JsonTools.toJson(result.resultZip))
            postLog("" + JsonTools.toJson(result.resultZip))

            val iPulser: IPulser? = commandService.loadCurrentPulser()
            if (iPulser == null) {
                LogUtils.log("")
                result.setProtocolException(
                    ProtocolException(
                        ProtocolEvent.MSG_UNKNOWN_MODEL
                    )
                )
                postLog("" + result.getProtocolException())
            }
            return result
        }

    /**
     * Returns true when the PPM connects; otherwise it replies 101 for CONNECT_FOBBID or 100 for
     * any other state, with device type 1, and returns false.
     */
    private fun connectController(): Boolean {
        val state = commandService.connectPPM()
        if (state == BluetoothState.CONNECT_SUCCESS) {
            val type = commandService.bluetoothService.userControllerType
            when (type) {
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
        if (BluetoothState.CONNECT_FOBBID == state) {
            postLog("")
            val jsonArray = JsonTools.toString(byteResult)
            val jsonExtraInfo = JsonTools.toString(
                extraInfo
            )
            responseResult(
                false,
                101,
                jsonArray,
                jsonExtraInfo,
                4,
                R.string.error_101
            )
        } else {
            postLog("")
            val jsonArray = JsonTools.toString(byteResult)
            val jsonExtraInfo = JsonTools.toString(
                extraInfo
            )
            responseResult(
                false,
                100,
                jsonArray,
                jsonExtraInfo,
                4,
                R.string.error_100
            )
        }
        return false
    }

    fun reset() {
    }


    fun disconnect() {
        // The stop goes out only while collecting and only if a type 5 request supplied stop
        // instructions.
        if (haveStartCollect && ::stop_Collect.isInitialized) {
            this.startSendReadIns(stop_Collect, "StopGather")
            // The stop runs on the EEG thread: wait for it, so the implant gets it before its link
            // is let go (here and by the screen's finish that follows).
            mEegExecutor.submit {}.get()
        }
        if (::mG106RSSerVice.isInitialized) {
            // The receiver is detached before unregistering, so no more chunks reach this
            // instance.
            mG106RSSerVice.setSampleContinuousReceiver(null)
            mG106RSSerVice.unregister()
        }

        commandService.disconnectPulser()
        // Clears the singleton so the next getInstance builds a fresh presenter with new topics.
        instance = null


    }

    private fun startReceiver() {
        var mEegData = ByteArray(0)
        val eegDataList = ArrayList<ByteArray?>()
        // Window in milliseconds: the setting times 1000, or 5000 without settings.
        val maxTime = if (::modeSetting.isInitialized) modeSetting.maxSendTimeWindow * 1000 else 5000
        // Flush threshold in bytes: the setting in KB times 1024, or 1024 without settings; a
        // setting of 8 gives 8192.
        val max_message: Float =
            if (::modeSetting.isInitialized) (modeSetting.maxMQTTMessageSize * 1024).toFloat() else 1024F
        mG106RSSerVice.setSampleContinuousReceiver(
            object : CommandService.DataContinuousReceiver {
                override fun onReceive(eegData: ByteArray?, length: Int) {
                    lastTime = System.currentTimeMillis()
                    // Chunks pile up in mEegData until a flush; null or empty chunks add nothing.
                    if (eegData != null && eegData.isNotEmpty()) mEegData = mEegData.plus(eegData)
                    // {2,0,0,0} and {2,0,2,0} mark the end of collection; any other chunk keeps
                    // haveStartCollect true.
                    val complete =
                        eegData.contentEquals(byteArrayOf(2, 0, 0, 0)) || eegData.contentEquals(
                            byteArrayOf(2, 0, 2, 0)
                        )
                    haveStartCollect = !complete
                    if (MqttConnectManager.mqttHaveConnect()) {
                        // Sends when the buffer exceeds the threshold or an end marker arrives:
                        // with 1024 and 300-byte chunks, the fourth chunk brings it to 1200 and
                        // all 1200 bytes go out. Exactly 1024 waits for the next chunk.
                        if (mEegData.size > max_message.toInt() || eegData.contentEquals(byteArrayOf(2, 0, 0, 0))
                            || eegData.contentEquals(
                                byteArrayOf(2, 0, 2, 0)
                            )
                        ) {
                            // The buffer is swapped for an empty one before sending, so later
                            // chunks start a new batch.
                            val eeg = mEegData
                            mEegData = ByteArray(0)
                            sendEegDataMessage(eeg, eegSendTopic, 2)
                        }
                    } else {
                        // With MQTT down and a reconnect delay of at least 4, auto reconnect is
                        // switched off and collection is stopped; buffered bytes stay unsent.
                        if (MqttConnectManager.mqttConnectionClient
                                ?.automaticReconnectMinDelay!! >= 4
                        ) {
                            MqttConnectManager.mqttConnectionClient
                                ?.setAutomaticReconnect(false)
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
        MqttConnectManager.sendMessage(data.toByteArray(), mTopic)
    }

    fun sendEegDataMessage(data: ByteArray, mTopic: String, mqttType: Int) {
        // Type 2 raises the index and any other type resets it: header 0, then chunks 1, 2, 3.
        if (mqttType == 2) index++ else index = 0
        val sendMessageParam = listOf(
            SendMessageInfo("Type", mqttType.toString()),
            SendMessageInfo("", mDetail.user_real_id.toString()),
            SendMessageInfo("", index.toString()),
            SendMessageInfo("", collectId.toString()),
            SendMessageInfo("", remoteId.toString()),
            SendMessageInfo("", "1")
        )
        LogUtils.log("index:$index")
        MqttConnectManager.sendMessage(data, mTopic, sendMessageParam)
    }

    /**
     * Writes to both the console log and the stored event log under the "EEGDataCollect" tag.
     */
    private fun postLog(evenInfo: String) {
        LogUtils.log("" + evenInfo)
        LogStorePrinter.getInstance().putEvent("" + evenInfo, LogConst.warning, "EEGDataCollect")
    }

    fun responseResult(
        success: Boolean,
        errorCode: Int,
        result: String,
        extraInfo: String,
        type: Int,
        errorId: Int
    ) {
        // Shows the result message on the screen, if it is still attached.
        context?.addMsg(errorId)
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
        val detail: PatientDetail = UserUtils.getUserDetail()

        // The TeleResult JSON is nested as a string inside the parameter map JSON, which is nested
        // again in the outer message.
        val feedbackMessageParams: String = JsonTools.toString(
            ParamMap()
                .addParam("doctorId", Singleton.getCurrentRemoteCtrlDoctor().user_id)
                .addParam("patientId", detail.user_real_id)
                .addParam("MsgString", JsonTools.toString(mTeleResult))
        )
        // The outer type comes from the caller: the shown calls use 3 for success and 4 for
        // failures.
        val message: CollectEegMqtt = CollectEegMqtt(
            type,
            feedbackMessageParams,
            mCollectEegMqtt.reqId,
            mCollectEegMqtt.cmdType
        )
        sendMessage(JsonTools.toString(message), responseTopic)
        postLog(JsonTools.toString(message))
    }

    companion object {
        var instance: RemoteOldCollectEegPresenter? = null

        /**
         * An existing instance is returned as it is; the new arguments are used only after
         * disconnect has cleared it.
         */
        fun getInstance(
            context: CommandOldVideoActivity,
            commandService: CommandService?,
            doctor_real_id: Int
        ): RemoteOldCollectEegPresenter? {
            if (instance == null) {
                instance = RemoteOldCollectEegPresenter(context, commandService, doctor_real_id)
            }
            return instance
        }

    }

    init {
        this.context = context
        // Without a command service, an MSG_NO_IPG_INFO reply is attempted and the topics stay
        // empty.
        if (commandService == null) {
            val commandResult = CommandResult()
            commandResult.setProtocolException(
                ProtocolException(
                    ProtocolEvent.MSG_NO_IPG_INFO
                )
            )
            this.setResponseResult(commandResult)
        } else {
            this.commandService = commandService
            this.doctor_real_id = doctor_real_id

            // Topics join doctor and patient ids: doctor 12 and patient 34 give
            // "/pins/wave-control/resp/12-34" and "/pins/wave-data/12-34".
            responseTopic =
                "/pins/wave-control/resp/" + this.doctor_real_id + "-" + mDetail.user_real_id
            eegSendTopic =
                "/pins/wave-data/" + this.doctor_real_id + "-" + mDetail.user_real_id
            mG106RSSerVice = G106RSCommondService.getInstance()
            initHeader()
        }
    }
}
