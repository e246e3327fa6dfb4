/*
 * Runs the parameter-restore step after a pulse-generator update. It waits out a short settling
 * period, connects the controller, runs restore instructions on the pulse generator, then reads
 * telemetry and reports the result to the server. Connection and instruction steps run in order on
 * a single-thread executor, with each step calling or submitting the next. UI changes are posted
 * back through runOnUiThread. The progress bar moves from 0 to 0.2 while waiting, from 0.2 to 0.6
 * while instructions run, and from 0.6 to 1.0 through the telemetry chain. Each outcome ends on
 * exactly one of three panels.
 */
package com.torvitor.gardaza.component.ipgUpdate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.netease.nim.uikit.common.util.sys.NetworkUtil
import com.torvitor.brasavel.commond.device.base.BasePulser
import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.brasavel.bluetooth.ProtocolException
import com.torvitor.brasavel.bluetooth.ProtocolFactory
import com.torvitor.brasavel.business.InstructionBox
import com.torvitor.brasavel.business.ItemInsBody
import com.torvitor.brasavel.business.UpdateInfoBean
import com.torvitor.brasavel.listener.ECGProportionListener
import com.torvitor.brasavel.utils.BluetoothUtils
import com.torvitor.brasavel.view.bean.IPulserParser
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.device.business.TeleResultZipBean
import com.torvitor.gardaza.component.device.business.TelemetryDataBean
import com.torvitor.gardaza.component.person.remotectrl.business.PackagingInstructionsBean
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.component.remoteProgram.business.ParamRecoverData
import com.torvitor.gardaza.component.remoteUpdate.ItemInsBody as RemoteUpdateItemInsBody
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.PinsDevApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.common.HttpResponse
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.ResetParamPopupWindow
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import `in`.xiandan.countdowntimer.CountDownTimerSupport
import `in`.xiandan.countdowntimer.OnCountDownTimerListener

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.activity_restore_parameters.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Its fields are read and written from the executor thread, the Rx io thread and the UI thread.
 */
