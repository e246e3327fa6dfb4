/*
 * Takes a remote command as a JSON string and checks that a device is bound and that Bluetooth,
 * location and the needed permissions are ready. It then runs the command over BLE on a background
 * coroutine and reports the outcome. A failed check goes to doError; a finished BLE run goes to
 * sendResponse. Both paths end in writeResultBack, which wraps the outcome in a TeleResult and
 * publishes it over MQTT as a WriteCommandResult message. Between commands the presenter keeps
 * state: telecommandStr and mCommandtype describe the command in flight, while paramArray and
 * handShake108 collect response bytes across handshake, telemetry and program commands so
 * getParamRecovery can post them to the server and save a ParamBackup locally.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.SystemClock

import androidx.core.app.ActivityCompat

import com.alibaba.fastjson.JSONObject
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.ParamMap
import com.torvitor.pins_android_log.logFile.AppBusinessType
import com.torvitor.pins_android_log.logFile.LogSkip
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandCodes
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseInfo
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEAppType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.remoteProgram.PinsBLERemoteProgram
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.remoteProgram.sendRemoteParam
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.ParamRecoverData
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinscomponentremoteprogram.dataDb.GreenDaoManager
import com.torvitor.pinscomponentremoteprogram.dataDb.model.ParamBackup
import com.torvitor.pinscomponentremoteprogram.mq.Message
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSingleton
import com.torvitor.pinscomponentremoteprogram.network.RemoteApiServe
import com.torvitor.pinscomponentremoteprogram.network.RemotePinsDevApiService
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteConfig
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.RemoteCommandVideoActivity
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data.ExtraInfo
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data.TeleResult
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils
import com.torvitor.pinscomponentremoteprogram.utils.PinsRemoteErrorUtils
import com.torvitor.pinscomponentremoteprogram.utils.getRemoteCommandKeyword
import com.torvitor.pinscomponentremoteprogram.utils.getRemoteCommunicationTypeName
import com.torvitor.pinscomponentremoteprogram.utils.getRemoteErrorMsg
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.torvitor.pinscomponentremoteprogram.utils.haveBluetoothPermission
import com.torvitor.pinscomponentremoteprogram.utils.isAndroid12
import com.torvitor.pinscomponentremoteprogram.utils.isTest
import com.torvitor.pinscomponentremoteprogram.utils.showToast

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds its activity both as the context property and through activityReference; the UI messages
 * and the isChecking wait go through the weak reference, while the recovery toasts use context
 * directly.
 */
class RemoteCommandRunnerPresenter(val context: RemoteCommandVideoActivity) {
    /**
     * Within this class it is only ever set to false: after the BLE coroutine ends, in
     * writeResultBack and in doError. Setting it to true is left to callers.
     */
    var executeFlg: AtomicBoolean = AtomicBoolean(false)
    var doctorConnected: AtomicBoolean = AtomicBoolean(false)
    /**
     * Obtained once when the presenter is built; writeResultBack publishes through it only while
     * it reports being connected.
     */
    var mqtt = RemoteSingleton.getMqttConnection()
    var isFirstTele = true
    var mLogStorePrinter = LogStorePrinter.getInstance()
    /**
     * Nothing in this class adds to it; run serializes its current contents as the result payload
     * of every precondition error.
     */
    var byteResult: MutableList<ByteArray?> = mutableListOf<ByteArray?>()
    val apiService: RemoteApiServe = RemoteRetrofitTools.createApi(RemoteApiServe::class.java)
    val pinsDevApiService: RemotePinsDevApiService = RemoteRetrofitTools.createApi(RemotePinsDevApiService::class.java)
    val pinsBLE = PinsBLE.shared
    /**
     * Raw JSON of the latest command, set at the start of run and reused by sendResponse for logs
     * and for the result message.
     */
    var telecommandStr: String = ""
    /**
     * Commandtype field of that JSON, or empty when missing or not a string; sendResponse picks
     * its buffer handling by this value.
     */
    var mCommandtype: String = ""
    /**
     * Recovery buffer shared across commands: HandShake resets it, TelemetryExt rebuilds it,
     * Telemetry appends to or replaces it, GetPrograms appends to it, and it is emptied when a
     * recovery request completes.
     */
    var paramArray = ByteArray(0)
    /**
     * Copy of the last successful HandShake108 response; a later TelemetryExt copies two of its
     * bytes into paramArray.
     */
    var handShake108 = ByteArray(0)
    var activityReference: WeakReference<RemoteCommandVideoActivity>? = WeakReference(context)

