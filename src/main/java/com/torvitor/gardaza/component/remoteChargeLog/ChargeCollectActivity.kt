/*
 * Reads a diagnostic log from a paired device over Bluetooth, saves it to a local file and uploads
 * it, then records the upload with the server, while one screen shows progress and the result.
 * build wires the buttons and calls initData, which connects and asks the server for a device-info
 * instruction. Running that instruction on the device fills part of the 128-byte mHeader.
 * getLogReadIns then fetches the log-read instruction, and collectData, fileData, getFile and
 * upDataRecord run in that order, writing, uploading and registering the file. mHeader,
 * collectTime, mFileUrl and fileIsSave carry state between these steps and let the retry button
 * resume at the step that failed.
 */
package com.torvitor.gardaza.component.remoteChargeLog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.core.view.isVisible

import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.listener.ECGProportionListener
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_oss.oss.OSSBucketFolder
import com.torvitor.base_oss.oss.PinsOssManager
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.pins_android_log.log.ByteArrayLog
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteBindControllerActivity3
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.device.DetectionProcessActivity
import com.torvitor.gardaza.component.remoteChargeLog.ChargeCheckActivity.Companion.postLog
import com.torvitor.gardaza.component.remoteUpdate.UpdateDetailActivity
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils

import kotlinx.android.synthetic.main.activity_charge_collect.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.Executors

class ChargeCollectActivity : BaseActivity() {

    /**
     * Read from the "isOk300" intent extra in build; when false, initData reports a connection
     * failure even after a successful connect.
     */
    var mOk300: Boolean = false
    /**
     * One background thread, so log collection, file writing and the blocking upload in getFile
     * run in order and off the UI thread.
     */
    val mUpdateExecutor = Executors.newSingleThreadExecutor()
    /**
     * The 128-byte file header. initData fills bytes 41..57 from device info, collectData fills
     * 0..40 and 58..63, and bytes 64..127 keep the zero set by initByte.
     */
    val mHeader = ByteArray(128)
    /**
     * Set only when the upload returns a non-empty URL; the retry button then skips straight to
     * upDataRecord.
     */
    var mFileUrl: String? = null
    var fileName: String? = null
    var upFilePath: String? = null
    val mHandler = Handler()
    val viewList =
        listOf(R.id.mUpdatingLl, R.id.mFailedLl, R.id.mSucceedLl)
    var result: String? = null
    var isGetDevInfo = false
    var devInfo: String = ""
    /**
     * Collection time in milliseconds. It names the saved file, is used to find that file again in
     * getFile, gives the upload date folder and is sent as collect_date.
     */
    var collectTime = 0L
    val mDetail = UserUtils.getUserDetail()
    var mInfoCommandResult: CommandResult? = null
    /**
     * True after a successful local write, so the retry button can upload again without reading
     * from the device.
     */
    var fileIsSave = false
    /**
     * Kept from getLogReadIns so retries and upDataRecord can still use its data_type, model,
     * serial and ins_body.
     */
    var mLogReadInsBean: LogReadInsBean? = null