class RestoreParametersActivity : BaseActivity() {
    /**
     * Set in the third telemetry stage and read in the following map stage, so saveTeleproInfo
     * gets the bean that was just uploaded.
     */
    lateinit var mTelemetryDataBean: TelemetryDataBean
    lateinit var detail: PatientDetail
    /**
     * Assigned only when the ParamRecovery request returns a non-empty instruction list; mContinue
     * checks isInitialized to choose between the reset/recover path and the fallback
     * continueRestore path.
     */
    lateinit var paramRecoverData: ParamRecoverData
    /**
     * Holds the full handshake result; mContinue serializes its resultZip into mDevInfo.
     */
    lateinit var mShakeHandResult: CommandResult
    /**
     * Ranges from 0 to 0.2 in steps of 0.02, one step per second of the settling countdown.
     */
    var countDownTimerIndex = 0f //第一个进度条进度
    /**
     * Always lies between 0.2 and 0.6, because the proportion listener maps instruction progress
     * into that band.
     */
    var recoveryIndex = 0f //恢复参数指令执行进度
    /**
     * Assigned only when startRestore takes the countdown branch, which is why onDestroy checks
     * isInitialized before stopping it.
     */
    lateinit var mTimer: CountDownTimerSupport //等待通信通畅使用的计时器
    /**
     * Overwritten twice: first with the handshake result, then with the telemetry result JSON
     * after its surrounding array brackets are stripped.
     */
    var mDevInfo: String? = null
    /**
     * Comes from the "record_id" extra and defaults to 0. It is sent as "id" in every restore
     * status report.
     */
    var recordId: Int? = null
    lateinit var updateInfoBean: UpdateInfoBean
    /**
     * Epoch millis from the "update_time" extra. When the extra is missing it is 0, so the
     * settling wait counts as already over and the connection starts at once.
     */
    var updateSuccessTime = 0L
    /**
     * With a single thread, steps run strictly one at a time. A task submitted from inside another
     * task starts only after the current one returns. The sleeps in later steps hold back
     * everything queued behind them.
     */
    private val mUpdateExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * The three mutually exclusive panels. Each show method makes the panel whose id matches its
     * argument visible and hides the other two.
     */
    private val mStateIdList = listOf<Int>(
        R.id.mUpdatingLl,
        R.id.mFailedLl,
        R.id.mSucceedLl
    )
    var totalIndex = 0
    var currentIndex = 0
    /**
     * Read with !! when the activity is constructed, so construction throws NullPointerException
     * if no service instance exists yet. connectPPm reassigns it once the service is ready.
     */
    var commandService: CommandService = CommandService.instance!!
    /**
     * Raw parameter result passed in as "param_result". An empty value skips the ParamRecovery
     * request entirely.
     */
    var telepro_data: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_restore_parameters
    }

    override fun build() {
        // Shows the updating panel first, so a back press during setup brings up the wait dialog
        // instead of leaving the page.
        showRestoring()
        recordId = intent.getIntExtra("record_id", 0)
        telepro_data = intent.getStringExtra("param_result").orEmpty()
        updateSuccessTime = intent.getLongExtra("update_time", 0)
        // Registered before any instruction runs, so instruction progress reaches the bar.
        // onDestroy removes it.
        CommandService.instance.registerProportionListener(mUpdateProportion)
        // Parsed from the "ipg_update_info" extra. It supplies notice_id for every status report
        // and recovery_ins_body for the fallback path, so it must be set before any report or
        // restore step runs.
        updateInfoBean = JsonTools.fromJson(
            intent.getStringExtra("ipg_update_info"),
            UpdateInfoBean::class.java
        )
        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setTitle("恢复参数")
        detail = UserUtils.getUserDetail()
        setTitleBack { view ->
            onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        mUpdatingLine.showCircle(true)
        mUpdatingLine.reset()
        // Retry checks Bluetooth first. If Bluetooth is off, it only shows the Bluetooth message
        // on the failed panel. Otherwise it resets the bar and reruns startRestore, which reuses
        // paramRecoverData if it was fetched earlier. Because the wait is measured from
        // updateSuccessTime, a retry usually connects immediately.
        mFinalRetryBt.setOnClickListener { view ->
            if (!BluetoothUtils.isBluetoothEnabled(mFailedLl.context as Activity)) {
                showNoBlueState(R.id.mFailedLl)
            } else {
                showRestoring()
                mUpdatingLine.reset()
                mUpdatingLine.showCircle(true)
                startRestore()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // Cancel reports restore_param 4. toIPGDetail leaves the page only after that report
        // succeeds.
        mCancelBt.setOnClickListener { view ->
            toIPGDetail(4)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // Asks for confirmation, then opens the dialer with ACTION_DIAL, which fills in the number
        // without placing a call. A missing dialer shows a toast instead of crashing.
        mAlertTv2.setOnClickListener { view ->
            AlertDialog.showDialog(context as Activity?, "是否拨打电话联系客服？", {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"))
                try {
                    if (context != null)
                        context!!.startActivity(intent)
                } catch (e: Exception) {
                    UiUtils.showToast(context, "无法拨打电话")
                }
                true
            }, true)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // Calls toIPGDetail with its default of 0, so it navigates without sending a status
        // report.
        mBackDetailBt.setOnClickListener { view ->
            toIPGDetail()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        //检查是否下发恢复参数指令
        if (telepro_data.isNotEmpty()) {
            // If building or sending the request throws synchronously, the restore starts
            // directly. paramRecoverData then stays unset, so the continueRestore path is used.
            try {
                getParamRecoverData(telepro_data)
            } catch (e: Exception) {
                startRestore()
            }
        } else startRestore()
        findViewById<View>(R.id.mRemindCl).findViewById<TextView>(R.id.mRemindTv).text = "特别提示：请始终保持通信线圈对准脉冲发生器，直到恢复参数成功！"
    }

    //获取恢复参数赛指令
    private fun getParamRecoverData(teleproData: String) {
        // ProtocolType is fixed at 2, and ArgsString carries the raw telemetry data from the
        // intent.
        val map = ParamMap()
            .addParam("ArgsString", teleproData)
            .addParam("ExtendArgs", "")
            .addParam("ProtocolType", 2)
        // The production environment calls the ParamRecovery endpoint and every other environment
        // calls the test endpoint. The telemetry requests later in this file follow the same
        // split.
        val observable =
            if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
                apiService.ParamRecovery(map)
            } else {
                apiService.ParamRecoveryTest(map)
            }
        postLog("请求ParamRecovery获取恢复参赛指令入参：$map")
        Ant.flyForWholeResponse<ParamRecoverData>(
            observable,
            object : Callback<ParamRecoverData>() {
                override fun onSuccess(data: ParamRecoverData?) {
                    postLog(
                        "请求ParamRecovery获取恢复参赛指令回参：$data"
                    )
                    // An empty instruction_body returns without storing data. startRestore still
                    // runs from onComplete, so the flow falls back to continueRestore.
                    if (data?.instruction_body
                            .isNullOrEmpty()
                    ) {
                        showToast("恢复参数指令为空")
                        postLog("请求ParamRecovery获取恢复参赛指令回参：恢复参数指令为空")
                        return
                    }
                    // This parse only checks that the list is non-empty. paramRecoverData keeps
                    // the raw JSON, and RestoreParamData parses it again into the business
                    // ItemInsBody type.
                    val mutableList = JsonTools.fromJson(
                        data?.instruction_body,
                        object : TypeToken<List<RemoteUpdateItemInsBody>>() {
                        }
                    )
                    if (mutableList?.isEmpty()!!) {
                        showToast("恢复参数指令列表为空")
                        postLog("请求ParamRecovery获取恢复参赛指令回参：恢复参数指令列表为空")
                        return
                    }
                    data?.let {
                        paramRecoverData = it
                    }

                }

                // The restore starts here, after the request finishes, rather than in onSuccess.
                // That way it proceeds whether or not usable data came back.
                override fun onComplete() {
                    super.onComplete()
                    startRestore()
                }
            }
        )
    }

    //执行连接流程
    private fun startRestore() {
        // A request that completes after onDestroy finds the executor shut down.
        if (mUpdateExecutor.isShutdown) return
        // Example: if the update finished 3 000 ms ago, timeInterval is 3 000 and the countdown
        // branch runs for 7 000 ms.
        val timeInterval = System.currentTimeMillis() - updateSuccessTime
        // After more than 10 s the bar jumps straight to 0.2 and the controller connection is
        // queued. Connecting happens on the executor because connectPPm blocks while polling.
        if (timeInterval > 10 * 1000) {
            mUpdatingLine.proportion = (0.2).toFloat()
            mUpdateExecutor.submit { connectPPm() }
        } else {
            // Continuing the example: 10 000 − 3 000 gives a 7 000 ms countdown with 1 000 ms
            // ticks.
            var countDimerTime = 10 * 1000 - timeInterval
            // An interval of 9 500 would leave only 500 ms, so the countdown is raised to one full
            // 1 000 ms tick.
            if (timeInterval > 9 * 1000) countDimerTime = 1000
            mTimer = CountDownTimerSupport(countDimerTime, 1000)
            mTimer.setOnCountDownTimerListener(object : OnCountDownTimerListener {
                override fun onTick(millisUntilFinished: Long) {

                    /*
                 * 设置进度条
                 */
                    if (millisUntilFinished != (10 * 1000).toLong()) {
                        // Integer division truncates the remaining time. With 7 000 ms left the
                        // bar is (10 − 7) × 0.02 = 0.06; with 6 999 ms it is 0.08; with 1 000 ms
                        // it is 0.18.
                        countDownTimerIndex = (10 - millisUntilFinished / 1000) * 0.02f

                        mUpdatingLine.proportion = countDownTimerIndex
                    }
                }

                override fun onFinish() {
                    /*
                * 通信等待时间结束后开始连接设备
                 */
                    mUpdatingLine.proportion = (0.2).toFloat()
                    mUpdateExecutor.submit { connectPPm() }
                }

                override fun onCancel() {}
            })
            mTimer.start()
        }
    }

    //第一步连接控制器
    private fun connectPPm() {
        // Starts the service only when there is no Bluetooth service yet. The loop below waits for
        // it to come up.
        if (commandService?.bluetoothService == null) {
            ComponentUtils.startService(context, CommandService::class.java)
        }
        // Polls every 200 ms until both the service instance and its bluetoothService exist. The
        // executor thread stays in this loop until then.
        while (CommandService.instance == null || CommandService.instance
                .bluetoothService == null
        ) {
            ThreadUtils.sleep(200)
        }
        commandService = CommandService.instance
        commandService.begin()

        // Any state other than CONNECT_SUCCESS counts as a controller failure. That shows the
        // failed panel, closes the link through stopPlus, and reports restore_param 4 with the
        // reason.
        if (commandService.connectPPM() === BluetoothState.CONNECT_SUCCESS) {

            mContinue()
        } else {
            showFailControllerConnect(R.id.mFailedLl)
            upLoadFailLog("控制器连接失败")
            postLog("控制器连接失败")
        }
    }

    //第二步连接脉冲发生器
    private fun mContinue() {
        try {
            // The first handshake must succeed before ackHeaderCompete is read. That read supplies
            // the full handshake result checked next.
            if (commandService.handshakeFirst().doneError()) { //首次握手
                showCommunicationFail(R.id.mFailedLl)
                upLoadFailLog("首次握手失败")
                return
            }
            mShakeHandResult = commandService.ackHeaderCompete
            if (mShakeHandResult.doneError()) {
                showCommunicationFail(R.id.mFailedLl)
                postLog("完整握手失败：${mShakeHandResult.getProtocolEvent()}")
                return
            }
            mDevInfo = JsonTools.toString(mShakeHandResult.resultZip)
            postLog("握手成功，开始执行恢复参数指令")
            //先执行复位
            if (this::paramRecoverData.isInitialized) {
                if (!paramRecoverData.reset_ins_body.isNullOrEmpty()) {
                    resetParam(commandService)
                } else {
                    connectIpG(commandService)
                }
            } else {
                continueRestore()
            }
        } catch (e: Exception) {
            showCommunicationFail(R.id.mFailedLl)
        }
    }

    //连接脉冲发生器，用于恢复参数
    private fun connectIpG(commandService: CommandService) {
        try {
            // Shakes hands again before restoring, because resetParam reaches this point after a
            // reset and its fixed wait.
            if (commandService.handshakeFirst().doneError()) { //首次握手
                ResetParamPopupWindow.postLog("")
                showNoIPGConnectState(R.id.mFailedLl)
                return
            }
            // A pulse generator that is not connectable skips link building and goes straight to
            // RestoreParamData.
            if (commandService.isPulserConnectable()) {
                commandService.autoBuildConnect()
                if (!commandService.isPulserConnected()) {
                    showNoIPGConnectState(R.id.mFailedLl)
                    return
                }
            }
            // RestoreParamData submits a new executor task. Since connectIpG itself runs on the
            // executor, the restore starts only after the current task returns.
            RestoreParamData(commandService)
        } catch (e: Exception) {
            showNoIPGConnectState(R.id.mFailedLl)
        }
    }
    //执行恢复参数指令

    private fun RestoreParamData(commandService: CommandService) {
        mUpdateExecutor.submit {
            try {
                postLog("开始恢复参数")
                val commandResult = CommandResult()
                // An empty instruction list makes insBodies[0] throw. The outer catch turns that
                // into the generic failure panel.
                val insBodies = JsonTools.fromJsonToList(paramRecoverData.instruction_body,
                    ItemInsBody::class.java)
                LogUtils.log(insBodies[0])
                // While this runs, the registered proportion listener moves the bar through
                // 0.2–0.6.
                commandService.run(insBodies, commandResult, true, false)
                // On failure it shows the panel and closes the controller, reports restore_param
                // 4, then sleeps 3 s. That sleep holds the executor, so a retry's connect step
                // waits behind it.
                if (commandResult.doneError()) {

                    showOtherFail(R.id.mFailedLl)
                    postLog("执行恢复参数指令失败")
                    stopPlus()
                    upLoadFailLog("执行恢复参数指令失败")
                    ThreadUtils.sleep(3000)
                } else {
                    postLog("恢复参数成功")
                    // Reports restore_param 3 before telemetry starts. The telemetry outcome is
                    // reported separately by saveTeleproInfo.
                    restoreParamSuccess()
                    try {
                        // Runs on this executor thread, but it only builds and subscribes the Rx
                        // chain; the Bluetooth and network work moves to the io scheduler.
                        startDetection()
                    } catch (e: Exception) {
                        showOtherFail(R.id.mFailedLl)
                    }
                }
            } catch (e: Exception) {
                showOtherFail(R.id.mFailedLl)
            }
        }
    }

    //复位断电执行的指令
    private fun resetParam(commandService: CommandService) {
        mUpdateExecutor.submit {
            try {
                postLog("开始复位指令")
                val commandResult = CommandResult()
                val insBodies = JsonTools.fromJsonToList(paramRecoverData.reset_ins_body,
                    ItemInsBody::class.java)
                // Controller types 0 and 1 run the reset in a coroutine on Dispatchers.Default.
                // The executor thread waits a fixed 20 s and then calls connectIpG whatever the
                // reset result. A reset failure shows the failed panel from the coroutine but does
                // not stop that call.
                if (commandService?.bluetoothService?.getUserControllerType() == 1 || commandService?.bluetoothService?.getUserControllerType() == 0) {
                    GlobalScope.launch(Dispatchers.Default) {
                        commandService.run(insBodies, commandResult, false, false)
                        if (commandResult.doneError()) {
                            showOtherFail(R.id.mFailedLl)
                            upLoadFailLog("执行复位指令失败")
                            postLog("复位指令失败${commandResult.getProtocolException()}")
                        }
                    }
                    // SystemClock.sleep ignores interrupts, so shutdownNow in onDestroy does not
                    // cut this wait short.
                    SystemClock.sleep((20 * 1000).toLong())
                    postLog("200协议等待15秒")
                    connectIpG(commandService)
                } else {
                    // Other controller types run the reset synchronously and then wait a fixed 15
                    // s. connectIpG runs only if the reset reported no error.
                    commandService.run(insBodies, commandResult, false)
                    SystemClock.sleep((15 * 1000).toLong())
                    if (commandResult.doneError()) {
                        showOtherFail(R.id.mFailedLl)
                        upLoadFailLog("执行复位指令失败")
                        postLog("复位指令失败${commandResult.getProtocolException()}")
                    } else {
                        postLog("复位指令成功")
                        connectIpG(commandService)
                    }

                }

            } catch (e: Exception) {
                showOtherFail(R.id.mFailedLl)

            }
        }
    }

    /*
执行升级信息中的恢复参数指令，成功后进行遥测
 */
    private fun continueRestore() {
        mUpdateExecutor.submit {
            try {
                val commandResult = CommandResult()
                try {
                    // Runs the recovery instructions from the update info. The proportion listener
                    // drives the bar here as well.
                    commandService.run(updateInfoBean.recovery_ins_body, commandResult, true)
                    if (commandResult.doneError()) {
                        showOtherFail(R.id.mFailedLl)
                        upLoadFailLog("执行恢复参数指令失败")
                        postLog("执行恢复参数指令失败")
                        // After a failure it closes the controller and then blocks the executor
                        // for 3 s, the same as in RestoreParamData.
                        stopPlus()
                        ThreadUtils.sleep(3000)
                        return@submit
                    }
                    try {
                        // Telemetry starts only after a successful recovery run. An exception
                        // while building the chain shows the generic failure panel.
                        startDetection()
                    } catch (e: Exception) {
                        showOtherFail(R.id.mFailedLl)
                    }
                } catch (e: Exception) {
                    showOtherFail(R.id.mFailedLl)
                }
            } catch (e: Exception) {
                showNoIPGConnectState(R.id.mFailedLl)
            }
        }
    }

    /*
    恢复参数成功后执行遥测
     */
    private fun startDetection() {
        // Called from the executor thread, so the bar update is posted to the UI thread.
        runOnUiThread { mUpdatingLine.proportion = (0.6).toFloat() }
        // Without a network it shows the network failure and stops before any Bluetooth telemetry.
        if (!NetworkUtil.isNetAvailable(this@RestoreParametersActivity)) {
            showNoNetFail(R.id.mFailedLl)
            return
        }
        postLog("执行恢复参数指令成功，开始遥测")
        LogUtils.log("=========================开始遥测")
        // The chain has four stages: handshake plus instruction request, instruction run plus
        // report parsing, upload, and saving the summary. A throw in any stage skips straight to
        // onErrorReturn.
        val observable = Observable
            .just(commandService)
            .observeOn(Schedulers.io())

            .flatMap<PackagingInstructionsBean> { commandService ->
                commandService.begin()
                runOnUiThread { mUpdatingLine.proportion = (0.65).toFloat() }
                //执行握手指令
                val handShake = commandService.handshakeFirst()
                postLog("握手指令：${JsonTools.toJson(commandService.getHandShankData())}")
                if (!handShake.doneError()) {
                    // A null pulser means the handshake model was not recognized, so the chain
                    // throws MSG_UNKNOWN_MODEL further down.
                    val pulser = commandService.loadCurrentPulser<BasePulser>()
                    if (pulser != null) {
                        runOnUiThread { mUpdatingLine.proportion = (0.7).toFloat() }
                        postLog("握手返回数据：${JsonTools.toJson(handShake.getResultZip())}")
                        // Uses the same link-building check as connectIpG. Failing to connect
                        // throws MSG_CONNECT_PULSER_FAIL.
                        if (commandService.isPulserConnectable()) {
                            commandService.autoBuildConnect()
                            if (!commandService.isPulserConnected()) {
                                showNoIPGConnectState(R.id.mFailedLl)
                                handShake.setProtocolException(
                                    ProtocolException(
                                        ProtocolEvent.MSG_CONNECT_PULSER_FAIL
                                    )
                                )
                                throw handShake.getProtocolException()
                            }
                        }

                        runOnUiThread { mUpdatingLine.proportion = (0.75).toFloat() }

                        val service = RetrofitTools.createApi(
                            ApiService::class.java
                        )

                        // Builds the telemetry request. It sends the model and SN 0, and uses the
                        // controller type as ProtocolType. ExtendArgs wraps the handshake result
                        // as a JSON object under the key Handshake.
                        val map = newParam()
                            .addParam("Model", commandService.getModel())
                            .addParam("SN", 0)
                            .addParam("CmdType", "Telemetry")
                            .addParam(
                                "ProtocolType",
                                commandService.getConnection().userControllerType
                            )
                            .addParam("ArgsString", "")
                            .addParam(
                                "ExtendArgs",
                                "{\"Handshake\":" + JsonTools.toJson(handShake.getResultZip()) + "}"
                            )
                        postLog("获取指令入参：$map")
                        return@flatMap if (RemoteSettingUtils.getEnvironment() === Environment.ProductionEnvironment) {
                            service.packagingInstructions(
                                header(),
                                map
                            )
                        } else {
                            service.packagingInstructionsTest(
                                header(),
                                map
                            )
                        }
                    }

                    // Reached only when the pulser is null, because the non-null branch always
                    // returns.
                    showOtherFail(R.id.mFailedLl)
                    handShake.setProtocolException(ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL))
                    postLog("刺激器型号匹配异常：${handShake.getProtocolException()}")
                    throw handShake.getProtocolException()
                }
                // Reached only when the handshake reported an error.
                showOtherFail(R.id.mFailedLl)
                postLog("握手异常：${handShake.getProtocolException()}")
                throw handShake.getProtocolException()
            }
            .flatMap<TeleResultZipBean> { instructionsBean ->
                runOnUiThread { mUpdatingLine.proportion = (0.8).toFloat() }
                postLog("获取指令回参：$instructionsBean")
                // Any result_code other than 200 is treated as a network error.
                if (200 != instructionsBean.result_code) {
                    showNoNetFail(R.id.mFailedLl)
                    throw ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                } else {
                    val instructions = JsonTools.fromJson(
                        instructionsBean.instruction_body,
                        object :
                            TypeToken<List<InstructionBox>>() {}
                    ) as MutableList<InstructionBox>
                    val zipCmdResult =
                        commandService.run(instructions)

                    if (!zipCmdResult.doneError()) {
                        val resultZip = zipCmdResult.getResultZip()
                        val apiService = RetrofitTools.createApi(
                            ApiService::class.java
                        )

                        // Example: if s is "[{…}]", the substring drops the first and last
                        // characters, so mDevInfo becomes "{…}".
                        val s = JsonTools.toJson(arrayOf(resultZip))
                        mDevInfo = s.substring(1, s.length - 1)
                        val map = ParamMap()
                            .addParam("rawdata", s)
                        postLog("获取解析结果入参：$map")
                        // zipWith pairs the single CommandResult with the report response, and it
                        // emits only after both are available.
                        return@flatMap (if (RemoteSettingUtils.getEnvironment() === Environment.ProductionEnvironment) Observable.just<CommandResult>(
                            zipCmdResult
                        ).zipWith(
                            apiService.getTeleReport(
                                header(),
                                map
                            ),
                            { zip, report ->
                                if (200 == report.result_code) {
                                    postLog("获取解析结果回参：$report")
                                    return@zipWith TeleResultZipBean(
                                        zip.getResultZip(),
                                        report.result_body.substring(
                                            1,
                                            report.result_body.length - 1
                                        )
                                    )
                                }
                                // In production, 0.85 is set only on the failure path. The test
                                // branch sets 0.9 on success instead.
                                runOnUiThread { mUpdatingLine.proportion = (0.85).toFloat() }
                                showNoNetFail(R.id.mFailedLl)

                                postLog("获取解析结果异常：${ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)}")
                                throw ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                            }) else Observable.just<CommandResult>(zipCmdResult)
                            .zipWith(apiService.getTeleReportTest(header(), map),
                                { zip, report ->
                                    if (200 != report.result_code) {
                                        showNoNetFail(R.id.mFailedLl)
                                        postLog("获取解析结果异常：${ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)}")
                                        throw ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                                    }
                                    postLog("获取解析结果回参：$report")
                                    val resultBody = report.result_body.substring(
                                        1,
                                        report.result_body.length - 1
                                    )
                                    runOnUiThread { mUpdatingLine.proportion = (0.9).toFloat() }
                                    return@zipWith TeleResultZipBean(
                                        zip.getResultZip(),
                                        resultBody
                                    )
                                }))
                    }
                    // Reached only when the instruction run reported an error.
                    showOtherFail(R.id.mFailedLl)
                    postLog("执行指令异常：${zipCmdResult.getProtocolException()}")
                    throw zipCmdResult.getProtocolException()
                }

            }
            .flatMap<HttpResponse<Any>> { teleResultZip ->
                var teleRet: IPulserParser
                // Any parse failure is rethrown as a network error, so it ends on the
                // network-failure panel.
                teleRet = try {
                    ProtocolFactory.parseParam(
                        commandService.getModel(), teleResultZip.jsonParser
                    )
                } catch (e: Exception) {
                    showNoNetFail(R.id.mFailedLl)
                    postLog("解析遥测数据异常1：${e.message}")
                    LogUtils.e("解析遥测数据出错", e)
                    throw ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                }
                val telemetryDataBean =
                    TelemetryDataBean()
                // serial.origin must be a Number and serial.parser a String. A failed cast throws
                // ClassCastException, which onErrorReturn handles as a non-protocol error and
                // shows the network text.
                telemetryDataBean.tele_stimid = (teleRet.serial.origin as Number).toInt()
                telemetryDataBean.serial = teleRet.serial.parser as String
                telemetryDataBean.tele_model = commandService.getModel()
                telemetryDataBean.tele_result = JsonTools.toJson(teleResultZip.param)
                telemetryDataBean.tele_parser = teleResultZip.jsonParser
                telemetryDataBean.tele_source = "3"
                telemetryDataBean.tele_device = SystemTools.getDeviceId()
                telemetryDataBean.tele_patientname = UserUtils.getUserDetail().patient_name ?: ""
                telemetryDataBean.tele_note = "起搏器自诊（Android）- IPG无线升级-恢复参数自检"
                telemetryDataBean.tele_createdate = Date()
                telemetryDataBean.user_id = userId
                // Stored here so the map stage can pass the same bean to saveTeleproInfo.
                mTelemetryDataBean = telemetryDataBean
                postLog("上传解析结果入参：$telemetryDataBean")
                runOnUiThread { mUpdatingLine.proportion = (0.95).toFloat() }
                RetrofitTools.createApi(
                    PinsDevApiService::class.java
                ).addTelemetryData(header(), telemetryDataBean)
            }
            .map<Any> { response ->
                if (response.error()) {
                    showNoNetFail(R.id.mFailedLl)
                    postLog("上传解析结果异常：${ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)}")
                    throw ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                }
                LogUtils.log("IPGUpdate-----获取刺激器信息成功")
                saveTeleproInfo(mTelemetryDataBean)
                runOnUiThread { mUpdatingLine.proportion = (1.0).toFloat() }
                response
            }
            .onErrorReturn(object : Function<Throwable, Throwable> {
                override fun apply(t: Throwable): Throwable {
                    val protocolException: ProtocolException
                    if (t is ProtocolException) {
                        showOtherFail(R.id.mFailedLl)
                        protocolException = t
                    } else {
                        showNoNetFail(R.id.mFailedLl)
                        LogUtils.e(
                            "解析遥测数据出错",
                            t
                        )
                        protocolException =
                            ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                    }
                    if (protocolException.getProtocolEvent() === ProtocolEvent.MSG_NETWORK_ERROR) {
                        showNoNetFail(R.id.mFailedLl)
                        postLog("解析遥测数据异常2：$protocolException")
                        return protocolException
                    } else {
                        showOtherFail(R.id.mFailedLl)
                        postLog("解析遥测数据异3：$protocolException")
                        return protocolException
                    }
                }
            })
        observable.subscribe()
    }

    /*
    更新远端的恢复参数结果
     */
    private fun saveTeleproInfo(data: TelemetryDataBean) {
        // The note is fixed and user_id is 0. createuserid and patient_id both come from
        // UserUtils.getUserId(), and sn is the parsed serial.
        val map = ParamMap().addParam("tele_model", data.tele_model)
            .addParam("tele_result", data.tele_result)
            .addParam("tele_source", data.tele_source)
            .addParam("tele_device", data.tele_device)
            .addParam("tele_note", "IPG无线升级-后-脉冲发生器自诊成功")
            .addParam("user_id", 0)
            .addParam("tele_createdate", data.tele_createdate)
            .addParam("createuserid", UserUtils.getUserId())
            .addParam("patient_id", UserUtils.getUserId())
            .addParam("sn", data.serial)
            .addParam("record_id", recordId)
        Ant.fly(
            context as Activity?,
            pinsDevApiService.saveTeleproInfo(map),
            object : Callback<Any>() {
                // This is the only place the full-success panel is shown.
                override fun onSuccess(data: Any?) {
                    showSuccess(R.id.mSucceedLl)
                }

                // All three error callbacks show the succeeded panel with a partial-restore
                // notice. They hide the success image and relabel the button, so backing out from
                // there sends no status report.
                override fun onAppError(response: com.torvitor.network.HttpResponse<Any>): Boolean {
                    showRestoreFail(R.id.mSucceedLl)
                    return true
                }

                override fun onError(throwable: Throwable): Boolean {
                    showRestoreFail(R.id.mSucceedLl)
                    return true
                }

                override fun onNetError(): Boolean {
                    showRestoreFail(R.id.mSucceedLl)
                    return true
                }
            }
        )
    }

    /*
 告诉服务端恢复参数完成
  */
    private fun restoreParamSuccess() {
        // Reports restore_param 3 with is_restore 0. The response is not used.
        val updateEntry = ParamMap()
            .addParam("id", recordId)
            .addParam("notice_id", updateInfoBean.notice_id)
            .addParam("restore_param", 3)
            .addParam("is_restore", 0)
        Ant.fly(
            context as Activity?,
            pinsDevApiService.restoreParam(updateEntry),
            object : Callback<Any>() {
                override fun onSuccess(data: Any?) {

                }
            }
        )
    }

    /*
升级失败后通知服务端
 */
    fun upLoadFailLog(reason: String) {
        // Reports restore_param 4. The reason is wrapped in FailReason and serialized to JSON.
        val failReason = FailReason(reason)
        val map = ParamMap()
        map.addParam("id", recordId)
        map.addParam("updateuserid", userId)
        map.addParam("restore_param", 4)
        map.addParam("notice_id", updateInfoBean.notice_id)
        map.addParam("fail_reason", JsonTools.toString(failReason))
        Ant.fly(
            context as Activity?,
            pinsDevApiService.upradeFail(map),
            object : Callback<Any>() {
                override fun onNetError(): Boolean {
                    return true
                }

                override fun onSuccess(data: Any?) {}
            }
        )
    }

    override fun onBackPressed() {
        // The visible panel decides what Back does. While updating, it only shows a wait dialog.
        // On the failed panel it reports 4. On the succeeded panel it leaves without a report.
        if (mUpdatingLl.visibility == View.VISIBLE) {
            AlertDialog.showDialog(context as Activity?, "请等待参数恢复完成")
                .setOkLabel("好的")
        } else if (mFailedLl.visibility == View.VISIBLE) {
            //更新失败页面，上传失败结果
            toIPGDetail(4)
        } else if (mSucceedLl.visibility == View.VISIBLE) {
            //恢复参数成功，无论更新和参数恢复都成功
            toIPGDetail()
        } else {
            // When no panel is visible, Back also reports restore_param 4.
            toIPGDetail(4)
        }
    }

    /*
上传页面结果并跳转界面
 */
    private fun toIPGDetail(reset: Int = 0) {
        // When reset is positive, it sends reset as restore_param and navigates only in onSuccess.
        // If that request fails, the user stays on this page.
        if (reset > 0) {
            val updateEntry = ParamMap()
                .addParam("id", recordId)
                .addParam("notice_id", updateInfoBean.notice_id)
                .addParam("restore_param", reset)
            Ant.fly(
                context as Activity?,
                pinsDevApiService.restoreParam(updateEntry),
                object : Callback<Any>() {
                    override fun onSuccess(data: Any?) {
                        startActivity(Intent(context, PlusDetailActivity::class.java))
                        finish()
                    }
                }
            )
        } else {
            startActivity(Intent(context, PlusDetailActivity::class.java))
            finish()
        }
    }

    private fun stopPlus() {
        // Closes the controller and finishes the service only when a Bluetooth service exists. The
        // failure panels and onDestroy both call it, so it can run several times.
        if (commandService != null) {
            if (commandService.bluetoothService != null) {
                commandService.closePPM()
                commandService.finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::mTimer.isInitialized) {
            mTimer.stop()
        }
        // shutdownNow interrupts the running step and drops queued ones. startRestore checks
        // isShutdown, so nothing is restarted after this point.
        mUpdateExecutor.shutdownNow()
        stopPlus()
        // Removes the listener registered in build, so instruction progress no longer reaches this
        // page.
        CommandService.instance.removeProportionListener(mUpdateProportion)
    }

    //更新中
    private fun showRestoring() {
        UiUtils.show(mUpdatingLl)
        UiUtils.hide(mFailedLl)
        UiUtils.hide(mSucceedLl)
    }

    //其他异常
    fun showOtherFail(viewId: Int) {
        // Posts one runnable per panel id. Each runnable sets its own panel's visibility, rewrites
        // the same reason and advice text, and calls stopPlus, so those run three times. It is
        // safe to call from any thread because all view work is posted.
        for (id in mStateIdList) {
            runOnUiThread {
                stopPlus()
                findViewById<View>(id).visibility =
                    if (id == viewId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "恢复参数失败"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text =
                    "请确保通信线圈始终对准脉冲发生器或联系示例医疗工作人员"
            }
        }
    }

    //网络断开
    fun showNoNetFail(viewId: Int) {
        for (id in mStateIdList) {
            runOnUiThread {
                stopPlus()
                findViewById<View>(id).visibility =
                    if (id == viewId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "网络连接失败"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text = "网络连接失败，请检查网络连接后重试"
            }
        }
    }

    //恢复参数失败
    private fun showRestoreFail(viewId: Int) {
        // Does not close the controller. It reuses the succeeded panel to show that the update
        // finished but the parameters were only partly restored.
        for (id in mStateIdList) {
            runOnUiThread {
                findViewById<View>(id).visibility =
                    if (id == viewId) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.mSucceedTv).text =
                    "升级已完成，有部分参数未能完全恢复，请联系技术支持进行确认。"

                findViewById<ImageView>(R.id.mSucceedImg).visibility = View.INVISIBLE
                findViewById<Button>(R.id.mBackDetailBt).text = "知道了"
            }
        }
    }

    //恢复参数成功
    private fun showSuccess(viewId: Int) {
        for (id in mStateIdList) {
            runOnUiThread {
                findViewById<View>(id).visibility =
                    if (id == viewId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mSucceedTv).text = "恢复参数成功"

                findViewById<ImageView>(R.id.mSucceedImg).visibility = View.VISIBLE
                findViewById<Button>(R.id.mBackDetailBt).text = "返回产品详情"
            }
        }
    }

    //通信干扰导致更新失败
    private fun showState(viewId: Int) {
        for (id in mStateIdList) {
            runOnUiThread {
                findViewById<View>(id).visibility =
                    if (id == viewId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "更新失败，可能通信存在干扰"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text =
                    "建议排除干扰后选择重试继续更新或者选择取消结束本次更新"
            }
        }
    }

    //蓝牙未打开
    private fun showNoBlueState(viewId: Int) {
        // Does not call stopPlus, because it is reached from the retry button before any
        // connection is made.
        for (id in mStateIdList) {
            runOnUiThread {
                findViewById<View>(id).visibility =
                    if (id == viewId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "蓝牙连接失败"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text = "蓝牙连接失败，请打开蓝牙后重试"
            }
        }
    }

    //脉冲发生器连接失败
    private fun showNoIPGConnectState(viewId: Int) {
        // Also shows the Cancel button and left-aligns a multi-line checklist of things to check
        // before retrying.
        for (id in mStateIdList) {
            runOnUiThread {
                stopPlus()
                findViewById<View>(id).visibility =
                    if (id == viewId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "连接失败"
                findViewById<Button>(R.id.mCancelBt).text = "取消"
                findViewById<Button>(R.id.mCancelBt).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).gravity = Gravity.START
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text =
                    "·请排查是否有网络异常\n·请确保手机蓝牙及定位已打开\n·请确保您的设备处于远程程控模式\n·请将通信线圈置于脉冲发生器上3秒左右激活脉冲 \n  发生器"
            }
        }
    }

    //控制器连接失败
    private fun showFailControllerConnect(viewId: Int) {
        for (id in mStateIdList) {
            runOnUiThread {
                stopPlus()
                findViewById<View>(id).visibility =
                    if (id == viewId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "控制器连接失败"
                findViewById<Button>(R.id.mCancelBt).text = "取消"
                findViewById<Button>(R.id.mCancelBt).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).gravity = Gravity.START
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text =
                    "连接控制器设备失败，请确认设备处于远程程控模式后重试"
            }
        }
    }

    //通信失败
    private fun showCommunicationFail(viewId: Int) {
        for (id in mStateIdList) {
            runOnUiThread {
                stopPlus()
                findViewById<View>(id).visibility =
                    if (id == viewId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "连接失败"
                findViewById<Button>(R.id.mCancelBt).text = "取消"
                findViewById<Button>(R.id.mCancelBt).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).gravity = Gravity.START
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text =
                    "通信可能存在干扰，请确认通信线圈对准脉冲发生器后重试"
            }
        }
    }

    //恢复参数指令执行进度，映射到进度条的0.2~0.6区间
    private val mUpdateProportion: ECGProportionListener = object : ECGProportionListener {
        // Maps instruction progress linearly into 0.2–0.6. For example, 0.5 becomes 0.4 and 1.0
        // becomes 0.6.
        override fun onUpdate(proportion: Float, currentIndex: Int) {
            runOnUiThread {
                recoveryIndex = (proportion * 0.4 + 0.2).toFloat()
                mUpdatingLine.proportion = recoveryIndex
                LogUtils.log("进度条$proportion")
            }
        }
    }

    /**
     * Writes each event to the local log and to the persisted event store at warning level, under
     * the IpgOnlineUpdate tag.
     */
    fun postLog(event: String) {
        LogUtils.log("恢复参数-$event")
        LogStorePrinter.getInstance().putEvent("脉冲发生器升级-恢复参数-$event", LogConst.warning, "IpgOnlineUpdate")
    }
}