    @SuppressLint("MissingPermission")
    fun run(parammStr: String) {
        // Clears the shared per-command logs so entries from an earlier command are not mixed into
        // this one.
        PinsBLERemoteProgram.share.commandLogs.clear()
        //执行指令
        telecommandStr = parammStr
        mCommandtype = (JSONObject.parseObject(parammStr).get("Commandtype") as? String) ?: ""
        val extInfo = ExtraInfo()
        //检查设备绑定
        if (PinsBLE.shared.bindDevice == null) {
            doError(
                parammStr, 111, R.string.remote_error_111_all, JsonTools.toString(byteResult), JsonTools.toString(extInfo)
            )
            return
        }
        //检查蓝牙是否开启
        val isEnable = activityReference?.get()?.let { BluetoothUtils.isBluetoothEnabled(it) }
        if (!isEnable!!) {
            extInfo.permissionType = RemoteConfig.bluetooth_enable
            doError(
                parammStr, 112, R.string.remote_error_112, JsonTools.toString(byteResult), JsonTools.toString(extInfo)
            )
            return
        }

        //检查定位是否开启
        if (!SystemTools.isLocationOpen(activityReference!!.get())) {
            extInfo.permissionType = RemoteConfig.location_enable
            doError(
                parammStr, 112, R.string.remote_error_112, JsonTools.toString(byteResult), JsonTools.toString(extInfo)
            )
            return
        }
        //检查安卓系统位置权限
        if (!isAndroid12()) {
            if (ActivityCompat.checkSelfPermission(
                    activityReference!!.get()!!, Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                extInfo.permissionType = RemoteConfig.location_permission
                doError(
                    parammStr, 112, R.string.remote_error_112, JsonTools.toString(byteResult), JsonTools.toString(extInfo)
                )
                return
            }
            if (ActivityCompat.checkSelfPermission(
                    activityReference!!.get()!!, Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                extInfo.permissionType = RemoteConfig.location_permission
                doError(
                    parammStr, 112, R.string.remote_error_112, JsonTools.toString(byteResult), JsonTools.toString(extInfo)
                )
                return
            }
        } else {
            val haveBlue = activityReference!!.get()?.let { haveBluetoothPermission(it) }
            if (!haveBlue!!) {
                extInfo.permissionType = RemoteConfig.bluetooth_permission
                doError(
                    parammStr, 112, R.string.remote_error_112, JsonTools.toString(byteResult), JsonTools.toString(extInfo)
                )
                return
            }
        }
        // The BLE work runs on a Default-dispatcher coroutine in GlobalScope, so run returns at
        // once and the result is reported from a background thread.
        GlobalScope.launch(Dispatchers.Default) {
            // If the activity is still checking a connection, this polls once a second for up to
            // 10 seconds. If the check is still running after that, it calls cancelAllTask, pauses
            // 2 seconds and forces isChecking to false before the command goes on.
            if (activityReference?.get()?.isChecking == true) {
                PinsLogger.logInfo("当前正在连接，先等待")
                //如果有正在执行的连接请求先等待
                val expTime = System.currentTimeMillis() + 10 * 1000
                while (activityReference?.get()?.isChecking == true && expTime > System.currentTimeMillis()) {
                    SystemClock.sleep(1 * 1000)
                }
                if (activityReference?.get()?.isChecking == true) {
                    PinsLogger.logInfo("等待连接结束超时，主动清除所有任务")
                    //等待超时，取消所有任务
                    PinsBLE.shared.cancelAllTask()
                    SystemClock.sleep(2 * 1000)
                    activityReference?.get()?.isChecking = false
                }
            }
            //执行自动 连接、握手、执行、断开蓝牙过程
            val operatorResult =
                this@RemoteCommandRunnerPresenter.pinsBLE.sendRemoteParam(parammStr, PinsBLECommandType.telemetry)
            // The success or failure result goes to sendResponse, which publishes the result
            // message before executeFlg is cleared here.
            sendResponse(operatorResult)
            executeFlg.set(false)
        }
    }


    /**
     * Turns a BLE operation result into the result message and, on success, updates paramArray
     * according to mCommandtype.
     */
    private fun sendResponse(pinsBleResult: PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>) {
        val device = PinsBLE.shared.getCurrentDevice(
            PinsBLE.shared.communicationType, PinsBLECommandOperatorType.pcCommand
        )
        val ipgType = pinsBLE.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS
        val extInfo = ExtraInfo()
        val bindDevice = pinsBLE.bindDevice?.type ?: PinsBLEDeviceType.PINS
        val bytes = pinsBleResult.resultInfo?.response ?: ByteArray(0)
        val bytesList: List<PinsBLEResponseInfo> = pinsBleResult.resultInfo?.responseData ?: emptyList()
        var responseStr: String
        val list = ArrayList<ByteArray>()
        // The link counts as plus-BLE when the bound device is a T902 or the current device's type
        // supports BLE. This choice sets commDeviceType in the extra info and selects the error
        // message variant on failure.
        val isPlusBle =if(bindDevice ==  PinsBLEDeviceType.T902) true else if (device?.deviceType?.supportedBLE() == true) true else false
        if (pinsBleResult.isSuccess) {
            PinsLogger.logInfo("操作成功，开始传输数据")
            activityReference!!.get()!!.addMsg(R.string.operator_success)
            // For HandShake the single response is the result and the recovery buffer starts over;
            // only meta-info IPGs keep the handshake bytes in it.
            if (mCommandtype == "HandShake") {
                paramArray = ByteArray(0)
                if (ipgType.isMetaInfoIpg()) {
                    paramArray += bytes
                }
                responseStr = JsonTools.toString(bytes)
            } else {
                // For other commands each response frame is collected. Meta-info and
                // session-updating IPGs keep every frame, while other IPGs drop frames whose
                // command code is kShakeHandsData; e.g. frames [handshake, A, B] are reported as
                // [A, B].
                for (code in bytesList) {
                    val cmdCode = code.command.value
                    val ipgIData = code.responseData
                    if (ipgType.isMetaInfoIpg() || ipgType.updateSessionId()) {
                        list.add(ipgIData)
                    } else {
                        if (cmdCode.contentEquals(PinsBLECommandCodes.kShakeHandsData).not()) {
                            list.add(ipgIData)
                        }
                    }
                }
                responseStr = JsonTools.toString(list)
            }
            postLog(
                "远程程控" + getRemoteCommandKeyword(mCommandtype) + "指令执行结果：成功,通信方式:" +
                        getRemoteCommunicationTypeName() + ",发送指令：$telecommandStr，返回数据：$responseStr"
            )
            // Success always reports error code 0.
            val errCode = 0
            if (isPlusBle){
               extInfo.commDeviceType = RemoteConfig.is_plus_connect
           }else{
                extInfo.commDeviceType = RemoteConfig.is_controller_connect
            }
            writeResultBack(true, telecommandStr, errCode, responseStr, JsonTools.toString(extInfo))
            // Saved only after the result has been sent, so that a later TelemetryExt can reuse
            // these bytes.
            if (mCommandtype == "HandShake108") {
                handShake108 = bytes.copyOf()
            }
            // Rebuilds the buffer from the pre-handshake result. When that result has more than 20
            // bytes and handShake108 has more than 19, its bytes 19 and 20 are overwritten with
            // handShake108 bytes 18 and 19. This command's response is then appended.
            if (mCommandtype == "TelemetryExt") {
                var preHandshake =
                    pinsBLE.ipgCommService.preHandshakeResult ?: ByteArray(0)
                paramArray = preHandshake.copyOf()
                if (paramArray.size > 20 && handShake108.size > 19) {
                    paramArray[19] = handShake108[18]
                    paramArray[20] = handShake108[19]
                }
                paramArray += bytes.copyOf()
            }
            // Telemetry appends to the buffer for meta-info or session-updating IPGs and replaces
            // it for others; both Telemetry and GetPrograms then try parameter recovery with the
            // result.
            if (mCommandtype == "Telemetry") {
                if (ipgType.isMetaInfoIpg()) {
                    paramArray += bytes.copyOf()
                } else if (ipgType.updateSessionId()) {
                    paramArray += bytes.copyOf()
                } else {
                    paramArray = bytes.copyOf()
                }
                getParamRecovery(paramArray)
            }
            if (mCommandtype == "GetPrograms") {
                paramArray += bytes.copyOf()
                getParamRecovery(paramArray)
            }
        } else {
            val error = pinsBleResult.error
            PinsLogger.logWarn("远程程控执行指令失败：" + PinsBLEErrorDescription(error))
            // The BLE error is mapped to a remote error code, and the message resource depends on
            // both that code and the plus-BLE flag.
            val errorKey = PinsRemoteErrorUtils.getRemoteErrorCode(pinsBleResult.error)
            val errorCode = errorKey.code
            val errorMsgId = getRemoteErrorMsg(errorCode, isPlusBle)
            val innos = extInfo
            if (isPlusBle) {
                innos.commDeviceType = RemoteConfig.is_plus_connect
            } else {
                innos.commDeviceType = RemoteConfig.is_controller_connect
            }
            // The payload falls back in this order: the single response bytes, then the last
            // frame's data, then the answer data of the last logged command, then a serialized
            // empty byte array.
            responseStr = if (bytes.isNotEmpty()) {
                JsonTools.toString(bytes)
            } else if (bytesList.isNotEmpty()) {
                JsonTools.toString(listOf(bytesList.last().responseData))
            }else{
                //强行取一次上次的值
                val commandListLogs =
                    PinsBLERemoteProgram.share.commandListLogs
                if (commandListLogs.isNotEmpty()){
                    commandListLogs.last().comm_answerdata
                }else{
                    JsonTools.toString(ByteArray(0))
                }
            }
            if (bytesList.isNotEmpty()) {
                //获取最后一串指令的序号
                val index = bytesList.last().index
                // For OK100 and OK200 devices each instruction spans two frames, so the frame
                // index is split; e.g. index 5 gives ins_error_index 2 and ins_body_error_index 1.
                // Other agreements use the index as is, with body index 0.
                if (device?.deviceAgreement == PinsBLEAgreement.OK100 || device?.deviceAgreement == PinsBLEAgreement.OK200) {
                    innos.ins_error_index = index / 2
                    innos.ins_body_error_index = index % 2
                } else {
                    innos.ins_error_index = index
                    innos.ins_body_error_index = 0
                }

            }
            // The failure is sent first; the log that follows includes the whole serialized BLE
            // result and the error's description text.
            doError(telecommandStr, errorCode, errorMsgId, responseStr, JsonTools.toString(innos))
            postLog(
                "远程程控" + getRemoteCommandKeyword(mCommandtype) +
                        "指令执行结果：失败,通信方式:" + getRemoteCommunicationTypeName() + ",发送指令：$telecommandStr，返回数据：${
                            JsonTools.toString(
                                pinsBleResult
                            )
                        }，错误码：${errorCode}，错误信息：${error?.errorCode?.second}"
            )
        }
    }

    /**
     * S503 设备时请求恢复参数指令并保存到本地数据库
     */
    private fun getParamRecovery(resultZip: ByteArray) {
        // Runs only for a non-empty buffer in the s503 app type; otherwise it logs which of the
        // two conditions failed and sends nothing.
        if (resultZip.isNotEmpty() && PinsBLE.shared.appType == PinsBLEAppType.s503) {
            val ipgType = pinsBLE.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS
            // This early return happens before any request, so onComplete never runs and
            // paramArray is not cleared on this path.
            if (ipgType.isMetaInfoIpg()) {
                PinsLogger.logInfo("支持cr程序组的刺激器暂不支持恢复参数")
                return
            }
            val zipString = JsonTools.toString(resultZip)
            val userId = getUserId()
            // The model is byte 1 of the pre-handshake result, read before the request; when that
            // result is missing, the response is received but no backup is saved.
            val ipgModel = PinsBLE.shared.ipgCommService
                .preHandshakeResult?.get(1)?.toInt()
            PinsLogger.logInfo("保存恢复参数的原始数据：$zipString")
            val paramMap = ParamMap()
                .addParam("ArgsString", zipString)
                .addParam("ExtendArgs", "")
                .addParam("ProtocolType", 2)
            // isTest picks between the ParamRecovery and ParamRecoveryTest endpoints; both get the
            // same parameters.
            val mobile = if (!isTest()) {
                pinsDevApiService.ParamRecovery(paramMap)
            } else {
                pinsDevApiService.ParamRecoveryTest(paramMap)
            }
            postLog("请求ParamRecovery获取恢复参赛指令入参：$paramMap")
            // When the response has an empty instruction_body, a toast is shown on the UI thread
            // and the callback returns without saving anything.
            Ant.flyForWholeResponse(mobile, object : Callback<ParamRecoverData?>() {
                override fun onSuccess(data: ParamRecoverData?) {
                    postLog("请求ParamRecovery获取恢复参赛指令回参：$data")
                    val ins_body = data?.instruction_body
                    if (ins_body.isNullOrEmpty()) {
                        context.runOnUiThread {
                            showToast(
                                context, "恢复参数指令为空"
                            )
                        }
                        postLog("请求ParamRecovery获取恢复参赛指令回参：恢复参数指令为空")
                        return
                    }
                    val instruction_body = data?.instruction_body
                    if (instruction_body.isNullOrEmpty()) {
                        context.runOnUiThread {
                            showToast(
                                context, "恢复参数指令列表为空"
                            )
                        }
                        postLog("请求ParamRecovery获取恢复参赛指令回参：恢复参数指令列表为空")
                        return
                    }
                    // The backup keeps the raw buffer, the model and the user id together with the
                    // server's serial number, instruction body and reset body, and it is inserted
                    // through the shared GreenDao session.
                    var paramBackup: ParamBackup? = null
                    if (ipgModel != null) {
                        paramBackup = ParamBackup(
                            resultZip,
                            ipgModel,
                            userId,
                            data?.ipg_sn,
                            data?.instruction_body,
                            data?.reset_ins_body
                        )
                    }
                    if (paramBackup != null) {
                        GreenDaoManager.getSession().insert(paramBackup)
                    }
                }

                // Clears the buffer once the request has finished, so the next Telemetry or
                // GetPrograms sequence starts from empty.
                override fun onComplete() {
                    super.onComplete()
                    paramArray = ByteArray(0)
                }
            })
        } else {
            val msg =
                if (PinsBLE.shared.appType != PinsBLEAppType.s503) "保存恢复参数失败，非S503设备" else "保存恢复参数失败，参数为空"
            PinsLogger.logInfo("恢复参数失败:$msg")
        }
    }


    /**
     * Builds the TeleResult for one command and publishes it over MQTT. Both the success path and
     * doError end here.
     */
    @SuppressLint("CheckResult")
    fun writeResultBack(
        success: Boolean, telecommand: String?, errorCode: Int, result: String?, extraInfo: String?
    ) {

        val teleResult = TeleResult()
        teleResult.success = success
        // The command type is parsed again from the raw JSON; it is empty when the command is null
        // or has no string Commandtype.
        if (telecommand != null) {
                teleResult.CMDType =
                    (JSONObject.parseObject(telecommand).get("Commandtype") as? String) ?: ""

        } else {
            teleResult.CMDType = ""
        }

        // The extra info is turned back into an object so the bound device's model name can be
        // added, or an empty name when no device is bound; it is then serialized again.
        if (extraInfo != null) {
            val extInfo = JsonTools.fromJson(extraInfo, ExtraInfo::class.java)
            extInfo.commBindDeviceModel = PinsBLE.shared.bindDevice?.type?.name ?: ""
            teleResult.extraInfo = JsonTools.toString(extInfo)
        } else {
            teleResult.extraInfo = extraInfo
        }
        teleResult.result = result
        teleResult.deviceSource = 3
        val device = PinsBLE.shared.getCurrentDevice(
            operatorType = PinsBLECommandOperatorType.pcCommand
        )
        // model and deviceType are only set here when a current device exists.
        if (device != null) {
            val handShakeResule = PinsBLE.shared.ipgInfo?.handShakeResule ?: ByteArray(0)
            val ipgType =
                pinsBLE.ipgCommService.commandsFactory?.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS
            // With a handshake result, session-updating IPGs report their raw type value and
            // others report byte 1 of the handshake. Without one, IPG types still report their raw
            // value and every other type reports 0.
            if (handShakeResule.isNotEmpty()) {
                if (ipgType.updateSessionId()) {
                    teleResult.model = ipgType.rawValue.toInt()
                } else {
                    teleResult.model = handShakeResule[1].toInt()
                }
            } else {
                if (ipgType.isIpg()) {
                    teleResult.model = ipgType.rawValue.toInt()
                } else {
                    teleResult.model = 0
                }
            }
            // OK100 maps to 0, OK200 to 1, and any other agreement to 2.
            teleResult.deviceType = when (device.deviceAgreement) {
                PinsBLEAgreement.OK100 -> 0
                PinsBLEAgreement.OK200 -> 1
                else -> 2
            }
        }
        // Every result carries the full command log list collected for this command.
        teleResult.logList = PinsBLERemoteProgram.share.commandListLogs

        teleResult.errorCode = errorCode
        val remotePatientDetail = RemoteContext.share.remotePatientDetail
        // The message is addressed with the current remote doctor's id and the patient's real id,
        // and it carries the serialized TeleResult as MsgString.
        val paramMap = ParamMap().addParam(
            "doctorId", RemoteSingleton.getCurrentRemoteCtrlDoctor().user_id
        ).addParam(
            "patientId", remotePatientDetail.user_real_id
        ).addParam("MsgString", JsonTools.toString(teleResult))
        val topicMsg = Message("WriteCommandResult", paramMap)
        // When MQTT is not connected the message is dropped rather than queued, but executeFlg is
        // still cleared below.
        if (mqtt.isConnected()) {
            mqtt.sendTopNotice(topicMsg)
            postLog("远程程控给pc端发送消息：${JsonTools.toString(teleResult)}")
        }
        executeFlg.set(false)
    }

    /**
     * Logs the code, clears executeFlg, shows the message on the activity's UI, then sends the
     * failure result with success false; the activity must still be alive.
     */
    fun doError(telecommand: String?, errorCode: Int, errorMsgId: Int, result: String?, extraInfo: String?) {
        PinsLogger.logWarn("已发送错误码：$errorCode")
        executeFlg.set(false)
        activityReference!!.get()!!.addMsg(errorMsgId)
        writeResultBack(false, telecommand, errorCode, result, extraInfo)
    }

    /**
     * Sends business events as warnings tagged with the remote_control business type and an empty
     * extra map.
     */
    @LogSkip
    private fun postLog(evenInfo: String) {
        PinsLogger.logWarn(evenInfo, linkedMapOf(), AppBusinessType.remote_control)
    }
}