    override fun build() {
        // build runs the whole flow once: it reads the mode flag, keeps the screen on, registers
        // the progress listener (removed in onDestroy), wires the buttons, clears the header and
        // starts initData.
        mOk300 = intent.getBooleanExtra("isOk300", false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        title = "获取日志"
        setTitleBack { onBackPressed() }
        CommandService.instance.registerProportionListener(mProportionListener)

        mCancelBt.setOnClickListener {
            if (CommandService.instance != null) {
                if (CommandService.instance?.bluetoothService != null) {
                    CommandService.instance.closePPM()
                }
            }
            startActivity(Intent(context, UpdateDetailActivity::class.java))
        }
        // Retry resumes at the furthest step that succeeded. With a URL it re-sends the record;
        // with only a saved file it uploads again after 500 ms on the executor; otherwise it
        // closes the device link and returns to ChargeCheckActivity.
        mFinalRetryBt.setOnClickListener {
            if (!mFileUrl.isNullOrEmpty()) {
                upDataRecord(mLogReadInsBean, mFileUrl!!)
                showUpdateLine(R.id.mUpdatingLl)
                mProportionListener.onUpdate(0.85f, 0)
            } else if (fileIsSave) {
                showUpdateLine(R.id.mUpdatingLl)
                mProportionListener.onUpdate(0.85f, 0)
                mHandler.postDelayed({
                    mUpdateExecutor.submit(Runnable {
                        getFile(mLogReadInsBean)
                    })
                }, 500)
            } else {
                if (CommandService.instance != null) {
                    if (CommandService.instance?.bluetoothService != null) {
                        CommandService.instance.closePPM()
                    }
                }
                startActivity(Intent(context, ChargeCheckActivity::class.java))
                finish()
            }
        }
        btn_skip.setOnClickListener {
            if (CommandService.instance != null) {
                if (CommandService.instance?.bluetoothService != null) {
                    CommandService.instance.closePPM()
                }
            }
            startActivity(Intent(context, UpdateDetailActivity::class.java))
        }
        btn_check.setOnClickListener {
            DetectionProcessActivity.start(context)
        }
        log_tip_ll.setOnClickListener {
            toBindPicture()
        }
        mAlertTv2.setOnClickListener {
            AlertDialog.showDialog(
                this,
                "是否拨打电话联系客服？",
                {
                    // The dial intent only opens the dialer. The catch shows a toast when no app
                    // can handle ACTION_DIAL.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"))
                    try {
                        context?.startActivity(intent)
                    } catch (e: Exception) {
                        UiUtils.showToast(context, "无法拨打电话")
                    }
                    return@showDialog true
                },
                true
            )
        }
        initByte()
        initData()
    }

    /**
     * Zeroes every header byte, so any byte that no later step writes is 0 in the saved file.
     */
    private fun initByte() {
        for (i in 0 until mHeader.size) {
            mHeader[i] = 0
        }
    }

    /**
     * 跳转绑定控制器流程
     */
    private fun toBindPicture() {
        val intent = Intent()
        // A missing stored name becomes the empty string, which matches no model and so gets 802.
        val modelName = if (SpTools.getString("KEY_PROGRAMER_NAME") != null) {
            SpTools.getString("KEY_PROGRAMER_NAME")
        } else {
            ""
        }
        // The checks run in order and the first match wins. A name containing "733" gets 702, and
        // a name containing both "701" and "702" gets 701. Names matching none of them also get
        // 802.
        if (modelName.contains("701") || modelName.contains("732")) {
            intent.putExtra("controller_type", 701)
        } else if (modelName.contains("702") ||
            modelName.contains("721") ||
            modelName.contains("733")
        ) {
            intent.putExtra("controller_type", 702)
        } else if (modelName.contains("802") || modelName.contains("821")) {
            intent.putExtra("controller_type", 802)
        } else {
            intent.putExtra("controller_type", 802)
        }
        intent.putExtra("isInBindingProcess", false)
        intent.setClass(this, RemoteBindControllerActivity3::class.java)
        startActivity(intent)
    }

    /**
     * Resets progress and state, then connects to the device. Each failed exit shows the
     * connection-failure panel and posts a reason. On success it fetches the device-info
     * instruction from the production or test endpoint, depending on the configured environment.
     */
    private fun initData() {
        mUpdatingLine.reset()
        isGetDevInfo = false
        mFileUrl = null
        showUpdateLine(R.id.mUpdatingLl)

        if (CommandService.instance != null) {
            if (CommandService.instance?.bluetoothService != null) {
                val state: BluetoothState? = CommandService.instance.connectPPM()
                if (state == BluetoothState.CONNECT_SUCCESS) {
                    if (!mOk300) {
                        showNoConnectState(R.id.mFailedLl)
                        postLog("连接失败：非Ok300")
                        return
                    }
                    // Progress is 0.05 after connecting, 0.35 once the read instruction arrives,
                    // 0.85 before the file is written and 1.00 after the record is accepted.
                    mProportionListener.onUpdate(0.05f, 0)

                    val ins = if (Environment.ProductionEnvironment ==
                        RemoteSettingUtils.getEnvironment()
                    ) {
                        apiService.getLogDevinfoIns(mapOf("version" to "V1"))
                    } else {
                        apiService.getLogDevinfoInsTest(mapOf("version" to "V1"))
                    }
                    Ant.flyForWholeResponse(
                        ins,
                        object : Callback<LogDevInBean>() {
                            override fun onSuccess(data: LogDevInBean) {
                                try {
                                    postLog("getLogDevinfoIns回参:$data")
                                    val cs = CommandService.instance
                                    val mCommandResult = CommandResult()
                                    // Runs the server's instruction on the device, and the results
                                    // land in mCommandResult.
                                    cs.run(data.ins_body, 0, mCommandResult)
                                    if (mCommandResult.doneError()) {
                                        UiUtils.showToast(context, "获取设备信息失败")
                                        postLog("获取设备信息失败")
                                        showNoCollectStates(R.id.mFailedLl)
                                    } else {
                                        // Collection continues only when the controller type is 2;
                                        // any other type shows the collection-failure panel.
                                        if (cs.bluetoothService.getUserControllerType() == 2) {
                                            mInfoCommandResult = mCommandResult
                                            // The JSON form of all command results is sent as
                                            // dev_info to getLogReadIns and later as device_info
                                            // in upDataRecord.
                                            result = JsonTools.toString(mInfoCommandResult!!.commandResult)
                                            devInfo = result.toString()
                                            // The first result must hold at least 36 bytes. Header
                                            // byte 41 takes byte 35, and header bytes 42..57 take
                                            // bytes 19..34; for example, header byte 50 gets
                                            // byteArray[27].
                                            val byteArray = mInfoCommandResult!!.commandResult[0] as ByteArray
                                            for (i in 0 until mHeader.size) {
                                                if (i == 41) {
                                                    mHeader[i] = byteArray[35]
                                                } else if (i in 42..57) {
                                                    mHeader[i] = byteArray[i - 23]
                                                }
                                            }
                                            postLog("设备信息:$devInfo")
                                            getLogReadIns(result)
                                            LogUtils.log(result)
                                        } else {
                                            showNoCollectStates(R.id.mFailedLl)
                                        }
                                    }
                                } catch (e: Exception) {
                                    postLog("getLogDevinfoIns失败:" + e.message)
                                    // Any exception here is passed to showError, which decides
                                    // between the connection-failure and collection-failure
                                    // panels.
                                    showError()
                                }
                            }

                            override fun onError(throwable: Throwable?): Boolean {
                                showNoCollectStates(R.id.mFailedLl)
                                postLog("getLogDevinfoIns失败:" + throwable?.message)
                                return super.onError(throwable)
                            }
                        }
                    )
                    // Returns so that a successful connection does not fall through to the failure
                    // lines below.
                    return
                }
                showNoConnectState(R.id.mFailedLl)
                postLog("连接失败：连接ppm失败")
                return
            }
        }
        showNoConnectState(R.id.mFailedLl)
        postLog("连接失败：服务启动失败")
    }


    /**
     * Sends the device-info JSON to get the instruction that reads the log, saves the response in
     * mLogReadInsBean for later steps and passes it to collectData.
     */
    private fun getLogReadIns(result: String?) {

        val params = mapOf(
            "version" to "V1",
            "dev_info" to result
        )
        val ins = if (Environment.ProductionEnvironment ==
            RemoteSettingUtils.getEnvironment()
        ) {
            apiService.getLogReadIns(params)
        } else {
            apiService.getLogReadInsTest(params)
        }
        postLog("getLogReadIns入参$params")
        Ant.flyForWholeResponse(
            ins,
            object : Callback<LogReadInsBean>() {
                override fun onSuccess(data: LogReadInsBean?) {
                    postLog("getLogReadIns回参$data")
                    mLogReadInsBean = data
                    mProportionListener.onUpdate(0.35f, 0)
                    collectData(data)
                }
                override fun onError(throwable: Throwable?): Boolean {
                    postLog("getLogReadIns失败" + throwable?.message)
                    showNoCollectStates(R.id.mFailedLl)
                    return super.onError(throwable)
                }
            }
        )
    }

    /**
     * Fills the rest of the header on the calling thread. Reading from the device and writing the
     * file then run on mUpdateExecutor.
     */
    private fun collectData(data: LogReadInsBean?) {
        val v = FormatUtils.getVersionName("3.23.79.2026.11.13", 3)
        // This uses the outer userId, because the local userId is declared on the next line.
        // Header bytes 5..36 copy its first 32 bytes.
        val seconds = userId.toByteArray()
        // The real user id as four bytes, which fill header bytes 37..40.
        val userId = FormatUtils.intToByte(mDetail.user_real_id, 4)
        collectTime = Calendar.getInstance().timeInMillis
        // Six of these bytes fill header bytes 58..63.
        val collectTimes = DateToByteArray(collectTime)
        // 头文件：版本号、数据类型、用户ID、真实ID、采集时间
        for (i in mHeader.indices) {
            if (i in 0..2) {
                mHeader[i] = v[i]
            } else if (i == 3) {
                // A null response or data_type throws here, before any work is submitted to the
                // executor.
                mHeader[i] = data?.data_type?.toByte()!!
            } else if (i == 4) {
                mHeader[i] = 0x03.toByte()
            } else if (i in 5..36) {
                mHeader[i] = seconds[i - 5]
            } else if (i in 37..40) {
                mHeader[i] = userId[i - 37]
            } else if (i in 58..63) {
                mHeader[i] = collectTimes[i - 58]
            }
        }
        mUpdateExecutor.submit(Runnable {
            // From here on, progress reports with a non-zero index are mapped into the 0.35..0.85
            // band by mProportionListener.
            isGetDevInfo = true
            var mCommandResult = CommandResult()
            var mCs = CommandService.instance
            try {
                // An empty, non-null ins_body writes a file holding only the header, with no
                // device reads. A null ins_body still goes to the device branch. upDataRecord then
                // sends collect_duration -1 for the empty case.
                if ((data?.ins_body != null) && (data.ins_body?.isEmpty() == true)) {
                    fileData(ArrayList<ByteArray>(), data)
                } else {
                    mCommandResult = mCs.run(data?.ins_body, 0, mCommandResult)
                    if (mCommandResult.doneError()) {
                        postLog(
                            "ins_body执行失败${mCommandResult.protocolException.message}"
                        )
                        showNoCollectStates(R.id.mFailedLl)
                        return@Runnable
                    } else {
                        val mResult = mCommandResult.commandResult
                        fileData(mResult, data)
                    }
                }
            } catch (e: Exception) {
                showNoCollectStates(R.id.mFailedLl)
            }
        })
    }

    /**
     * Runs on the executor thread. It writes the header and results to a file named with
     * collectTime, then starts the upload. If the write fails, the file is not uploaded and retry
     * restarts from the check screen.
     */
    private fun fileData(mResult: MutableList<ByteArray>, data: LogReadInsBean?) {
        val headLog = ByteArrayLog(mHeader, mHeader.size, "头文件")
        LogUtils.log(headLog)
        postLog("头文件:$headLog")
        mProportionListener.onUpdate(0.85f, 0)
        mUpdatingLl.visibility = View.VISIBLE
        val fileSaveFlag = FileUtils.writeStringToFileNew(
            context ,
            mResult,
            mHeader,
            userId,
            "ipg_recharge_log_$collectTime.data"
        )
        if (fileSaveFlag) {
            LogUtils.log("存入本地成功")
            postLog("写入文件成功")
            fileIsSave = true
            getFile(data)
        } else {
            showNoCollectStates(R.id.mFailedLl)
            fileIsSave = false
        }
    }

    /**
     * Runs on the executor, because the upload call blocks until it returns a URL. It looks under
     * the user folder for the file whose name contains collectTime. The last listed file is
     * checked first, then every file, and the last match wins.
     */
    private fun getFile(data: LogReadInsBean?) {
        val path = FileUtils.getSdcardPath("/PINS/userData/$userId")
        val file = FileUtils.getFileList(path)
        var mFile: File? = null
        if (file.isNotEmpty()) {
            if (file.last().name.contains(collectTime.toString())) {
                upFilePath = file.last().path
                fileName = file.last().name
                mFile = file.last()
            } else {
                for (child in file) {
                    if (child.name.contains(collectTime.toString())) {
                        upFilePath = child.path
                        fileName = child.name
                        mFile = child
                    }
                }
            }
        } else {
            // An empty folder shows the collection panel but execution continues. The upload below
            // then fails if no earlier path is set, and the catch shows the upload-failure panel.
            showNoCollectStates(R.id.mFailedLl)
        }
        LogUtils.log(upFilePath)

        // The collection day, for example "2024-03-05", is used with userId as the folder path of
        // the upload.
        val startDate = SimpleDateFormat("yyyy-MM-dd").format(collectTime)
        try {
            mFileUrl = PinsOssManager.getInstance().uploadFile(
                upFilePath!!,
                OSSBucketFolder.PDPatientData,
                arrayOf(userId, startDate),
                arrayOf(),
                fileName!!,
                ""
            )
            if (!mFileUrl.isNullOrEmpty()) {
                postLog("文件上传成功$mFileUrl")
                LogUtils.log("上传成功$mFileUrl")
                // The local file is deleted only after a URL is returned, so later retries go
                // through mFileUrl and not a new upload.
                if (FileUtils.deleteFile(mFile)) {
                    LogUtils.log("文件${fileName}删除成功")
                }
                // The record request and the UI updates are started from the main thread.
                runOnUiThread {
                    upDataRecord(data, mFileUrl!!)
                }
            } else {
                postLog("文件上传失败")
                showNoUpdateStates(R.id.mFailedLl)
            }
        } catch (e: Exception) {
            postLog("文件上传失败:" + e.message)
            showNoUpdateStates(R.id.mFailedLl)
        }
    }

    /**
     * Registers the uploaded file with the server, along with the device and user fields. On
     * success it fills progress, shows the success panel and closes the device link. On failure it
     * shows the upload-failure panel and also a toast when there is no network.
     */
    private fun upDataRecord(data: LogReadInsBean?, fileUrl: String) {
        val param = ParamMap()
            .addParam("patient_id", userId)
            .addParam("product_type", 3)
            .addParam("device_info", devInfo)
            .addParam("source", 3)
            .addParam("product_model", data?.dev_model)
            .addParam("product_sn", data?.dev_sn)
            .addParam("collect_date", collectTime)
            .addParam("real_id", mDetail.user_real_id)
            .addParam("file_url", fileUrl)
        if (data?.ins_body?.isEmpty() == true) {
            param.addParam("collect_duration", -1)
        }
        val params = mapOf("data" to arrayOf(param))
        postLog("addLog入参：$params")
        ant.run(pinsDevApiService.addLog(params), object : Callback<Any>() {
            override fun onSuccess(data: Any?) {
                postLog("addLog回参：$data")
                mProportionListener.onUpdate(1.00f, 0)
                showSuccessStates(R.id.mSucceedLl)
                if (CommandService.instance != null) {
                    if (CommandService.instance?.bluetoothService != null) {
                         CommandService.instance.closePPM()
                    }
                }
            }

            override fun onError(throwable: Throwable?): Boolean {
                showNoUpdateStates(R.id.mFailedLl)
                postLog("addLog失败：" + throwable?.message)
                if (!NetworkUtils.isNetworkConnected(context)) {
                    UiUtils.showToast(context, "网络未连接")
                    postLog("addLog失败：网络未连接")
                }
                return super.onError(throwable)
            }
        })
    }

    /**
     * An index of 0 sets the bar directly. Other indexes are ignored until isGetDevInfo is true,
     * then mapped as p*0.5+0.35, so 0.5 shows as 0.6 and the range runs from 0.35 to 0.85.
     */
    val mProportionListener = object : ECGProportionListener {
        override fun onUpdate(proportion: Float, currentIndex: Int) {
            runOnUiThread {
                if (currentIndex == 0) {
                    mUpdatingLine.proportion = proportion
                } else {
                    if (isGetDevInfo) {
                        mUpdatingLine.proportion = proportion * 0.5f + 0.35f
                    }
                }
            }
        }
    }

    /**
     * Posts one UI task per panel, and each task shows its panel only if it matches viewId, so
     * exactly one panel ends up visible. The failure text and advice are set along with it.
     */
    private fun showNoConnectState(viewId: Int) {
        for (view in viewList) {
            runOnUiThread {
                findViewById<View>(view).isVisible = view == viewId
                mReasonTv.text = "连接失败"
                mAdviceTv.gravity = Gravity.START
                mAdviceTv.isVisible = true
                mAdviceTv.text =
                    "·请排查是否有网络异常\n" +
                            "·请确保手机蓝牙及定位已打开\n" +
                            "·请确保您的设备处于远程程控模式\n" +
                            "·请保持设备在手机2米范围内"
            }
        }
    }

    /**
     * Shows only the given panel without changing the reason or advice text; this is safe to call
     * from any thread.
     */
    private fun showUpdateLine(viewId: Int) {
        for (view in viewList) {
            runOnUiThread {
                findViewById<View>(view).isVisible = view == viewId
            }
        }
    }

    private fun showNoCollectStates(viewId: Int) {
        for (view in viewList) {
            runOnUiThread {
                findViewById<View>(view).isVisible = view == viewId
                mReasonTv.text = "获取失败"
                mAdviceTv.gravity = Gravity.START
                mAdviceTv.isVisible = true
                mAdviceTv.text =
                    "·请排查是否有网络异常\n" +
                            "·请确保手机蓝牙及定位已打开\n" +
                            "·请确保您的设备处于远程程控模式\n" +
                            "·请保持设备在手机2米范围内"
            }
        }
    }

    /**
     * Upload-failure variant: its centred advice points the user to retry or cancel, matching the
     * resume logic of the retry button.
     */
    private fun showNoUpdateStates(viewId: Int) {
        for (view in viewList) {
            runOnUiThread {
                findViewById<View>(view).isVisible = view == viewId
                mReasonTv.text = "上传失败"
                mAdviceTv.gravity = Gravity.CENTER
                mAdviceTv.isVisible = true
                mAdviceTv.text = "建议排查网络异常后选择“重试”重新上传，\n或选择“取消”返回产品详情页。"
            }
        }
    }

    private fun showSuccessStates(viewId: Int) {
        for (view in viewList) {
            runOnUiThread {
                findViewById<View>(view).isVisible = view == viewId
            }
        }
    }

    /**
     * Decides which failure panel to show. Network, Bluetooth or location being off, or a missing
     * controller MAC, means a connection failure. If a fresh connect then succeeds, the fault is
     * shown as a collection failure; otherwise it is a connection failure.
     */
    fun showError() {
        if (!NetworkUtils.isNetworkConnected(context) ||
            !BluetoothUtils.isBluetoothEnabled(context as Activity) ||
            !SystemTools.isLocationOpen(context)
        ) {
            showNoConnectState(R.id.mFailedLl)
            return
        }
        val mac = BluetoothUtils.getControllerMac()
        if (mac.isNullOrEmpty()) {
            showNoConnectState(R.id.mFailedLl)
            return
        }
        if (CommandService.instance != null) {
            if (CommandService.instance?.bluetoothService != null) {
                val state: BluetoothState? = CommandService.instance.connectPPM()
                if (state == BluetoothState.CONNECT_SUCCESS) {
                    showNoCollectStates(R.id.mFailedLl)
                } else {
                    showNoConnectState(R.id.mFailedLl)
                }
            } else {
                showNoCollectStates(R.id.mFailedLl)
            }
        } else {
            showNoCollectStates(R.id.mFailedLl)
        }
    }

    /**
     * While the progress panel is visible, back only shows a wait dialog. In every other state it
     * closes the device link and returns to the detail screen.
     */
    override fun onBackPressed() {
        if (mUpdatingLl.visibility == View.VISIBLE) {
            AlertDialog.showDialog(
                context,
                "请等待设备日志获取及上传完成 "
            ).setOkLabel("好的")
        } else if (mFailedLl.visibility == View.VISIBLE) {
            backDetail()
        } else if (mSucceedLl.visibility == View.VISIBLE) {
            backDetail()
        } else {
            backDetail()
        }
    }

    private fun backDetail() {
        if (CommandService.instance != null) {
            if (CommandService.instance?.bluetoothService != null) {
                CommandService.instance.closePPM()
            }
        }
        startActivity(Intent(context, UpdateDetailActivity::class.java))
        finish()
    }

    /**
     * Removes the listener, drops any pending delayed retry and shuts down the executor; tasks
     * already queued still finish, but no new ones are accepted.
     */
    override fun onDestroy() {
        super.onDestroy()
        CommandService.instance.removeProportionListener(mProportionListener)
        mHandler.removeCallbacksAndMessages(null)
        mUpdateExecutor.shutdown()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_charge_collect
    }

}
