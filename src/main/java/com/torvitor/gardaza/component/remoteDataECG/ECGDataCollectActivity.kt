/*
 * Runs one remote ECG collection session from start to finish. It starts the Bluetooth command
 * service or waits for it, connects and handshakes with the controller and the pulser, and asks
 * the server for collection instructions. It then runs those instructions on the device, writes
 * two header-prefixed files, uploads both to object storage and registers their URLs with a record
 * call. Blocking device and upload work runs on a single-thread executor, while the show* methods
 * post their view changes through runOnUiThread, so any thread can call them. collectPlus resets
 * all per-session fields and must run before any later step, and one shared progress listener maps
 * every stage onto the same bar.
 */
package com.torvitor.gardaza.component.remoteDataECG

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.brasavel.business.business.ECGReadInsBean
import com.bumptech.glide.Glide
import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.commond.StimulatorConst
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.brasavel.bluetooth.ProtocolException
import com.torvitor.brasavel.bluetooth.ProtocolFactory
import com.torvitor.brasavel.listener.ECGProportionListener
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.base_oss.oss.OSSBucketFolder
import com.torvitor.base_oss.oss.PinsOssManager
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.remoteChargeLog.ChargeCheckActivity
import com.torvitor.gardaza.component.remoteChargeLog.DateToByteArray
import com.torvitor.gardaza.support.MyCountDownTime
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.ProportionLineView
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools
import kotlinx.android.synthetic.main.activity_ecg_data_collect.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 远程数据采集-主页面
 */
class ECGDataCollectActivity : BaseActivity() {

    /**
     * Result of the device data read. It is lateinit and first assigned in collectPlus, so reading
     * it before collectPlus has run throws.
     */
    lateinit var mHeartResult: CommandResult
    /**
     * Result of running the additional instructions. Its frames become the body of the log file.
     */
    lateinit var mHeartException: CommandResult
    /**
     * URL of the uploaded data file, where null or empty means it is not uploaded yet. Once it is
     * non-empty, progress updates with index 0 are applied without animation.
     */
    var mHeartUrl: String? = null
    /**
     * URL of the uploaded log file. getFile uploads a file only while its URL is still null or
     * empty, so a retry skips files that are already uploaded.
     */
    var mHeartExceptionUrl: String? = null
    /**
     * Set only by finishView after the record call succeeds. It decides whether the finish and
     * back buttons leave directly or ask first.
     */
    var mHeartSuccess = false
    /**
     * A single worker thread, so connection, collection and upload tasks run one after another and
     * never overlap. onDestroy shuts it down.
     */
    val mHearTExeutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * File found by getFile whose name contains ecg_data_ plus collectTime. It is deleted on
     * cancel, on back from a failure layout and after success.
     */
    var mHeartSelectFile: File? = null
    /**
     * File found by getFile whose name contains ecg_log_ plus collectTime. It is deleted together
     * with the data file.
     */
    var mHeartExceptionSelectFile: File? = null
    /**
     * True while the additional instructions run. The listener then maps stage progress into 0.05
     * to 0.45.
     */
    var mStartException = false
    /**
     * True while the device data is read. The listener then maps stage progress into 0.45 to 0.95.
     */
    var mStartHear = false
    /**
     * Session timestamp in milliseconds, truncated to whole seconds. It names both files, picks
     * them back out in getFile and is sent as collect_date.
     */
    var collectTime: Long = 0
    /**
     * The two exclusive containers. Each show* method makes the given one visible and hides the
     * other.
     */
    val mListView = listOf(
        R.id.mECGLineCL,
        R.id.mFailedLl
    )
    /**
     * Created in initTime only after the server returns the acquisition time. It is null before
     * that, which the safe calls on it allow for.
     */
    var countDownTimer: MyCountDownTime? = null
    /**
     * 128-byte header written before the data frames. innitHeader zeroes it and mContinue fills
     * it.
     */
    var mHeartHeader = ByteArray(128)
    /**
     * Header for the log file. It is a copy of mHeartHeader taken before bytes 55..58 are filled,
     * with byte 3 changed from 0x01 to 0x02.
     */
    var mExceptionHeader = ByteArray(128)
    /**
     * JSON text of the first 33 handshake ack bytes, sent as dev_info when asking for
     * instructions.
     */
    var mDevInfo: String? = null
    /**
     * User detail read once when the activity object is built. Its user_real_id goes into the
     * header and into both records.
     */
    val mDetail = UserUtils.getUserDetail()
    /**
     * Instructions, model and serial returned by the server. The cancel and final retry buttons
     * dereference it with !! only on paths where files were written or uploaded, which happens
     * after it is set.
     */
    var mECGReadInsBean: ECGReadInsBean? = null
    /**
     * Set after the data file is written. Both this flag and the log flag must be true before an
     * upload retry or a record-only cancel is tried.
     */
    var mHeartFileIsSave = false
    /**
     * Set after the log file is written, which fileData only attempts once the data file has been
     * written.
     */
    var mHeartExceptionIsSave = false
    /**
     * Handler created with the activity on the main thread. It delays the success layout, and
     * removeHander clears it.
     */
    val mHander = Handler()
    /**
     * JSON of a one-element list that wraps the 33 ack bytes. It is sent as device_info in both
     * records.
     */
    var mShake = ""

