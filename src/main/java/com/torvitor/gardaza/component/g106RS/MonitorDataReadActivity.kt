/*
 * Reads stored monitoring records from a stimulator over Bluetooth through the patient programmer,
 * saves each record type to its own local file with a 128-byte header, and uploads those files to
 * OSS. It then registers the URLs with the backend and clears the records on the device. Control
 * runs startCollection → sendTeleSingle → sendMonitorDataIndexSingle → sendMonitorDataReadSingle →
 * uploadLogFiles → sendipgMonitorAddLog → clearMonitorData → stopTelemetry, and errors divert to
 * one of the show*State views. collectionStatus is shared by the BLE callbacks and a main-looper
 * timer that turns it into estimated progress. telemetryResult, logFileInfoList and
 * hadUploadOssBrowser persist so Retry can resume at the upload step.
 */
package com.torvitor.gardaza.component.g106RS

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_oss.oss.OSSBucketFolder
import com.torvitor.base_oss.oss.PinsOssManager
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pinsble.compents.pinBusiness.MonitorDataReadListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.MonitorDataVersion
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.ipgFunctionSelfDiagnosisImp
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.monitorDataIndexReadImp
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.monitorDataReadImp
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.clearMonitorData
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getWordRecord
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.telePeroidCtrl
import com.torvitor.pinsble.utils.PinsBLETelemetryContentType
import com.torvitor.pinsble.utils.toHexStringWithFormat
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.g106RS.business.PLSLocalParserServerHandle
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.remoteChargeLog.DateToByteArray
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.isAndroid12
import com.torvitor.gardaza.utils.haveBluetoothPermission
import com.torvitor.gardaza.view.ProportionLineView
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MonitorDataReadActivity : BaseActivity() {

    /**
     * Read once when the activity is constructed; its user_real_id fills header bytes 37..40 and
     * the backend "real_id" field.
     */
    private val mDetail: PatientDetail = UserUtils.getUserDetail()

    /**
     * Tasks submitted here, the initial collection and each Retry press, run one at a time off the
     * main thread, so the blocking sleeps and uploads inside them don't freeze the UI.
     */
    private val mExecutor = Executors.newSingleThreadExecutor()

    /**
     * Both receivers are built with this activity in build and unregistered in onDestroy.
     */
    var networkChangeReceiver: NetworkChangeReceiver? = null
    var bluetoothStateReceiver: BluetoothStateReceiver? = null

    /**
     * Stages are declared in pipeline order, and rawValue is compared numerically by the Retry
     * handler: a value above MONITOR_DATA_READ means every file has already been read from the
     * device.
     */
    enum class MonitorCollectionStatus(val rawValue: Int) {
        READY(0),
        CONNECT_PPM(1),
        SHAKE_HAND(2),
        CONNECT_IPG(3),
        TELEMETRY(4),
        MONITOR_INDEX_READ(5),
        MONITOR_DATA_READ(6),
        FILE_UPLOADING(7),
        MONITOR_DATA_CLEAR(8)
    }

    /**
     * Written from BLE callbacks and read on every timer tick; each change restarts the elapsed
     * count that the timer's progress formula for the new stage uses.
     */
    var collectionStatus: MonitorCollectionStatus = MonitorCollectionStatus.READY

    var deviceType: PinsBLEDeviceType? = null

    var mTimerHandler: Handler? = null
    var runnable: Runnable? = null

    /**
     * One buffer serves every data-type file: writeDataToFile zeroes it through initHeader, fills
     * it with setFileHeard, then writes it out before that file's first chunk.
     */
    private var mMonitorDataHeader = ByteArray(128)

    /**
     * Starts true so Back is refused until a result or failure view sets it to false.
     */
    private var inCollection = true

    override fun getLayoutId(): Int {
        return R.layout.activity_monitor_data_read
    }

    override fun build() {
        title = context.getString(R.string.update_moditor_title)
        // Keeps the screen awake while the multi-minute transfer runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setTitleBack {
            onBackPressed()
        }

        findViewById<Button>(R.id.mBackDetailBt).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.mCancelBt).setOnClickListener {
            onBackPressed()
        }

        // A failure at or after FILE_UPLOADING keeps the files already read, so only the upload is
        // redone, starting from 0.7 progress. Earlier failures drop the link and reopen
        // MonitorDataReadCheckActivity so the whole Bluetooth flow starts again.
        findViewById<Button>(R.id.mFinalRetryBt).setOnClickListener {
            mExecutor.submit {
                if (collectionStatus.rawValue > MonitorCollectionStatus.MONITOR_DATA_READ.rawValue) {
                    collectionStatus = MonitorCollectionStatus.FILE_UPLOADING
                    showUploadingView()
                    updateLineProportion(0.7f)
                    // The failure view stopped the timer, so it has to be restarted before the
                    // upload continues.
                    initCountDownTime(500)
                    uploadLogFiles()
                } else{
                    stopPlus()
                    // stopPlus disconnects inside a coroutine; the 500 ms pause lets that start
                    // before the check screen is opened and this one finished.
                    ThreadUtils.sleep(500)
                    val intent = Intent(context, MonitorDataReadCheckActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }

        findViewById<TextView>(R.id.mAlertTv2).setOnClickListener {
            // The confirm action opens the dialer. It returns true both when the dial intent
            // starts and when no activity can take it, showing a toast in the second case.
            AlertDialog.showDialog(this, "是否拨打电话联系客服？", {
                val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"))
                try {
                    context?.startActivity(callIntent)
                    true
                } catch (e: Exception) {
                    UiUtils.showToast(context, "无法拨打电话")
                    true
                }
            }, true)
        }

        networkChangeReceiver = NetworkChangeReceiver(this)
        // The connectivity broadcast and, below, the Bluetooth adapter state broadcast are each
        // handled by a receiver holding this activity.
        val networkFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        this.registerReceiver(networkChangeReceiver, networkFilter)
        bluetoothStateReceiver = BluetoothStateReceiver(this)
        val bluetoothFilter = IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED")
        registerReceiver(bluetoothStateReceiver, bluetoothFilter)

        findViewById<TextView>(R.id.mCollectText).text = "大约需要5分钟，请耐心等待"

        // Runs last so that listeners and receivers are in place before any Bluetooth work begins.
        initG106RSService()
    }

    /**
     * During collection, Back only shows a wait dialog. After a terminal view it drops the
     * Bluetooth links, stops the timer and goes to PlusDetailActivity.
     */
    override fun onBackPressed() {
        if (!inCollection) {
            stopPlus()
            val intent = Intent(context, PlusDetailActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            AlertDialog.showDialog(context as Activity, "请等待上传数据完成 ")
                .setOkLabel("好的")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receivers are nullable fields, so each is unregistered only if it was created in
        // build.
        bluetoothStateReceiver?.let {
            unregisterReceiver(it)
        }
        networkChangeReceiver?.let {
            unregisterReceiver(it)
        }
    }

    private fun initG106RSService() {
        // Installs the local parser on the shared IPG service before any command is sent, so every
        // response in this session is parsed by it.
        PinsBLE.shared.ipgCommService.parserHandle = PLSLocalParserServerHandle()
        startCollection()
    }

    /**
     * Resets the progress line and shows the uploading layout first. If network, Bluetooth or the
     * permission/location checks fail, it shows the connection-failure view without sending any
     * command; otherwise the telemetry step runs on the executor.
     */
    private fun startCollection() {
        updateLineProportion(0f)
        showUploadingView()
        if (!checkSetting()) {
            postLog("权限异常")
            showNoConnectState(R.id.mUpdatingLl)
            return
        }
        mExecutor.submit {
            postLog("【监测记录上传】- 开始")
            initCountDownTime(500)
            sendTeleSingle()
        }
    }

    /**
     * Runs the self-diagnosis sequence over the programmer's BLE link. The progress listener maps
     * each ProcessType to a collectionStatus stage, and the device-type lambda records the type
     * and answers whether it supports monitor reads. notSupportStimulator gets its own message;
     * other errors end telemetry without the success view and show connection failure. On success
     * the first telemetry block is kept and the index read begins.
     */
    fun sendTeleSingle() {
        inCollection = true
        collectionStatus = MonitorCollectionStatus.CONNECT_PPM
        PinsBLE.shared.ipgFunctionSelfDiagnosisImp(
            PatientProgrammerCommuType.PPMBLE,
            object : IProportionListener {
                override fun onUpdate(proportion: Float, currentIndex: Int, totalIndex: Int, processType: ProcessType?) {
                    runOnUiThread {
                        if (processType == ProcessType.determine_ipg_model) {
                            // Only the 0 proportion marks the start of a step; later updates of
                            // the same step leave the status alone, so the timer's per-stage count
                            // isn't reset.
                            if (proportion == 0f) {
                                // 握手开始
                                collectionStatus = MonitorCollectionStatus.SHAKE_HAND
                            }
                        } else if (processType == ProcessType.activate_ipg_bluetooth) {
                            if (proportion == 0f) {
                                // 即将连接IPG
                                collectionStatus = MonitorCollectionStatus.CONNECT_IPG
                            }
                        } else if (processType == ProcessType.ipg_safety_certification) {
                            // 即将开启遥测
                            collectionStatus = MonitorCollectionStatus.TELEMETRY
                        } else if (processType == ProcessType.ipg_telemetry) {
                            // 即将开启遥测
                            collectionStatus = MonitorCollectionStatus.TELEMETRY
                        }
                    }
                }
            },
            {
                // deviceType is kept for the G1010R branches used in parsing, header writing and
                // logging; the lambda's value is the device's own supportMonitorDataRead answer.
                deviceType = it
                it.supportMonitorDataRead()
            },
            { true }
        ) { isPass, result, error ->
            if (error != null) {
                runOnUiThread {
                    postLog("遥测异常，异常原因：${error}")
                    if (error == PinsBLEProgramError.notSupportStimulator) {
                        showCustomFailedView(R.id.mUpdatingLl, "不满足采集条件", "当前设备类型不支持此操作，请联系示例技术支持！")
                    } else {
                        stopTelemetry(false)
                        ThreadUtils.sleep(500)
                        showNoConnectState(R.id.mUpdatingLl)
                    }
                }
            } else {
                // The timestamp is sent as "createdate" to the backend. The telemetry block feeds
                // the file headers and the later read, clear and stop commands.
                getTeleResultTimeMillis = System.currentTimeMillis()
                telemetryResult = result!!.first()
                sendMonitorDataIndexSingle(result.first())
            }
        }
    }

    fun sendMonitorDataIndexSingle(teleResult: ByteArray) {
        // 左下进度 0.35
        collectionStatus = MonitorCollectionStatus.MONITOR_INDEX_READ
        // Reads the index of stored records. If every length field in it is zero, telemetry is
        // stopped and the empty view is shown instead of reading data.
        PinsBLE.shared.monitorDataIndexReadImp(PatientProgrammerCommuType.PPMBLE, null, teleResult) { isPass, result, error ->
            if (error != null) {
                runOnUiThread {
                    postLog("记录索引读取异常，设备类型: ${deviceType ?: "未知"}, 监测数据版本: ${PinsBLE.shared.ipgInfo?.monitorDataVersion}, 异常原因：${error}")
                    stopTelemetry(false)
                    ThreadUtils.sleep(500)
                    showNoConnectState(R.id.mUpdatingLl)
                }
            } else {
                // Must run before the data read: besides the yes/no answer it adds every index
                // length into totalReceiveData, which the timer divides by during
                // MONITOR_DATA_READ.
                val containsMonitorData = checkContainsMonitorData(result!!)
                runOnUiThread {
                    updateLineProportion(0.35f)
                }
                if (containsMonitorData) {
                    sendMonitorDataReadSingle(teleResult, result)
                } else {
                    runOnUiThread {
                        stopTelemetry(false)
                        ThreadUtils.sleep(500)
                        showEmptyLogView()
                    }
                }
            }
        }
    }

    // 起始帧字节数，V2 版本为 4 字节，其余为 2 字节
    val startFrameByteSize = if (PinsBLE.shared.ipgInfo?.monitorDataVersion == MonitorDataVersion.V2) 4 else 2

    /**
     * Holds the frame counter the next package should carry, in little-endian order. Each data
     * type starts at zero, and each package advances it by that package's length byte.
     */
    var expectedStartingFrame = ByteArray(startFrameByteSize)

    /**
     * The listener is called per data type and per command. receivedData is emptied in
     * beforeFireCommand, grown in onUpdateData and written to the type's file in afterFireCommand,
     * so it holds one command's packages at a time. The completion handler then decides between
     * the failure view and the upload.
     */
    fun sendMonitorDataReadSingle(telemetryResult: ByteArray, monitorDataIndexResult: List<ByteArray>) {
        // 左下进度 0.85
        collectionStatus = MonitorCollectionStatus.MONITOR_DATA_READ
        // Counts bytes of finished commands, package headers included; together with the current
        // receivedData size it drives read-phase progress.
        currentReceivedData = 0
        expectedStartingFrame = ByteArray(startFrameByteSize)
        // Payload bytes, headers stripped, of the current data type; used only for logging and
        // reset in beforeReadData.
        var commandsReceivedDataSize = 0

        PinsBLE.shared.monitorDataReadImp(PatientProgrammerCommuType.PPMBLE, null, telemetryResult, monitorDataIndexResult, object : MonitorDataReadListener {
            override fun beforeReadData(dataType: Int) {
                postLog("即将开始，设备类型 ${deviceType}，dataType: $dataType，监测数据版本: ${PinsBLE.shared.ipgInfo?.monitorDataVersion}")
                commandsReceivedDataSize = 0
                // One LogFileInfo per data type. A type seen again reuses its entry and keeps its
                // original start time; a new one gets a freshly truncated file from
                // createLogFileInfo.
                if (!logFileInfoList.any { it.dataType == dataType }) {
                    val logFileInfo = createLogFileInfo(dataType)
                    logFileInfo.deviceModel = deviceType?.name ?: ""
                    logFileInfo.startCollectionDate = System.currentTimeMillis()
                    logFileInfoList.add(logFileInfo)
                }
                // Each data type's first package is expected to carry frame number zero.
                expectedStartingFrame.fill(0)
            }

            override fun beforeFireCommand(dataType: Int, commandIndex: Int) {
                receivedData = ByteArray(0)
            }

            override fun onUpdateData(
                data: ByteArray,
                commandIndex: Int,
                packageIndex: Int,
                dataType: Int
            ) {
                // Appended before the G1010R branch, so G1010R packages are kept even though their
                // frame numbers are not checked.
                this@MonitorDataReadActivity.receivedData += data

                if (deviceType == PinsBLEDeviceType.G1010R) {
                    if (data.isEmpty()) {
                        postLog("【监测数据包异常】G1010R 收到空数据包，dataType 为 ${dataType}, commandIndex ${commandIndex}, packageIndex ${packageIndex}")
                    }
                    return
                }

                val isV2 = PinsBLE.shared.ipgInfo?.monitorDataVersion == MonitorDataVersion.V2
                // Non-V2 packages put a 2-byte frame number at bytes 6..7, V2 packages a 4-byte
                // one at 8..11, and the byte right after is the length added to get the next frame
                // number.
                val currentPackageSize = if (isV2) 8 else 6
                val currentFrameSize = if (isV2) 4 else 2
                val stringStartingFrame = data.copyOfRange(currentPackageSize, currentPackageSize + currentFrameSize)
                // A mismatch is only logged; the package stays in receivedData and is written like
                // any other.
                var frameMatched = true
                for (i in expectedStartingFrame.indices) {
                    if (stringStartingFrame[i] != expectedStartingFrame[i]) {
                        frameMatched = false
                    }
                }
                if (!frameMatched) {
                    postLog("【起始帧异常】dataType 为 $dataType, 设备类型$deviceType, 监测数据版本 ${PinsBLE.shared.ipgInfo?.monitorDataVersion}," +
                            " 期望起始帧 ${expectedStartingFrame.toHexStringWithFormat()}" +
                            " 实际起始帧 ${stringStartingFrame.toHexStringWithFormat()}," +
                            " commandIndex $commandIndex, packageIndex $packageIndex")
                }
                // 计算下一个起始帧
                val stringStartingLength = intToByteArray(byteArrayToInt(stringStartingFrame) + byteArrayToInt(data.copyOfRange(currentPackageSize + currentFrameSize, currentPackageSize + currentFrameSize + 1)), startFrameByteSize)
                // Example, non-V2: frame bytes 10 00 give 16, length byte 20 gives 32, so 48 is
                // expected next and stored as 30 00. The sum is cut to startFrameByteSize bytes.
                expectedStartingFrame = stringStartingLength
            }

            override fun afterFireCommand(
                success: Boolean,
                dataType: Int,
                commandIndex: Int,
                commandRetryCnt: Int,
                commandPackage: Int
            ) {
                // Each early return here leaves the command's data unwritten; the run only counts
                // as failed if the library reports an error or a file write threw.
                val logFileInfo = logFileInfoList.find { it.dataType == dataType }
                if (logFileInfo == null) {
                    postLog("数据写入异常, dataType 为 $dataType 的监测数据异常, 设备类型$deviceType, 异常原因: logFileInfo 对象丢失")
                    return
                }
                if (!success) {
                    postLog("读取监测记录失败，监测数据类型为$dataType，设备型号: $deviceType，commandIndex $commandIndex, 指令接收到包数 $commandPackage, 当前重试次数 $commandRetryCnt")
                    return
                } else if (receivedData.isEmpty()) {
                    postLog("读取监测记录失败, 监测数据类型为$dataType, commandIndex $commandIndex, 指令接收到包数 $commandPackage, 当前重试次数 $commandRetryCnt, 接收数据为空")
                    return
                }
                // Header bytes per package: 12 for G1010R, else the version's own header size,
                // else 0 when no ipgInfo is known. Example: 3 packages, 8-byte headers, 600 bytes
                // received gives 600 − 24 = 576 payload bytes.
                val packageHeaderSize = if (deviceType == PinsBLEDeviceType.G1010R) {
                    12
                } else {
                    PinsBLE.shared.ipgInfo?.monitorDataVersion?.packageHeaderSize() ?: 0
                }
                val commandReceivedData = receivedData.size - packageHeaderSize * commandPackage
                commandsReceivedDataSize += commandReceivedData
                // The full buffer, headers included, counts toward progress and is written to the
                // file; only the logged totals use the stripped size.
                currentReceivedData += receivedData.size
                val writeReceivedData = receivedData.copyOf()
                postLog("监测数据写入文件，类型为${dataType}，设备型号: $deviceType, commandIndex $commandIndex, 指令接收到包数 $commandPackage, 数据长度 ${commandReceivedData} 当前类型记录接收总长度 $commandsReceivedDataSize 接收数据内容 ${writeReceivedData.toHexStringWithFormat()}")
                writeDataToFile(logFileInfo, writeReceivedData, telemetryResult, commandIndex)
            }

            // Marks the end time, patches the duration field into the file and closes the stream.
            // The success flag only affects the log line.
            override fun afterReadData(
                success: Boolean,
                dataType: Int,
                totalPackage: Int
            ) {
                val logFileInfo = logFileInfoList.find {
                    it.dataType == dataType
                }
                if (logFileInfo == null) {
                    postLog("写入 dataType 为 $dataType 的监测数据异常，设备类型${deviceType}，异常原因: logFileInfo 对象丢失")
                    return
                }
                postLog("数据读取 ${if (success) "成功" else "失败"}: dataType 为 $dataType，设备型号 $deviceType，监测数据版本 ${PinsBLE.shared.ipgInfo?.monitorDataVersion}, 共接收 $totalPackage 包数据, 长度 $commandsReceivedDataSize 字节")
                logFileInfo.endCollectionDate = System.currentTimeMillis()
                // Must follow setting endCollectionDate, since the duration is computed from the
                // two stored timestamps.
                updateFileDurationData(logFileInfo)
                try {
                    logFileInfo.fileOutputStream?.close()
                } catch (e: Exception) {
                    postLog("关闭文件流异常：${e.message}, dataType 为 $dataType")
                }
            }
        }) { isPass, result, error ->
            // A file that could not be written is neither uploaded nor cleared from the device.
            if (error != null || writeFileFailed) {
                runOnUiThread {
                    postLog("监测记录读取异常，设备类型${deviceType}，异常原因: ${error}")
                    stopTelemetry(false)
                    ThreadUtils.sleep(500)
                    showNoCollectStates(R.id.fail_ll)
                }
            } else {
                runOnUiThread {
                    updateLineProportion(0.85f)
                }
                // Called straight from the completion callback rather than through runOnUiThread;
                // uploadFile returns the URL, so each upload finishes before the loop moves on.
                uploadLogFiles()
            }
        }
    }

    /**
     * Runs only after the backend has accepted the file URLs. A clear error is logged,
     * distinguishing a missing command from a failed one, but the flow still ends in
     * stopTelemetry(true) and the success view.
     */
    private fun clearMonitorData(telemetryResult: ByteArray) {
        // 监测历史记录清空
        collectionStatus = MonitorCollectionStatus.MONITOR_DATA_CLEAR
        PinsBLE.shared.clearMonitorData(PatientProgrammerCommuType.PPMBLE, null, telemetryResult) { isPass, result, error ->
            runOnUiThread {
                if (error != null) {
                    if (error == PinsBLEProgramError.commandSourceEmpty) {
                        postLog("获取清空日志指令异常：$error")
                    } else {
                        postLog("清空监测日志指令执行异常：$error")
                    }
                }
                stopTelemetry(true)
                updateLineProportion(0.95f)
            }
        }
    }

    /**
     * Reads the stimulator's word records; an error or an empty result ends telemetry and shows
     * the read-failure view, otherwise the records go to uploadG1010RIpgChargeLog.
     */
    private fun collectG1010RIpgChargeLog() {
        postLog("开始采集G1010R刺激器充电日志（100条）")
        PinsBLE.shared.getWordRecord(PatientProgrammerCommuType.PPMBLE) { isPass, result, error ->
            if (error != null || result.isNullOrEmpty()) {
                runOnUiThread {
                    postLog("G1010R刺激器充电日志采集失败：${error ?: "返回数据为空"}")
                    stopTelemetry(false)
                    showNoCollectStates(R.id.fail_ll)
                }
                return@getWordRecord
            }
            uploadG1010RIpgChargeLog(result)
        }
    }

    /**
     * Writes the records to a time-stamped file in the user's data folder and uploads it to OSS
     * under userId and today's date. On success the local file is deleted and telemetry ends with
     * the success view; an empty URL shows the upload-failure view.
     */
    private fun uploadG1010RIpgChargeLog(data: List<ByteArray>) {
        val currentTimeMillis = System.currentTimeMillis()
        val fileName = "ipg_recharge_log_$currentTimeMillis.data"
        val filePath = FileUtils.writeStringToFileNew(
            context,
            data as MutableList<ByteArray>,
            ByteArray(0),
            userId,
            fileName
        )
        if (!filePath) {
            runOnUiThread {
                postLog("G1010R刺激器充电日志写入文件失败")
                showNoCollectStates(R.id.fail_ll)
            }
            return
        }
        // writeStringToFileNew returns only a Boolean, so the local path is rebuilt here and has
        // to match the folder and name passed to it.
        val localPath = "${FileUtils.getSdcardPath("/PINS/userData/$userId")}$fileName"
        val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(currentTimeMillis))
        val ossUrl = PinsOssManager
            .getInstance()
            .uploadFile(
                localPath,
                OSSBucketFolder.PDPatientData,
                arrayOf(userId, currentDate),
                arrayOf(),
                fileName,
                ""
            )

        runOnUiThread {
            if (ossUrl.isEmpty()) {
                postLog("G1010R刺激器充电日志上传OSS失败")
                showNoUpdateStates(R.id.mUpdatingLl)
            } else {
                postLog("G1010R刺激器充电日志上传OSS成功：$ossUrl")
                FileUtils.deleteFile(File(localPath))
                stopTelemetry(true)
            }
        }
    }

    /**
     * Sends the telemetry-period control command to end the session. The line is set to full and,
     * when showSuccess is true, the success view appears, whether or not the command reported an
     * error. The 500 ms sleep runs on the UI thread.
     */
    private fun stopTelemetry(showSuccess: Boolean = true) {
        PinsBLE.shared.telePeroidCtrl(PatientProgrammerCommuType.PPMBLE) { isPass, result, error ->
            runOnUiThread {
                if (error == null) {
                    postLog("结束程控")
                } else {
                    postLog("结束程控 - 失败，error: $error")
                }
                updateLineProportion(1.0f)
                ThreadUtils.sleep(500)
                if (showSuccess) {
                    showSuccessView()
                }
            }
        }
    }

    /**
     * On a file's first write it zeroes and fills the 128-byte header, then writes the header,
     * then the telemetry block, then data. Every call after that writes only the data and flushes.
     * Any exception sets writeFileFailed, which the read completion handler turns into a failure.
     */
    private fun writeDataToFile(logFileInfo: LogFileInfo, data: ByteArray, mTeleCommandResult: ByteArray, packageIndex: Int) {
        try {
            if (!logFileInfo.headerWritten) {
                initHeader()
                var useMTeleCommandResult = mTeleCommandResult
                if (deviceType == PinsBLEDeviceType.G1010R) {
                    // For G1010R the protocol meta bytes, when present and non-empty, take the
                    // telemetry block's place in the file and in the payload-length field at
                    // 102..103.
                    val g1010Meta = PinsBLE.shared.ipgInfo?.protocolMetaInfo?.takeIf { it.isNotEmpty() }
                    if (g1010Meta != null) {
                        useMTeleCommandResult = g1010Meta
                    }
                }
                // The duration field 55..58 is left zero here and filled by updateFileDurationData
                // once the type's read ends.
                setFileHeard(logFileInfo.dataType, logFileInfo.startCollectionDate, logFileInfo.endCollectionDate, useMTeleCommandResult)
                logFileInfo.fileOutputStream?.write(mMonitorDataHeader)
                logFileInfo.fileOutputStream?.write(useMTeleCommandResult)
                logFileInfo.headerWritten = true
            }
            logFileInfo.fileOutputStream?.write(data)
            logFileInfo.fileOutputStream?.flush()
            if (deviceType == PinsBLEDeviceType.G1010R) {
                val logFileLength = File(logFileInfo.filePath).length()
                postLog("G1010R监测数据文件写入成功：dataType=${logFileInfo.dataType}, 本次长度=${data.size}, 文件总长度=${logFileLength}")
            }
        } catch (e: Exception) {
            postLog("写入文件异常：${e.message} dataType: ${logFileInfo.dataType} data: ${data} packageIndex: ${packageIndex}")
            writeFileFailed = true
        }
    }

    /**
     * Whole minutes between start and end, truncated: 150000 ms × 0.001 / 60 = 2.5 → 2. The four
     * bytes overwrite header offsets 55..58 through a separate RandomAccessFile, and failures are
     * only logged.
     */
    private fun updateFileDurationData(logFileInfo: LogFileInfo) {
        val minutes = ((logFileInfo.endCollectionDate - logFileInfo.startCollectionDate) * 0.001 / 60).toInt()
        val byteArray = FormatUtils.intToByte(minutes, 4)
        try {
            val randomAccessFile = RandomAccessFile(logFileInfo.filePath, "rw")
            randomAccessFile.seek(55)
            randomAccessFile.write(byteArray)
            randomAccessFile.close()
        } catch (e: Exception) {
            postLog("更新文件采集时长异常：${e.message} logType: ${logFileInfo.dataType}")
        }
    }

    // 上传数据文件到OSS
    private fun uploadLogFiles() {
        // After a full OSS upload, hadUploadOssBrowser is set, and a later Retry goes straight to
        // the backend call without uploading again.
        collectionStatus = MonitorCollectionStatus.FILE_UPLOADING
        if (hadUploadOssBrowser) {
            // 上传OSS路径接口
            sendipgMonitorAddLog()
            return
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            showNoConnectState(R.id.fail_ll)
            return
        }
        // 上传OSS
        val sn = getSerialNumberString(telemetryResult)
        // OSS path is monitor-data/<serial>/src, and each object is named
        // src_<serial>_<dataType>_<millis>.data.
        val bucketSecondary = arrayOf("monitor-data", sn, "src")
        postLog("文件上传OSS开始")
        var uploadSuccess = true
        // The loop stops at the first file without a path or URL. Files uploaded before that have
        // their URL stored and their local copy deleted, so a retry skips them.
        for (logFileInfo in logFileInfoList) {
            if (logFileInfo.ossUrl.isNotEmpty()) continue
            val filePath = logFileInfo.filePath
            val dataType = logFileInfo.dataType
            if (filePath.isNullOrEmpty()) {
                uploadSuccess = false
                break
            }
            val uploadUrl = PinsOssManager
                .getInstance()
                .uploadFile(
                    filePath,
                    OSSBucketFolder.PDPatientData,
                    bucketSecondary,
                    arrayOf(),
                    "src_${sn}_${dataType}_${System.currentTimeMillis()}.data",
                    "data"
                )
            if (uploadUrl.isNullOrEmpty()) {
                uploadSuccess = false
                break
            }
            logFileInfo.ossUrl = uploadUrl
            FileUtils.deleteFile(File(filePath))
        }
        // A full upload sets the flag and moves to the backend call; any failed file shows the
        // read-failure view and leaves the status at FILE_UPLOADING for Retry.
        if (uploadSuccess) {
            hadUploadOssBrowser = true
            postLog("文件上传OSS结束 - 成功")
            updateLineProportion(0.9f)
            sendipgMonitorAddLog()
        } else {
            postLog("文件上传OSS结束 - 失败")
            showNoCollectStates(R.id.fail_ll)
            return
        }
    }

    /**
     * Set only after every file reached OSS; read at the top of uploadLogFiles.
     */
    private var hadUploadOssBrowser = false

    /**
     * Builds one entry per file with patient, type, telemetry block as JSON, model, serial, OSS
     * URL and time, and sends them together under "data". Success moves on to clearing the device.
     * Either error path shows the upload-failure view while the status stays FILE_UPLOADING, so
     * Retry repeats only this call.
     */
    private fun sendipgMonitorAddLog() {
        if (!NetworkUtils.isNetworkConnected(context)) {
            showNoConnectState(R.id.fail_ll)
            return
        }
        val dataList: MutableList<ParamMap> = arrayListOf()
        logFileInfoList.forEach { info ->
            val dataType = info.dataType
            val ossUrl = info.ossUrl
            val sn = getSerialNumberString(telemetryResult)
            dataList.add(newParam().also {
                it.addParam("patient_id", userId)
                it.addParam("product_type", dataType)
                it.addParam("device_info", JsonTools.toString(telemetryResult))
                it.addParam("product_model", info.deviceModel)
                it.addParam("product_sn", sn)
                it.addParam("real_id", mDetail.user_real_id)
                it.addParam("file_url", ossUrl)
                it.addParam("source", 3)
                it.addParam("project_type", 1)
                it.addParam("createdate", getTeleResultTimeMillis)
            })
        }
        val map = newParam()
        map.addParam("data", dataList)
        postLog("调用接口上传OSS路径开始")
        Ant.fly(
            context as Activity,
            pinsDevApiService.ipgMonitorAddLog(map),
            object : Callback<Any?>() {
                override fun onSuccess(data: Any?) {
                    postLog("调用接口上传OSS路径结束 - 成功")
                    clearMonitorData(telemetryResult)
                }

                override fun onError(throwable: Throwable?): Boolean {
                    postLog("调用接口上传OSS路径结束 - 失败")
                    showNoUpdateStates(R.id.mUpdatingLl)
                    return super.onError(throwable)
                }

                override fun onAppError(response: HttpResponse<Any?>): Boolean {
                    postLog("调用接口上传OSS路径结束 - 失败")
                    showNoUpdateStates(R.id.mUpdatingLl)
                    return super.onAppError(response)
                }
            })
    }

    /**
     * Time the telemetry block arrived, sent as each entry's createdate.
     */
    private var getTeleResultTimeMillis = 0L
    /**
     * Sum of all index length fields, added to in checkContainsMonitorData; denominator of
     * read-phase progress.
     */
    private var totalReceiveData = 0
    private var currentReceivedData = 0
    /**
     * First telemetry block from sendTeleSingle, reused by headers, serial lookup and the clear,
     * upload and stop steps.
     */
    var telemetryResult: ByteArray = ByteArray(0)
    var receivedData: ByteArray = byteArrayOf()

    /**
     * One entry per data type in first-seen order; upload and backend registration both walk it in
     * that order.
     */
    var logFileInfoList = mutableListOf<LogFileInfo>()

    /**
     * Set by any failed file write; checked in the data-read completion handler.
     */
    private var writeFileFailed = false

    /**
     * The controller and IPG are disconnected in a background coroutine so the caller isn't
     * blocked, while the timer is stopped at once.
     */
    private fun stopPlus() {
        GlobalScope.launch(Dispatchers.Default) {
            PinsBLE.shared.disconnectController()
            PinsBLE.shared.disconnectIPG()
            postLog("设备断连结束")
        }
        stopTimer()
        postLog("【监测记录上传】- 结束")
    }

    /**
     * Zeroes the whole buffer so fields that neither header builder sets, such as 55..58 and
     * 70..99, start as zero.
     */
    private fun initHeader() {
        val mHeardByteSize = 128
        for (i in 0 until mHeardByteSize) {
            mMonitorDataHeader[i] = 0x00.toByte()
        }
    }

    /**
     * Written to header byte 4, the file format version.
     */
    private var mmVersionType = 3

    // 设置文件头
    private fun setFileHeard(dataType: Int, startCollectionDate: Long, endCollectionDate: Long, mTeleCommandResult: ByteArray) {
        // G1010R files take their product fields from the handshake result instead. Elsewhere the
        // device type comes from the telemetry block's byte 1, falling back to PINS, and parses
        // product and version fields from that block. Multi-byte fields shorter than their slot
        // are zero-padded. Example: a 5-character ASCII userId fills bytes 5..9 and leaves 10..36
        // zero.
        if (PinsBLE.shared.ipgInfo?.ipgType == PinsBLEDeviceType.G1010R) {
            setG1010RFileHeader(dataType, startCollectionDate, mTeleCommandResult)
            return
        }
        val version = FormatUtils.getVersionName("3.23.79.2026.11.13", 3)

        val deviceName = userId.toByteArray(Charsets.UTF_8)
        val userPatientInfoData = FormatUtils.intToByte(mDetail.user_real_id, 4)
        val collectionStartTimeData = DateToByteArray(startCollectionDate)

        // Two-byte length of the telemetry block that follows the header, stored at 102..103.
        val fileSizeData = FormatUtils.intToByte(mTeleCommandResult.size, 2)

        // The lookup key is the decimal text of byte 1 of the telemetry block.
        val pinsBLEDeviceType = PinsBLEDeviceType.getPinsBLEDeviceType(mTeleCommandResult[1].toString()) ?: PinsBLEDeviceType.PINS
        val productModelData = pinsBLEDeviceType.parserTelemetryResult(mTeleCommandResult, PinsBLETelemetryContentType.IpgModelNumber)
        val productSnData = pinsBLEDeviceType.parserTelemetryResult(mTeleCommandResult, PinsBLETelemetryContentType.IpgSerialNumber)
        val productVersionData = pinsBLEDeviceType.parserTelemetryResult(mTeleCommandResult, PinsBLETelemetryContentType.IpgPCBAVersionNumber)
        val hardwareVersionData = pinsBLEDeviceType.parserTelemetryResult(mTeleCommandResult, PinsBLETelemetryContentType.IpgPCBANumber)
        val softwareVersionData = pinsBLEDeviceType.parserTelemetryResult(mTeleCommandResult, PinsBLETelemetryContentType.IpgVersionNum)
        val compileVersionData = pinsBLEDeviceType.parserTelemetryResult(mTeleCommandResult, PinsBLETelemetryContentType.CompileCode)
        val agreementVersionData = pinsBLEDeviceType.parserTelemetryResult(mTeleCommandResult, PinsBLETelemetryContentType.IpgCommunicationProtocolVersion)
        val systemFileVersionData = pinsBLEDeviceType.parserTelemetryResult(mTeleCommandResult, PinsBLETelemetryContentType.IpgBluetoothProtocolVersion)

        for (i in 0 until mMonitorDataHeader.size) {
            if (i in 0..2) {
                mMonitorDataHeader[i] = version[i].toByte()
            } else if (i == 3) {
                mMonitorDataHeader[i] = dataType.toByte()
            } else if (i == 4) {
                // 文件格式版本
                mMonitorDataHeader[i] = mmVersionType.toByte()
            } else if (i in 5..36) {
                // 设备名称 32字节
                mMonitorDataHeader[i] = deviceName.getOrElse(i - 5) { 0x00.toByte() }
            } else if (i in 37..40) {
                // 用户在平台上唯一标识 ID 4字节
                mMonitorDataHeader[i] = userPatientInfoData[i - 37]
            } else if (i == 41) {
                // 产品类型 1字节
                mMonitorDataHeader[i] = productModelData[0]
            } else if (i in 42..44) {
                // 产品型号编号 3字节
                if (i - 42 < productSnData.size) {
                    mMonitorDataHeader[i] = productSnData[i - 42]
                } else {
                    mMonitorDataHeader[i] = 0x00.toByte()
                }
            } else if (i == 45) {
                // 产品版本号 1字节
                if (productVersionData.isEmpty()) {
                    mMonitorDataHeader[i] = 0x00.toByte()
                } else {
                    mMonitorDataHeader[i] = productVersionData[0]
                }
            } else if (i in 46..48) {
                // 硬件版本号 3字节
                if (i - 46 < hardwareVersionData.size) {
                    mMonitorDataHeader[i] = hardwareVersionData[i - 46]
                } else {
                    mMonitorDataHeader[i] = 0x00.toByte()
                }
            } else if (i in 49..54) {
                // 记录开始时间 6字节
                mMonitorDataHeader[i] = collectionStartTimeData[i - 49]
            } else if (i in 55..58) {
                // 记录时长 4字节（写入文件后面补上）
            } else if (i in 59..61) {
                // 软件版本号 3字节
                if (i - 59 < softwareVersionData.size) {
                    mMonitorDataHeader[i] = softwareVersionData[i - 59]
                } else {
                    mMonitorDataHeader[i] = 0x00.toByte()
                }
            } else if (i == 62) {
                // 软件编译版本号 1字节
                if (compileVersionData.isEmpty()) {
                    mMonitorDataHeader[i] = 0x00.toByte()
                } else {
                    mMonitorDataHeader[i] = compileVersionData[0]
                }
            } else if (i in 63..65) {
                // 设备通信协议版本号 3字节
                if (i - 63 < agreementVersionData.size) {
                    mMonitorDataHeader[i] = agreementVersionData[i - 63]
                } else {
                    mMonitorDataHeader[i] = 0x00.toByte()
                }
            } else if (i in 66..69) {
                // 系统文件版本号 4字节
                if (i - 66 < systemFileVersionData.size) {
                    mMonitorDataHeader[i] = systemFileVersionData[i - 66]
                } else {
                    mMonitorDataHeader[i] = 0x00.toByte()
                }
            } else if (i == 100) {
                // 发送数据类包 0x01 接收数据类包 0x02
                mMonitorDataHeader[i] = 0x01.toByte()
            } else if (i == 101) {
                // 仅发送数据类包 存储数据 0x01 不存储数据 0x02
                // 写入0x01就是存储数据
                mMonitorDataHeader[i] = 0x01.toByte()
            } else if (i in 102..103) {
                // 单包数据负载长度，单位：字节
                mMonitorDataHeader[i] = fileSizeData[i - 102]
            }
        }

    }

    /**
     * Returns with the buffer unchanged, all zeros after initHeader, when ipgInfo is null.
     * Handshake offsets map as 1→41, 2..4→42..44, 8→45, 5..7→46..48, 9..11→59..61 and
     * 12..13→63..64, and any byte past the handshake's end is written as zero.
     */
    private fun setG1010RFileHeader(dataType: Int, startCollectionDate: Long, mTeleCommandResult: ByteArray) {
        val ipgInfo = PinsBLE.shared.ipgInfo ?: return

        val version = FormatUtils.getVersionName("3.23.79.2026.11.13", 3)
        val deviceName = userId.toByteArray(Charsets.UTF_8)
        val userPatientInfoData = FormatUtils.intToByte(mDetail.user_real_id, 4)
        val collectionStartTimeData = DateToByteArray(startCollectionDate)
        val fileSizeData = FormatUtils.intToByte(mTeleCommandResult.size, 2)
        val handShake = ipgInfo.handShakeResule

        // Returns the handshake byte at offset, or zero when the handshake is shorter.
        fun handShakeByte(offset: Int): Byte {
            return handShake.getOrNull(offset) ?: 0x00.toByte()
        }

        for (i in 0 until mMonitorDataHeader.size) {
            when (i) {
                in 0..2 -> mMonitorDataHeader[i] = version[i]
                3 -> mMonitorDataHeader[i] = dataType.toByte()
                4 -> mMonitorDataHeader[i] = mmVersionType.toByte()
                in 5..36 -> mMonitorDataHeader[i] = deviceName.getOrElse(i - 5) { 0x00.toByte() }
                in 37..40 -> mMonitorDataHeader[i] = userPatientInfoData[i - 37]
                41 -> mMonitorDataHeader[i] = handShakeByte(1)
                in 42..44 -> mMonitorDataHeader[i] = handShakeByte(i - 40)
                45 -> mMonitorDataHeader[i] = handShakeByte(8)
                in 46..48 -> mMonitorDataHeader[i] = handShakeByte(i - 41)
                in 49..54 -> mMonitorDataHeader[i] = collectionStartTimeData[i - 49]
                in 59..61 -> mMonitorDataHeader[i] = handShakeByte(i - 50)
                in 63..64 -> mMonitorDataHeader[i] = handShakeByte(i - 51)
                100, 101 -> mMonitorDataHeader[i] = 0x01.toByte()
                in 102..103 -> mMonitorDataHeader[i] = fileSizeData[i - 102]
            }
        }
    }

    /**
     * Ignores its argument and returns the serial held in ipgInfo, or an empty string when no
     * ipgInfo is set.
     */
    private fun getSerialNumberString(teleCommandResult: ByteArray): String  {
        val ipgInfo = PinsBLE.shared.ipgInfo
        return ipgInfo?.serial ?: ""
    }

    /**
     * Reads bytes 2..4 as an unsigned little-endian 24-bit number. Example: 01 02 FF → 1 + 2×256 +
     * 255×65536 = 16712193, where the negative byte −1 becomes 255.
     */
    private fun getSerialNumber(teleCommandResult: ByteArray): Int {
        return (if (teleCommandResult[2] >= 0) teleCommandResult[2].toInt() else teleCommandResult[2] + 256) +
                (if (teleCommandResult[3] >= 0) teleCommandResult[3].toInt() else teleCommandResult[3] + 256) * 256 +
                (if (teleCommandResult[4] >= 0) teleCommandResult[4].toInt() else teleCommandResult[4] + 256) * 256 * 256
    }

    /**
     * Creates the user's folder if needed, deletes any earlier file for this type so the new file
     * starts empty, then opens it for appending.
     */
    private fun createLogFileInfo(dataType: Int): LogFileInfo {
        val mSdcardPath = FileUtils.getSdcardPath("/PINS/userData/")
        var file = File(mSdcardPath + userId)
        if (!file.exists()) {
            file.mkdirs()
        }
        val path = file.path + "/monitor_origin_${dataType}.data"
        file = File(path)
        if (file.exists()) {
            file.delete()
        }
        val logFileInfo = LogFileInfo(
            dataType,
            path
        )
        logFileInfo.fileOutputStream = FileOutputStream(file, true)
        return logFileInfo
    }

    /**
     * Network and Bluetooth must both be on. Android 12 and later also need the Bluetooth
     * permission, while older versions need location services enabled.
     */
    private fun checkSetting(): Boolean {
        return if (isAndroid12()) {
            NetworkUtils.isNetworkConnected(context)
                    && PinsBLE.shared.blueToothState
                    && haveBluetoothPermission(this)
        } else {
            NetworkUtils.isNetworkConnected(context)
                    && PinsBLE.shared.blueToothState
                    && SystemTools.isLocationOpen(context)
        }
    }

    /**
     * Takes each index entry's length field: G1010R bytes 7..8, versions above 1 bytes 4..7,
     * others bytes 4..5. Returns true if any length byte is non-zero, and returns false without
     * logging when the version is None. Example: length bytes 00 02 count as 512 in
     * totalReceiveData.
     */
    private fun checkContainsMonitorData(monitorIndexResult: List<ByteArray>): Boolean {
        val monitorVersion = PinsBLE.shared.ipgInfo?.monitorDataVersion ?: MonitorDataVersion.None
        if (monitorVersion == MonitorDataVersion.None) return false
        val isV2 = monitorVersion.getValue() > 1

        var result = false
        var monitorDataLog = "["
        var monitorDataLength = "["
        monitorIndexResult.forEach {
            val monitorArr = if (deviceType == PinsBLEDeviceType.G1010R) {
                it.copyOfRange(7, 9)
            } else if (isV2) {
                it.copyOfRange(4, 8)
            } else {
                it.copyOfRange(4, 6)
            }
            if (monitorDataLog.length > 1) monitorDataLog += ", "
            monitorDataLog += it.toHexStringWithFormat()
            if (monitorDataLength.length > 1) monitorDataLength += ", "
            monitorDataLength += monitorArr.toHexStringWithFormat()
            monitorArr.forEach { value ->
                if (value != 0x00.toByte()) result = true
            }
            totalReceiveData += byteArrayToInt(monitorArr)
        }
        monitorDataLog += "]"
        monitorDataLength += "]"
        postLog("监测记录索引读取指令返回数据：$monitorDataLog，数据长度：$monitorDataLength")
        return result
    }

    /**
     * Unsigned little-endian decode: 10 00 gives 16. An empty array gives 0, and a 4-byte value
     * with its top bit set wraps to a negative Int.
     */
    fun byteArrayToInt(byteArray: ByteArray): Int {
        var result = 0
        for (i in byteArray.indices) {
            val value = byteArray[i].toInt() and 0xFF
            result += (value shl (8 * i))
        }
        return result
    }

    /**
     * Little-endian encode of the low arraySize bytes, dropping higher ones. Example: 70000 with
     * size 2 gives 70 11, and the 0x10000 bit is lost.
     */
    fun intToByteArray(intValue: Int, arraySize: Int = 4): ByteArray {
        val byteArray = ByteArray(arraySize)
        for (i in 0 until arraySize) {
            val shiftValue = (intValue shr (8 * i)) and 0xFF
            byteArray[i] = shiftValue.toByte()
        }
        return byteArray
    }

    /**
     * Stops the timer, ends collection, shows the failed layout with connection advice, and
     * cancels every pending BLE task.
     */
    fun showNoConnectState(viewId: Int) {
        runOnUiThread {
            stopTimer()
            inCollection = false
            findViewById<LinearLayout>(R.id.mUpdatingLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mFailedLl).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mSucceedLl).visibility = View.GONE
            findViewById<TextView>(R.id.mReasonTv).text = "连接失败"
            findViewById<TextView>(R.id.mAdviceTv).gravity = Gravity.START
            findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mAdviceTv).text = "·请排查是否有网络异常" +
                    "\n·请确保手机蓝牙及定位已打开" +
                    "\n·请确保您的设备处于远程程控模式" +
                    "\n·请保持设备在手机2米范围内"
            PinsBLE.shared.cancelAllTask()
        }
        return
    }

    /**
     * Same as showNoConnectState but reports a read failure; Retry then decides from
     * collectionStatus what to redo.
     */
    fun showNoCollectStates(viewId: Int) {
        runOnUiThread {
            stopTimer()
            inCollection = false
            findViewById<LinearLayout>(R.id.mUpdatingLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mFailedLl).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mSucceedLl).visibility = View.GONE
            findViewById<TextView>(R.id.mReasonTv).text = "获取失败"
            findViewById<TextView>(R.id.mAdviceTv).gravity = Gravity.START
            findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mAdviceTv).text = "·请排查是否有网络异常" +
                    "\n·请确保手机蓝牙及定位已打开" +
                    "\n·请确保您的设备处于远程程控模式" +
                    "\n·请保持设备在手机2米范围内"
            PinsBLE.shared.cancelAllTask()
        }
        return
    }

    /**
     * Reports an upload failure with centered advice to retry or cancel.
     */
    private fun showNoUpdateStates(viewId: Int) {
        runOnUiThread {
            stopTimer()
            inCollection = false
            findViewById<LinearLayout>(R.id.mUpdatingLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mFailedLl).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mSucceedLl).visibility = View.GONE
            findViewById<TextView>(R.id.mReasonTv).text = "上传失败"
            findViewById<TextView>(R.id.mAdviceTv).gravity = Gravity.CENTER
            findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mAdviceTv).text = "建议排查网络异常后选择“重试”重新上传，\n或选择“取消”返回产品详情页。"
            PinsBLE.shared.cancelAllTask()
        }
    }

    /**
     * Failed layout with caller-supplied title and advice, used when the device type can't do this
     * operation.
     */
    private fun showCustomFailedView(viewId: Int, title: String, subtitle: String) {
        runOnUiThread {
            stopTimer()
            inCollection = false
            findViewById<LinearLayout>(R.id.mUpdatingLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mFailedLl).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mSucceedLl).visibility = View.GONE
            findViewById<TextView>(R.id.mReasonTv).text = title
            findViewById<TextView>(R.id.mAdviceTv).gravity = Gravity.CENTER
            findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mAdviceTv).text = subtitle
            PinsBLE.shared.cancelAllTask()
        }
    }

    /**
     * Terminal success state. It also calls stopPlus, so the Bluetooth links are dropped here
     * rather than on Back.
     */
    private fun showSuccessView() {
        runOnUiThread {
            stopTimer()
            stopPlus()
            inCollection = false
            findViewById<LinearLayout>(R.id.mUpdatingLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mFailedLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mSucceedLl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mSucceedTv).text = "脉冲发生器数据已上传成功"
            findViewById<LinearLayout>(R.id.mSucceedLl).background = getDrawable(R.drawable.corner_0_6be9d7_39ceae)
            findViewById<ImageView>(R.id.mSucceedIv).setImageResource(R.drawable.ic_update_success)
            findViewById<Button>(R.id.mBackDetailBt).setTextColor(Color.parseColor("#39CEAe"))
        }
    }

    /**
     * Shown when the index lists no data; telemetry has already been stopped by the caller.
     */
    private fun showEmptyLogView() {
        runOnUiThread {
            stopTimer()
            inCollection = false
            findViewById<LinearLayout>(R.id.mUpdatingLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mFailedLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mSucceedLl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mSucceedTv).text = "暂无待上传数据"
            findViewById<LinearLayout>(R.id.mSucceedLl).background = getDrawable(R.drawable.corner_0_74dcff_6faafb)
            findViewById<ImageView>(R.id.mSucceedIv).setImageResource(R.drawable.ic_monitor_log_empty)
            findViewById<Button>(R.id.mBackDetailBt).setTextColor(Color.parseColor("#6FAAFB"))
        }
    }

    /**
     * Resets the progress line along with the visibility switch, so each new run starts from zero.
     */
    private fun showUploadingView() {
        runOnUiThread {
            findViewById<LinearLayout>(R.id.mUpdatingLl).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mFailedLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mSucceedLl).visibility = View.GONE
            findViewById<ProportionLineView>(R.id.mUpdatingLine).reset()
        }
    }

    private fun updateLineProportion(proportion: Float) {
        runOnUiThread {
            findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion = proportion
        }
    }

    var mTimeHandlerCount: Long = 0

    /**
     * Posts a runnable on the main looper every countDownInterval ms. It advances the line by a
     * stage-specific formula from the milliseconds spent in the current stage. Example: after 1000
     * ms of CONNECT_PPM, 1000×0.002×0.025 = 0.05, capped at 0.1. Later stages add to the current
     * value, with floors and caps of 0.1–0.15, 0.15–0.25, 0.25–0.3 and 0.3–0.35.
     */
    private fun initCountDownTime(countDownInterval: Long) {
        mTimeHandlerCount = 0
        mTimerHandler = Handler(Looper.getMainLooper())

        runnable = object : Runnable {

            private var tempCollectionState = MonitorCollectionStatus.READY
            override fun run() {
                // The runnable keeps its own copy of the last stage seen, so each stage change
                // restarts the elapsed count at zero.
                if (tempCollectionState != collectionStatus) {
                    tempCollectionState = collectionStatus
                    mTimeHandlerCount = 0
                }
                runOnUiThread {
                    if (collectionStatus == MonitorCollectionStatus.CONNECT_PPM) {
                        updateLineProportion(min(mTimeHandlerCount * 0.002f * 0.025f, 0.1f))
                    } else if (collectionStatus == MonitorCollectionStatus.SHAKE_HAND) {
                        updateLineProportion(min(max(findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion, 0.1f) + (mTimeHandlerCount * 0.0015f * 0.015f), 0.15f))
                    } else if (collectionStatus == MonitorCollectionStatus.CONNECT_IPG) {
                        updateLineProportion(min(max(findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion, 0.15f) + (mTimeHandlerCount * 0.002f * 0.015f), 0.25f))
                    } else if (collectionStatus == MonitorCollectionStatus.TELEMETRY) {
                        updateLineProportion(min(max(findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion, 0.25f) + (mTimeHandlerCount * 0.002f * 0.025f), 0.3f))
                    } else if (collectionStatus == MonitorCollectionStatus.MONITOR_INDEX_READ) {
                        updateLineProportion(min(max(findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion, 0.3f) + (mTimeHandlerCount * 0.002f * 0.05f), 0.35f))
                    } else if (collectionStatus == MonitorCollectionStatus.MONITOR_DATA_READ) {
                        // Read progress is based on bytes, not time: 0.35 + received × 0.5 /
                        // totalReceiveData. Example: 4000 of 10000 bytes gives 0.55, capped at
                        // 0.85. On a stage's first tick the current line value is used as the base
                        // instead of the stage's fixed start.
                        updateLineProportion(min((if (mTimeHandlerCount == 0L) findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion else 0.35f) + ((currentReceivedData.toFloat() + receivedData.size) * 0.5f / totalReceiveData), 0.85f))
                    } else if (collectionStatus == MonitorCollectionStatus.FILE_UPLOADING) {
                        updateLineProportion(min((if (mTimeHandlerCount == 0L) findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion else 0.85f) + (mTimeHandlerCount * 0.002f * 0.0125f), 0.9f))
                    } else if (collectionStatus == MonitorCollectionStatus.MONITOR_DATA_CLEAR) {
                        updateLineProportion(min((if (mTimeHandlerCount == 0L) findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion else 0.9f) + (mTimeHandlerCount * 0.002f * 0.0125f), 1f))
                    }
                }
                // The count grows by the scheduled interval, not by measured time.
                mTimeHandlerCount += countDownInterval
                mTimerHandler?.postDelayed(this, countDownInterval)
            }
        }
        mTimerHandler?.post(runnable!!)
    }

    /**
     * Nulling mTimerHandler also keeps a run() already in progress from re-posting, since it posts
     * through the nullable field.
     */
    private fun stopTimer() {
        runnable?.let {
            mTimerHandler?.removeCallbacks(it)
        }
        mTimerHandler = null
        runnable = null
    }

    /**
     * Each event goes both to the persistent log store, at warning level, and to LogUtils, with
     * the same prefix.
     */
    fun postLog(event: String) {
        LogStorePrinter.getInstance()
            .putEvent("【监测记录上传】：$event", LogConst.warning, "EEGDataCollect")
        LogUtils.log("【监测记录上传】：$event")
    }

}