    //采集及上传进度条的更新监听
    val mProportionListener: ECGProportionListener = object : ECGProportionListener {
        // currentIndex selects one of two modes. Index 0 carries an absolute bar position. Any
        // other index carries a fraction of the current stage: 0..1 maps to 0.05..0.45 during the
        // additional instructions and to 0.45..0.95 during the data read. For example, 0.5 while
        // reading gives 0.5*0.5+0.45 = 0.7. If neither stage flag is set, such updates are
        // dropped.
        override fun onUpdate(proportion: Float, currentIndex: Int) {
            // Updates arrive from the executor and from listeners registered on the command
            // service and the timer, so the view change is posted to the UI thread.
            this@ECGDataCollectActivity.runOnUiThread {
                if (currentIndex == 0) {
                    if (mHeartUrl.isNullOrEmpty()) {
                        findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion = proportion
                    } else {
                        findViewById<ProportionLineView>(R.id.mUpdatingLine).setProportionNoAnimator(
                            proportion
                        )
                    }
                } else {
                    if (mStartException) {
                        findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion = proportion * 0.4F + 0.05F
                    } else if (mStartHear) {
                        findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion = proportion * 0.5F + 0.45F
                    }
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_ecg_data_collect

    /**
     * Sets up the progress listener and keeps the screen on. It then wires every button and ends
     * with a permission check, so collection starts only after LOCATION_STORAGE is reported as
     * granted.
     */
    override fun build() {
        ProtocolFactory.init()
        CommandService.instance.registerProportionListener(mProportionListener)
        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setTitle("数据采集")
        mUpdatingLine.setColor("#E8E8E8", "#00ACA9")
        setTitleBack {
            onBackPressed()
        }
        //结束按钮逻辑处理
        mFinishBt.setOnClickListener {
            //是否采集成功 true成功 false未成功
            if (mHeartSuccess) {
                // After success the record is already stored, so leaving only needs the device
                // connection and timer torn down.
                stopPlus()
                startActivity(Intent(context, PlusDetailActivity::class.java))
            } else {
                // Before success a confirmation is shown. The cancel button, labelled "是", is the
                // confirm action that discards the session, while "继续采集" leaves collection
                // running.
                AlertDialog.showDialog(
                    context as Activity,
                    "取消后本次采集数据无效，不做记录"
                ).apply {
                    setTitle("是否取消采集")
                    setCancelBtnLabel("是")
                    showCancelButton(true)
                    setOkLabel("继续采集")
                    setOnCancelListener {
                        // Only files actually written are deleted. False flags mean this session
                        // has nothing on disk yet.
                        if (mHeartFileIsSave) {
                            if (FileUtils.deleteFile(mHeartSelectFile)) {
                                LogUtils.log("文件" + mHeartSelectFile?.name + "删除成功")
                            }
                        }
                        if (mHeartExceptionIsSave) {
                            if (FileUtils.deleteFile(mHeartExceptionSelectFile)) {
                                LogUtils.log("文件" + mHeartExceptionSelectFile?.name + "删除成功")
                            }
                        }
                        stopPlus()
                        startActivity(Intent(context, PlusDetailActivity::class.java))
                        finish()
                    }
                }
            }
        }
        //重试按钮逻辑处理
        mRetryBt.setOnClickListener {
            // This button is visible only in the success layout: showSuccessStates shows it and
            // showDataLine hides it. After a permission check it starts a fresh session.
            PermissionUtils().apply {
                setListener {
                    if (it) {
                        // Drops a success-layout post that may still be pending, so it cannot
                        // replace the new session's collecting layout 300 ms later.
                        removeHander()
                        collectPlus()
                    }
                }
                checkPermission(this@ECGDataCollectActivity, LOCATION_STORAGE)
            }
        }
        //连接失败或采集失败后  取消按钮逻辑处理
        mCancelBt.setOnClickListener {
            // Shown only by the connection and collection failure layouts, because
            // showNoUploadState hides it. When both files exist, a record with null URLs is still
            // sent, and its success branch then stops the device and opens the detail page.
            // Otherwise there is nothing to record.
            if (mHeartFileIsSave && mHeartExceptionIsSave) {
                if (!NetworkUtils.isNetworkConnected(context)) {
                    UiUtils.showToast(context, "网络异常，请检查网络")
                    return@setOnClickListener
                }
                upDateReCord(null, null, mECGReadInsBean!!)
            } else {
                stopPlus()
                startActivity(Intent(context, PlusDetailActivity::class.java))
            }
        }
        //上传失败后 重试按钮逻辑处理
        mFinalRetryBt.setOnClickListener {
            // Upload retry. If either URL is missing and both files are on disk, getFile uploads
            // only the missing one. Without the files there is nothing to upload, so the session
            // stops and ChargeCheckActivity opens after a 500 ms pause on the UI thread.
            if (mHeartUrl.isNullOrEmpty() || mHeartExceptionUrl.isNullOrEmpty()) {
                if (mHeartFileIsSave && mHeartExceptionIsSave) {
                    showDataLine(R.id.mUpdatingLine)
                    // Puts the bar back at 0.95, where uploading starts, before the network check
                    // can show the failure layout again.
                    mProportionListener.onUpdate(0.95f,0)
                    if (!NetworkUtils.isNetworkConnected(context)) {
                        UiUtils.showToast(context, "网络异常，请检查网络")
                        showNoUploadState(R.id.mFailedLl)
                        return@setOnClickListener
                    }
                    val bean = mECGReadInsBean!!
                    // Uploads block, so getFile is queued on the executor rather than run on the
                    // UI thread.
                    mHearTExeutor.submit { getFile(bean) }
                } else {
                    stopPlus()
                    ThreadUtils.sleep(500)
                    startActivity(Intent(context, ChargeCheckActivity::class.java))
                }
            } else {
                // Both files are already uploaded, so only the record call is repeated.
                showDataLine(R.id.mUpdatingLine)
                mProportionListener.onUpdate(0.95f,0)
                if (!NetworkUtils.isNetworkConnected(context)) {
                    UiUtils.showToast(context, "网络异常，请检查网络")
                    showNoUploadState(R.id.mFailedLl)
                    return@setOnClickListener
                }
                upDateReCord(mHeartUrl, mHeartExceptionUrl, mECGReadInsBean!!)
            }
        }
        //联系客服
        mAlertTv2.setOnClickListener {
             // Asks before dialing. ACTION_DIAL needs no call permission, and a device with no
             // dialer ends in the catch branch, which shows a toast.
             AlertDialog.showDialog(
                 this as Activity, "是否拨打电话联系客服？",
                 {
                     val intent = Intent(
                         Intent.ACTION_DIAL,
                         Uri.parse("tel:400-000-0000")
                     )
                     try {
                         context?.startActivity(intent)
                     } catch (e: Exception) {
                         UiUtils.showToast(context, "无法拨打电话")
                     }
                     true
                 },
                 true
             )
        }
        //检查权限后开始采集
        PermissionUtils().run {
            // First session start. A denied permission starts nothing.
            setListener {
                if (it) {
                    collectPlus()
                }
            }
            checkPermission(this@ECGDataCollectActivity, LOCATION_STORAGE)
        }
    }

    /**
     * Converts minutes to milliseconds, so an acquisition_time of 3 gives 3*60*1000 = 180000 ms.
     * It registers the same progress listener on the timer.
     */
    private fun initTime(
        time: Int,
        tick: Long
    ) {
        countDownTimer = MyCountDownTime(
            time * 60 * 1000L,
            tick
        )
        countDownTimer?.registerProportionListener(mProportionListener)
    }

    /**
     * Zeroes only mHeartHeader, which keeps bytes 59..127 zero for a new session. mExceptionHeader
     * is replaced by a fresh copy later, so it needs no clearing.
     */
    private fun innitHeader() {
        repeat(mHeartHeader.size) {
            mHeartHeader[it] = 0x00
        }
    }

    /**
     * 采集逻辑
     */
    fun collectPlus() {
        // Used for both the first run and retries. It restarts the animated icon, clears every
        // per-session field on the calling thread, and then hands the blocking connection work to
        // the executor.
        Glide.with(context).asGif().load(R.drawable.ic_heart_data_going).into(mHeartGif)
        //初始化数据以及数据头
        innitHeader()
        mStartException = false
        mStartHear = false
        mHeartResult = CommandResult()
        mHeartException = CommandResult()
        collectTime = 0
        mHeartFileIsSave = false
        mHeartExceptionIsSave = false
        mHeartUrl = null
        mHeartExceptionUrl = null
        mHeartSelectFile = null
        mHeartExceptionSelectFile = null
        mDevInfo = null
        mHeartSuccess = false
        mECGReadInsBean = null
        mHeartResult.commandResult.clear()
        mHeartException.commandResult.clear()
        mHearTExeutor.submit {
            showDataLine(R.id.mECGLineCL)
            mUpdatingLine.reset()
            // If the service or its Bluetooth service does not exist yet, the service is started.
            // The executor thread then polls every 200 ms until both exist, because connectPPm
            // needs both.
            if ((CommandService.instance == null) || (CommandService.instance.bluetoothService == null)) {
                ComponentUtils.startService(context, CommandService::class.java)
                while ((CommandService.instance == null) || (CommandService.instance.bluetoothService == null)) {
                    ThreadUtils.sleep(200)
                }
                connectPPm()
            } else {
                connectPPm()
            }
        }
    }

    /**
     * 连接蓝牙
     */
    private fun connectPPm() {
        //初始化
        val commandService = CommandService.instance
        // Removing before registering keeps a repeated session from adding the listener twice.
        // Only CONNECT_SUCCESS continues, and any other state shows the connection failure layout.
        commandService.removeProportionListener(mProportionListener)
        commandService.registerProportionListener(mProportionListener)
        commandService.begin()
        //连接蓝牙
        if (BluetoothState.CONNECT_SUCCESS == commandService.connectPPM()) {
            mContinue()
        } else {
            postLog("控制器连接失败")
            showNoConnectState(R.id.mFailedLl)
        }
    }

    /**
     * 连接蓝牙 继续
     */
    private fun mContinue() {
        // Runs on the executor after the connection. The handshake must succeed, ack byte 1 must
        // equal MODEL_G114R, and the pulser must connect, which moves the bar to 0.05. It then
        // derives the device info, asks the server for instructions, and the success callback
        // builds both headers and queues the collection.
        val commandService = CommandService.instance
        //握手逻辑
        val handShake = commandService.handshakeFirst()
        if (handShake.doneError()) {
            postLog("握手失败" + handShake.protocolException.message)
            showNoConnectState(R.id.mFailedLl)
            return
        } else {
            if (commandService.ackData[1].toInt() != StimulatorConst.MODEL_G114R) {
                postLog("握手失败:mCommandService.ackData[1].toInt() != StimulatorConst.MODEL_G114R")
                showNoConnectState(R.id.mFailedLl)
                return
            } else {
                if (commandService.isPulserConnectable) {
                    //自动连接激励器
                    commandService.autoBuildConnect()
                    if (commandService.isPulserConnected) {
                        postLog("刺激器连接成功")
                        mProportionListener.onUpdate(0.05f, 0)
                    } else {
                        showNoConnectState(R.id.mFailedLl)
                        postLog("刺激器连接失败")
                        return
                    }
                } else {
                    // When the pulser is not connectable, this branch shows the connection-failed
                    // layout and then throws. The exception leaves this method and is not caught here.
                    handShake.protocolException =
                        ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL)
                    postLog("刺激器连接失败")
                    showNoConnectState(R.id.mFailedLl)
                    throw handShake.protocolException
                }
            }
        }
        // copyOf(33) truncates or zero-pads the ack bytes to exactly 33, so dev_info always has 33
        // entries.
        val mArray = commandService.ackData.copyOf(33)
        mDevInfo = JsonTools.toString(mArray)
        //上传给服务器的激励器状态码
        mShake = JsonTools.toString(listOf(mArray))
        LogUtils.log("${mDevInfo}xjmskxjs")
        postLog("getEcgReadIns入参" + mDevInfo)
        // The production environment calls getEcgReadIns and any other environment calls
        // getEcgReadIns's test variant, both with the same dev_info map.
        Ant.flyForWholeResponse(
            if (Environment.ProductionEnvironment == RemoteSettingUtils.getEnvironment())
                apiService.getEcgReadIns(mapOf("dev_info" to mDevInfo))
            else apiService.getEcgReadInsTest(mapOf("dev_info" to mDevInfo)),
            object : Callback<ECGReadInsBean>() {
                override fun onSuccess(data: ECGReadInsBean?) {
                    LogUtils.log(data)
                    postLog("getEcgReadIns回参" + data)
                    data?.let {
                        // The tick argument is 5000 ms.
                        initTime(it.acquisition_time, 5000)
                        //调用远程接口获取采集信息
                        mECGReadInsBean = it
                        //获取版本号
                        val byteObject =
                            FormatUtils.getVersionName("3.23.79.2026.11.13", 3)
                        val userIdByte = userId.toByteArray()
                        val mDetail = mDetail
                        val patientRealId = mDetail.user_real_id
                        val byte2 = FormatUtils.intToByte(patientRealId, 4)
                        //采集时间
                        collectTime = System.currentTimeMillis()
                        // Integer division drops the milliseconds, so 12345678 becomes 12345000.
                        // The file names, the upload folder date and collect_date all share this
                        // second-precision value.
                        collectTime = collectTime / 1000 * 1000
                        val bytes1 = DateToByteArray(collectTime)
                        // Header layout: bytes 0..2 are version bytes, 3 is the type (0x01 for
                        // data), 4 is 0x03, 5..36 are 32 userId bytes, 37..40 are user_real_id as
                        // 4 bytes, 41..48 come from handshake resultZip, and 49..54 are six
                        // timestamp bytes. Bytes 55..58 are filled below only in the data header,
                        // and 59..127 stay zero. userId must encode to at least 32 bytes and
                        // resultZip must hold at least 9.
                        for (i in mHeartHeader.indices) {
                            if (i in 0..2) {
                                mHeartHeader[i] = byteObject[i]
                            } else if (i == 3) {
                                mHeartHeader[i] = 0x01
                            } else if (i == 4) {
                                mHeartHeader[i] = 0x03
                            } else if (i in 5..36) {
                                // i from 5 to 36 reads userIdByte indices 0 to 31.
                                mHeartHeader[i] = userIdByte[i - 5]
                            } else if (i in 37..40) {
                                mHeartHeader[i] = byte2[i - 37]
                            } else if (i == 41) {
                                // The resultZip mapping is: header 41 from index 1, 42..44 from
                                // 2..4, 45 from 8, and 46..48 from 5..7. So index 8 is placed
                                // before 5..7.
                                mHeartHeader[i] = handShake.resultZip[1]
                            } else if (i in 42..44) {
                                mHeartHeader[i] = handShake.resultZip[i - 40]
                            } else if (i == 45) {
                                mHeartHeader[i] = handShake.resultZip[i - 37]
                            } else if (i in 46..48) {
                                mHeartHeader[i] = handShake.resultZip[i - 41]
                            } else if (i in 49..54) {
                                mHeartHeader[i] = bytes1[i - 49]
                            }
                        }
                        // The copy is taken before bytes 55..58 are written, so the log header
                        // keeps zeros there and differs only in type byte 3.
                        mExceptionHeader = mHeartHeader.copyOf()
                        mExceptionHeader[3] = 0x02
                        // Writes acquisition_time, in the minutes value returned by the server, as
                        // 4 bytes at 55..58 of the data header only.
                        for (i in 55..58) {
                            mHeartHeader[i] =
                                FormatUtils.intToByte(it.acquisition_time, 4)[i - 55]
                        }
                        // Queued behind the current executor task, it runs the three device stages
                        // in order and stops at the first failure.
                        mHearTExeutor.submit(Runnable {
                            try {
                                //开始检测ECG状态
                                mStartException = true
                                mHeartException =
                                    commandService.run(it.additional_ins, 0, 0, mHeartException)
                                if (mHeartException.doneError()) {
                                    postLog("采集失败1:" + mHeartException.protocolException.message)
                                    showNoCollectState(R.id.mFailedLl)
                                    return@Runnable
                                } else {
                                    mStartException = false
                                    //采集数据
                                    mProportionListener.onUpdate(0.45f, 0)
                                    try {
                                        //发送acquisition_ins指令
                                        val mCommandResult = CommandResult()
                                        // Clears the Bluetooth service's collected result before
                                        // sending the acquisition instruction. That instruction's
                                        // own result is only checked for errors and is not kept.
                                        commandService.bluetoothService.setCommandResultClean()
                                        commandService.run(
                                            listOf( it.acquisition_ins),
                                            0,
                                            0,
                                            mCommandResult
                                        )
                                        if (mCommandResult.doneError()) {
                                            postLog("采集失败2:" + mCommandResult.protocolException.message)
                                            showNoCollectState(R.id.mFailedLl)
                                            return@Runnable
                                        }
                                    } catch (e: Exception) {
                                        postLog("采集失败7:${e.message}")
                                        showNoCollectState(R.id.mFailedLl)
                                        return@Runnable
                                    }
                                }
                            } catch (e: Exception) {
                                postLog("采集失败8:${e.message}")
                                showNoCollectState(R.id.mFailedLl)
                                return@Runnable
                            }
                            try {
                                // Stage 3. The timer starts just before the blocking read, and the
                                // flag routes progress into 0.45 to 0.95.
                                mStartHear = true
                                countDownTimer?.start()
                                mHeartResult =
                                    commandService.getData(mHeartResult)
                                // The data needs at least one frame, and the first and last frames
                                // must both be exactly 14 bytes. Otherwise collection fails and
                                // the timer is stopped.
                                if (mHeartResult.commandResult.isNullOrEmpty()){
                                    showNoCollectState(R.id.mFailedLl)
                                    downTimeFinish()
                                    postLog("采集失败3:" + "mHeartResult.commandResult.isNullOrEmpty")
                                    return@Runnable
                                }else{
                                    if (mHeartResult.commandResult[0].size != 14) {
                                        showNoCollectState(R.id.mFailedLl)
                                        postLog("采集失败4:" + "mHeartResult.commandResult[0].size != 14 ")
                                        downTimeFinish()
                                        return@Runnable
                                    }
                                    if (mHeartResult.commandResult.last().size != 14) {
                                        showNoCollectState(R.id.mFailedLl)
                                        postLog("采集失败5:" + "mHeartResult.commandResult.last().size != 14")
                                        downTimeFinish()
                                        return@Runnable
                                    }

                                }

                                LogUtils.log(mHeartResult.commandResult.size.toString() + "长度")
                                // The protocol error is checked only after the frame-size checks
                                // pass.
                                if (mHeartResult.doneError()) {
                                    postLog("采集失败5:" + mHeartResult.protocolException.message)
                                    showNoCollectState(R.id.mFailedLl)
                                    //采集结束-关闭定时器
                                    downTimeFinish()
                                    return@Runnable
                                } else {
                                    mStartHear = false
                                    //采集结束-关闭定时器
                                    downTimeFinish()
                                    // Collection milestone. The files are then written on the same
                                    // executor thread.
                                    mProportionListener.onUpdate(0.95f,0)
                                    fileData(mHeartResult.commandResult, mHeartException.commandResult, it)
                                }
                            } catch (e: Exception) {
                                postLog("采集失败6:${e.message}")
                                downTimeFinish()
                                showNoCollectState(R.id.mFailedLl)
                            }
                        })
                    }
                }

                // A failed instructions request is shown as a collection failure. The base class
                // handling still runs through super.
                override fun onError(throwable: Throwable?): Boolean {
                    postLog("getEcgReadIns接口失败:" + throwable?.message)
                    showNoCollectState(R.id.mFailedLl)
                    return super.onError(throwable)
                }
            })
    }

    /**
     * 关闭定时器和动画监听，错误不做处理
     */
    private fun downTimeFinish() {
        // Detaches the listener before cancelling, so the timer stops moving the bar. Exceptions
        // are ignored, and nothing happens when no timer exists.
        countDownTimer?.let {
            try {
                it.removeProportionListener(mProportionListener)
                it.cancel()
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Writes the data frames with mHeartHeader, then the log frames with mExceptionHeader, named
     * ecg_data_ or ecg_log_ plus collectTime with the .data suffix. Each flag is set only after
     * its write succeeds. The log is written only after the data write succeeds, and the upload
     * starts only when both writes succeed.
     */
    private fun fileData(
        mStringHeart: MutableList<ByteArray>,
        mHeartException: MutableList<ByteArray>,
        data: ECGReadInsBean
    ) {
        postLog("采集成功开始写入文件")
        val writePath = context
        //获取数据的值
        if (FileUtils.writeStringToFileNew(
                writePath,
                mStringHeart,
                mHeartHeader,
                userId,
                "ecg_data_${collectTime}.data"
            )
        ) {
            mHeartFileIsSave = true
            //获取状态log
            if (FileUtils.writeStringToFileNew(
                    writePath,
                    mHeartException,
                    mExceptionHeader,
                    userId,
                    "ecg_log_${collectTime}.data"
                )
            ) {
                mHeartExceptionIsSave = true
                getFile(data)
            } else {
                postLog("写入ecg_log文件失败")
                showNoCollectState(R.id.mFailedLl)
            }
        } else {
            postLog("写入ecg_data文件失败")
            showNoCollectState(R.id.mFailedLl)
        }
    }

    /**
     * 获取数据
     */
    private fun getFile(data: ECGReadInsBean) {
        // Runs on the executor, called from fileData or the upload retry. It finds this session's
        // files by collectTime in the user's folder, uploads the ones still missing a URL, and
        // then sends the record.
        val mFilePath = StringBuilder().apply {
            append(FileUtils.getSdcardPath("/PINS/userData/$userId"))
        }
        //获取文件
        val listFile = FileUtils.getFileList(mFilePath.toString())
        // An empty folder is shown as a collection failure, not an upload failure.
        if (listFile.isNotEmpty()) {
            listFile.forEach {
                // The match is by substring, so if several names contain the stamp, the last one
                // listed is kept.
                if (it.name.contains("ecg_data_$collectTime")) {
                    mHeartSelectFile = it
                }
                if (it.name.contains("ecg_log_$collectTime")) {
                    mHeartExceptionSelectFile = it
                }
            }
            // Formats collectTime as yyyy-MM-dd in the device's default time zone. Together with
            // userId it forms the upload folder segments.
            val time = SimpleDateFormat("yyyy-MM-dd").format(collectTime)
            //上传路径：病人ID、文件的时间信息（年月日）
            val mPathMsgs = arrayOf(userId, time)
            // Skipped when the file is already uploaded. A failed upload returns before the log
            // upload is tried.
            if (mHeartUrl.isNullOrEmpty()){
                try {
                    mHeartUrl =
                        PinsOssManager.getInstance().uploadFile(
                            mHeartSelectFile!!.path,
                            OSSBucketFolder.PDPatientData,
                            mPathMsgs,
                            arrayOf(),
                            mHeartSelectFile!!.name,
                            String())
                } catch (e: java.lang.Exception) {
                    postLog("文件上传异常" + e.message)
                    showNoUploadState(R.id.mFailedLl)
                    return
                }
            }
            try {
                if (mHeartExceptionUrl.isNullOrEmpty()){
                    try {
                        mHeartExceptionUrl =
                            PinsOssManager.getInstance().uploadFile(
                                mHeartExceptionSelectFile!!.path,
                                OSSBucketFolder.PDPatientData,
                                mPathMsgs,
                                arrayOf(),
                                mHeartExceptionSelectFile!!.name,
                                String())
                    } catch (e: java.lang.Exception) {
                        postLog("文件上传异常" + e.message)
                        showNoUploadState(R.id.mFailedLl)
                        return
                    }
                }

                // The final URL check and the record call are posted to the UI thread. A URL still
                // empty after uploading shows the upload failure layout.
                this@ECGDataCollectActivity.runOnUiThread {
                    if (mHeartUrl.isNullOrEmpty() || mHeartExceptionUrl.isNullOrEmpty()) {
                        postLog("文件上传异常:mHeartUrl=${mHeartUrl}mHeartExceptionUrl=$mHeartExceptionUrl")
                        showNoUploadState(R.id.mFailedLl)
                    }else{
                        upDateReCord(mHeartUrl,mHeartExceptionUrl,data)
                    }}
            } catch (e: java.lang.Exception) {
                showNoUploadState(R.id.mFailedLl)
            }
        } else {
            postLog("文件为空")
            showNoCollectState(R.id.mFailedLl)
        }

    }

    /**
     * Sends both records in one call: product_type 1 carries the data file URL and 2 the log file
     * URL, with the other fields the same. The URL parameters hide the fields of the same name,
     * which is how the cancel button passes nulls.
     */
    private fun upDateReCord(
        mHeartUrl: String?,
        mHeartExceptionUrl: String?,
        data: ECGReadInsBean
    ) {
        val maps = arrayOf(
            ParamMap().addParam("patient_id", userId)//病人id
                .addParam("product_type", 1)//产品类型
                .addParam("device_info", mShake)//设备信息
                .addParam("source", 3)//数据来源
                .addParam("product_model", data.dev_model)//产品型号
                .addParam("product_sn", data.dev_sn)//产品序列号
                .addParam("collect_date", collectTime)//采集时间
                .addParam("real_id", mDetail.user_real_id)// id
                .addParam("file_url", mHeartUrl),//文件链接
            ParamMap().addParam("patient_id", userId)//病人id
                .addParam("product_type", 2)//产品类型
                .addParam("device_info", mShake)//设备信息
                .addParam("source", 3)//数据来源
                .addParam("product_model", data.dev_model)//产品型号
                .addParam("product_sn", data.dev_sn)//产品序列号
                .addParam("collect_date", collectTime)//采集时间
                .addParam("real_id", mDetail.user_real_id)// id
                .addParam("file_url", mHeartExceptionUrl)//文件链接
        )
        try {
            val map = mapOf("data" to maps)
            postLog("api3/patient/ecg/addLog入参：$map")
            Ant.fly(context as Activity, pinsDevApiService.addLog(map), object : Callback<Any>() {
                //接口调用成功-回调
                override fun onSuccess(data: Any?) {
                    postLog("api3/patient/ecg/addLog 上传成功")
                    // The outcome follows the parameters. Both empty, the record-only cancel,
                    // stops the device and opens the detail page. One empty shows the upload
                    // failure and stops. Both present completes the session.
                    if (mHeartUrl.isNullOrEmpty() || mHeartExceptionUrl.isNullOrEmpty()){
                        if(mHeartUrl.isNullOrEmpty()&&mHeartExceptionUrl.isNullOrEmpty()){
                            showNoUploadState(R.id.mFailedLl)
                            postLog("文件上传异常2:mHeartUrl=${mHeartUrl}mHeartExceptionUrl=$mHeartExceptionUrl")
                            stopPlus()
                            startActivity(Intent(context, PlusDetailActivity::class.java))
                        }else{
                            postLog("文件上传异常3:mHeartUrl=${mHeartUrl}mHeartExceptionUrl=$mHeartExceptionUrl")
                            showNoUploadState(R.id.mFailedLl)
                            stopPlus()
                        }
                    }else{
                        finishView()
                    }
                }

                override fun onError(throwable: Throwable?): Boolean {
                    postLog("api3/patient/ecg/addLog 上传失败" + throwable?.message)
                    showNoUploadState(R.id.mFailedLl)
                    return super.onError(throwable)
                }
            })
        } catch (e: Exception) {
            postLog("api3/patient/ecg/addLog 上传失败2" + e.message)
            showNoUploadState(R.id.mFailedLl)
        }
    }

    /**
     * 数据采集完成
     */
    fun finishView() {
        // Moves the bar to 1 and shows the success layout 300 ms later through mHander, which
        // removeHander can cancel. It marks the session successful, deletes the local files now
        // that they are on the server, and stops the device.
        mProportionListener.onUpdate(1f,0)
        //完成页面
        mHander.postDelayed(Runnable {
            showSuccessStates(R.id.mECGLineCL)
        }, 300)
        mHeartSuccess = true
        if (FileUtils.deleteFile(mHeartSelectFile) && FileUtils.deleteFile(mHeartExceptionSelectFile)) {
            LogUtils.log("文件删除成功")
            postLog("文件删除成功")
        }
        stopPlus()
    }

    /**
     * 显示数据采集中布局
     */
    fun showDataLine(id: Int) {
        // Posts one UI runnable per entry in mListView. Each runnable sets that container's
        // visibility and reapplies the same collecting state: the cancel button reads "取消采集",
        // retry is hidden, and progress is shown.
        mListView.forEach {
            this@ECGDataCollectActivity.runOnUiThread {
                if (it == id) findViewById<View>(it).visibility = View.VISIBLE else findViewById<View>(
                    it
                ).visibility = View.GONE
                mFinishBt.visibility = View.VISIBLE
                mRetryBt.visibility = View.GONE
                mCollectText.visibility = View.VISIBLE
                mUpdatingLine.visibility = View.VISIBLE
                mFinishBt.text = "取消采集"
            }
        }
    }

    /**
     * 显示连接失败布局
     */
    private fun showNoConnectState(id: Int) {
        // Connection failure layout, with the reason text, a visible cancel button and
        // left-aligned troubleshooting advice.
        mListView.forEach {
            this@ECGDataCollectActivity.runOnUiThread {
                if (it == id) findViewById<View>(it).visibility = View.VISIBLE else findViewById<View>(
                    it
                ).visibility = View.GONE
                mReasonTv.text = "连接失败"
                mCancelBt.text = "取消"
                mCancelBt.visibility = View.VISIBLE
                mAdviceTv.gravity = Gravity.START
                mAdviceTv.visibility = View.VISIBLE
                mAdviceTv.text =
                    "·请排查是否有网络异常\n·请确保手机蓝牙及定位已打开\n" +
                            "·请确保您的设备处于远程程控模式\n·请将通信线圈置于脉冲发生器上3秒左右激活脉冲 \n  发生器"
            }
        }
    }

    /**
     * 显示采集失败布局
     */
    private fun showNoCollectState(id: Int) {
        // The same layout as the connection failure, but the reason reads collection failure.
        mListView.forEach {
            this@ECGDataCollectActivity.runOnUiThread {
                if (it == id) findViewById<View>(it).visibility = View.VISIBLE else findViewById<View>(
                    it
                ).visibility = View.GONE
                mReasonTv.text = "采集失败"
                mCancelBt.text = "取消"
                mCancelBt.visibility = View.VISIBLE
                mAdviceTv.gravity = Gravity.START
                mAdviceTv.visibility = View.VISIBLE
                mAdviceTv.text =
                    "·请排查是否有网络异常\n·请确保手机蓝牙及定位已打开\n" +
                            "·请确保您的设备处于远程程控模式\n·请将通信线圈置于脉冲发生器上3秒左右激活脉冲 \n  发生器"
            }
        }
    }

    /**
     * 显示数据未上传布局
     */
    fun showNoUploadState(id: Int) {
        // Upload failure hides the cancel button, leaving the upload retry as the way on. The
        // advice is centred.
        mListView.forEach {
            this@ECGDataCollectActivity.runOnUiThread {
                if (it == id) findViewById<View>(it).visibility = View.VISIBLE else findViewById<View>(
                    it
                ).visibility = View.GONE
                mReasonTv.text = "上传失败"
                mCancelBt.text = "稍后上传"
                mCancelBt.visibility = View.GONE
                mAdviceTv.gravity = Gravity.CENTER
                mAdviceTv.visibility = View.VISIBLE
                mAdviceTv.text = "建议排查网络异常后选择“重试”重新上传。"
            }
        }
    }

    /**
     * Replaces the animated icon with a still one, shows the finish button ("完成") and the retry
     * button, and hides the progress text and bar.
     */
    private fun showSuccessStates(id: Int) {
        mListView.forEach {
            this@ECGDataCollectActivity.runOnUiThread {
                load(context, mHeartGif)
                if (it == id) findViewById<View>(it).visibility = View.VISIBLE else findViewById<View>(
                    it
                ).visibility = View.GONE
                mFinishBt.visibility = View.VISIBLE
                mRetryBt.visibility = View.VISIBLE
                mCollectText.visibility = View.GONE
                mUpdatingLine.visibility = View.GONE
                mFinishBt.text = "完成"
            }
        }
    }

    /**
     * The visible container decides what back does. While collecting before success, only a
     * warning dialog appears. After success it opens the detail page. In the failure layout, saved
     * files are discarded first. No branch calls super, so back itself never finishes this
     * activity.
     */
    override fun onBackPressed() {
        if (findViewById<ConstraintLayout>(R.id.mECGLineCL).visibility == View.VISIBLE) {
            if (!mHeartSuccess) {
                AlertDialog.showDialog(
                    context as Activity,
                    "请等待数据采集及上传完成 "
                ).apply {
                    setOkLabel("好的")
                }
                return
            }
            stopPlus()
            startActivity(Intent(context, PlusDetailActivity::class.java))
        } else if (findViewById<LinearLayout>(R.id.mFailedLl).visibility == View.VISIBLE) {
            if (mHeartExceptionIsSave && mHeartFileIsSave) {
                if (FileUtils.deleteFile(mHeartSelectFile) && FileUtils.deleteFile(mHeartExceptionSelectFile)) {
                    LogUtils.log("文件删除成功")
                }
                stopPlus()
                startActivity(Intent(context, PlusDetailActivity::class.java))
            } else {
                stopPlus()
                startActivity(Intent(context, PlusDetailActivity::class.java))
            }
        }
    }

    /**
     * 关闭所有定时器及连接等操作
     */
    fun stopPlus() {
        // The device is torn down only when the service and its Bluetooth service exist: the
        // listener is removed, the pulser closed, Bluetooth disconnected and the service session
        // finished. The timer is stopped in every case.
        if ((CommandService.instance != null) && (CommandService.instance.bluetoothService != null)){
            val commandService = CommandService.instance
            commandService.removeProportionListener(mProportionListener)
            commandService.closePulser()
            commandService.bluetoothService.disconnect(2)
            commandService.finish()
        }
        //关闭定时器
        downTimeFinish()
    }

    /**
     * 移除所有延时任务
     */
    fun removeHander() {
        // Removes every pending callback on mHander, including the delayed success layout.
        try {
            mHander.removeCallbacksAndMessages(null)
        } catch (e: Exception) {

        }
    }

    /**
     * 页面关闭时 移除延时任务
     */
    override fun onDestroy() {
        // shutdown still lets tasks already queued on the executor run, but rejects new ones.
        super.onDestroy()
        removeHander()
        mHearTExeutor.shutdown()
    }

    companion object {
        /**
         * Every event is stored at warning level under the tag "ECGDataCollect". Being in the
         * companion object, it can be called from any callback or thread.
         */
        fun postLog(event: String) {
            LogStorePrinter.getInstance()
                .putEvent(event, LogConst.warning, "ECGDataCollect")
        }
    }
}

/**
 * 采集完成后以静态图显示心电图标
 */
fun load(context: Context, view: ImageView) {
    // Loads the same drawable as a still bitmap instead of a GIF, so the icon stops animating once
    // collection has finished.
    Glide.with(context).asBitmap().load(R.drawable.ic_heart_data_going).into(view)
}
