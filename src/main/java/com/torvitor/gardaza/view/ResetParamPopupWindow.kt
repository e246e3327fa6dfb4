/*
 * Restores a pulser's parameters over Bluetooth behind a full-screen progress popup and reports
 * each stage to the server. Construction starts a first telemetry round with startDetection(1).
 * When that round succeeds, startServe connects and runs the optional reset instructions
 * (resetParam) and then the restore instructions (RestoreParamData) on mChangeExecutor. A second
 * round, startDetection(2), then uploads the new state and asks the server to compare it in
 * saveTeleproInfo. mLine shows progress: round 1 fills it to 0.35, the command service's listener
 * fills 0.35 to 0.65, and round 2 fills 0.65 to 1. Outcomes appear through showFail,
 * showRestoreFail or showSuccess, which each disconnect, and dismissing the popup shuts the
 * executor down.
 */
package com.torvitor.gardaza.view

import android.graphics.Color
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.netease.nim.uikit.common.util.sys.NetworkUtil
import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.brasavel.bluetooth.ProtocolException
import com.torvitor.brasavel.bluetooth.ProtocolFactory
import com.torvitor.brasavel.business.InstructionBox
import com.torvitor.brasavel.commond.device.base.BasePulser
import com.torvitor.brasavel.business.ItemInsBody
import com.torvitor.brasavel.listener.ECGProportionListener
import com.torvitor.brasavel.utils.BluetoothUtils
import com.torvitor.brasavel.view.bean.IPulserParser
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.pins_android_log.log.PinsLog
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.device.business.TeleResultZipBean
import com.torvitor.gardaza.component.device.business.TelemetryDataBean
import com.torvitor.gardaza.component.person.remotectrl.business.PackagingInstructionsBean
import com.torvitor.gardaza.component.person.remotectrl.business.TeleReportBean
import com.torvitor.gardaza.component.remoteDataECG.business.IPGUpdateBean
import com.torvitor.gardaza.component.remoteProgram.business.ParamRecoverData
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.PinsDevApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.common.HttpResponse
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.utils.JsonTools

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * activity hosts the popup and supplies window flags and the header() used on every request. data
 * carries two JSON instruction lists: reset_ins_body, which may be empty so that the reset step is
 * skipped, and instruction_body. userId goes only into the uploaded telemetry record. If
 * mIPGUpdateBean has finished equal to 0, round 2 ends in success without the server comparison;
 * otherwise its record_id and id feed the comparison and restore requests.
 */
class ResetParamPopupWindow(val activity: BaseActivity,
                            val data: ParamRecoverData,
                            val userId: String,
                            var mIPGUpdateBean: IPGUpdateBean? = null) :
        PopupWindow() {


    /**
     * View references are bound once in init. The show* methods switch the popup between its
     * running, failed and finished states by toggling their visibility.
     */
    lateinit var mView: View
    lateinit var mTipTv: TextView
    lateinit var mConfirmTv: TextView
    lateinit var mLine: ProportionLineView
    lateinit var mTitleImg: ImageView
    lateinit var mTitleTv: TextView
    lateinit var mTipImg: ImageView
    /**
     * Assigned in init and registered with the command service in startServe, so that restore
     * progress reaches mLine.
     */
    lateinit var mUpdateProportion: ECGProportionListener
    /**
     * A single worker thread for the Bluetooth steps of startServe, resetParam and
     * RestoreParamData. Its tasks run strictly one after another, so a task submitted from inside
     * another (connectIpG queuing RestoreParamData) starts only after the submitting task returns.
     * It is shut down on dismiss. A later submit then throws RejectedExecutionException: inside
     * connectIpG the catch turns it into showFail, and in startServe it propagates to the
     * telemetry chain's onErrorReturn.
     */
    val mChangeExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val mLogStorePrinter: LogStorePrinter = LogStorePrinter.getInstance()
    /**
     * Prefix for the controller-type log lines written in startServe.
     */
    val titleContent = "恢复参数"
    /**
     * The chain in startDetection uses this reference, while disConnect reads
     * CommandService.instance again when it runs.
     */
    val commandService = CommandService.instance
    /**
     * Set once in init and appended to tele_note in both telemetry rounds, so the two records from
     * one popup carry the same value.
     */
    private var timestamp = ""
    /**
     * Set true after init has started round 1, and set false by showFail, showRestoreFail and
     * showSuccess.
     */
    var isGoingON = false
    /**
     * Only showSuccess sets this true and showLine resets it. The confirm button reads it to
     * decide whether to finish the host activity as well.
     */
    var isSuccess = false
    /**
     * Last index reported by the progress listener, written on the UI thread.
     */
    var currentIndex = 0

    /**
     * Assigned in the third stage of each telemetry round, before the upload. The map stage of the
     * same round therefore reads that round's record when it calls saveTeleproInfo for type 2.
     */
    lateinit var mTelemetryDataBean: TelemetryDataBean

    // A host screen that keeps the screen on itself keeps the flag after this popup is dismissed.
    private val hostKeepsScreenOn = (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0

    /**
     * Runs after the hostKeepsScreenOn initializer because that property is declared earlier, so
     * the snapshot is taken before the flag is added below.
     */
    init {
        // The screen stays on for the whole popup, which includes blocking waits of 15 or 20
        // seconds in resetParam. The dismiss listener takes the flag off again.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val contentView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_reset_param, null)
        contentView.findViewById<ImageView>(R.id.mTitleImg).also { mTitleImg = it }
        contentView.findViewById<TextView>(R.id.mTitleTv).also { mTitleTv = it }
        contentView.findViewById<ProportionLineView>(R.id.mLine).also { mLine = it }
        contentView.findViewById<ImageView>(R.id.mTipImg).also { mTipImg = it }
        contentView.findViewById<TextView>(R.id.mTipTv).also { mTipTv = it }
        contentView.findViewById<View>(R.id.mView).also { mView = it }
        contentView.findViewById<TextView>(R.id.mConfirmTv).also { mConfirmTv = it }
        // Full screen, not focusable and not closed by outside touches, so the user leaves through
        // the confirm button, which only acts once an outcome is shown.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = false
        isOutsideTouchable = false
        this.contentView = contentView
        mLine.reset()

        // Captured here, so both rounds' tele_note share the moment the popup was built.
        timestamp = System.currentTimeMillis().toString()

        // Maps the command service's progress p (0 to 1) onto the band between the two telemetry
        // rounds: 0.35 + 0.3p. For example, p = 0.5 gives 0.5 and p = 1 gives 0.65, which is where
        // round 2 starts. View updates are posted to the UI thread.
        mUpdateProportion = object : ECGProportionListener {
            override fun onUpdate(proportion: Float, index: Int) {
                activity.runOnUiThread {
                    mLine.setProportionNoAnimator(0.35f + 0.3f * proportion)
                    LogUtils.log("进度条$proportion")
                    currentIndex = index
                }
            }
        }
        mConfirmTv.setOnClickListener {
            // mTipTv is visible only in the running state set by showLine, and each outcome method
            // hides it, so taps do nothing until the flow has finished.
            if (mTipTv.visibility == View.VISIBLE) return@setOnClickListener
            // After success the host activity is closed too. After any failure only the popup is
            // dismissed.
            if (isSuccess) {
                dismiss()
                activity.finish()
            } else {
                dismiss()
            }
        }

        setOnDismissListener {
            // shutdown lets the task currently running finish, but rejects any new submit.
            mChangeExecutor.shutdown()
            // Removes the flag only if the host did not already have it before this popup added
            // it.
            if (!hostKeepsScreenOn) {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        // Shows the running state, then starts round 1. The network check runs on this thread and
        // the rest of the round runs on an io thread, so the call returns quickly.
        showLine()
        startDetection(1)
        isGoingON = true
    }

    /**
     * Called from round 1's map stage on an io thread. It registers the progress listener, then
     * queues the connection steps on mChangeExecutor and returns.
     */
    private fun startServe(data: ParamRecoverData) {
        PinsLog.log("开始复位")
        ProtocolFactory.init()
        commandService.registerProportionListener(mUpdateProportion)
        mChangeExecutor.submit {
            // With Bluetooth off, the user gets a toast and the flow fails before anything is
            // connected.
            if (!BluetoothUtils.checkBluetoothStatus(activity)) {
                UiUtils.showToast(activity, R.string.tip_bluetooth_open_info)
                showFail()
                return@submit
            }
            // begin must come before connectPPM, and only CONNECT_SUCCESS lets the flow go on.
            commandService.begin()
            if (commandService.connectPPM() != BluetoothState.CONNECT_SUCCESS) {
                showFail()
                return@submit
            }
            // The controller type is only logged here: 0 is logged as ok100, 1 as ok200 and any
            // other value as ok300. resetParam branches on the same value.
            val controllerType =
                    commandService.bluetoothService.userControllerType
            if (controllerType == 0) {
                postLog("$titleContent-控制器类型：ok100")
            } else if (controllerType == 1) {
                postLog("$titleContent-控制器类型：ok200")
            } else {
                postLog("$titleContent-控制器类型：ok300")
            }
            // A failed handshake ends the flow. On success, the contents of reset_ins_body decide
            // the next step.
            val addResult =
                    commandService.handshakeFirst()

            if (addResult.doneError()) {
                showFail()
                return@submit
            } else {
                // A non-empty reset list runs first, and resetParam then calls connectIpG. An
                // empty list goes straight to connectIpG.
                if (data.reset_ins_body.isNotEmpty()) {
                    resetParam(commandService)
                } else {
                    connectIpG(commandService)
                }
            }
        }

    }

    /**
     * Runs on the executor thread, reached from startServe or from resetParam after a reset. It
     * repeats the handshake and connects the pulser only when it reports itself connectable. A
     * connectable pulser that is still not connected after autoBuildConnect fails the flow, while
     * a non-connectable one proceeds without connecting. Success queues RestoreParamData, and any
     * exception becomes showFail.
     */
    private fun connectIpG(commandService: CommandService) {
        try {
            val manualFindKey =
                    commandService.handshakeFirst()

            if (!manualFindKey.doneError()) {
                val connectable = commandService.isPulserConnectable
                if (connectable) {
                    commandService.autoBuildConnect()
                    if (!commandService.isPulserConnected) {
                        showFail()
                        return
                    }
                }
                RestoreParamData(commandService)
            } else {
                showFail()
            }
        } catch (e: Exception) {
            showFail()
        }
    }

    /**
     * Queued behind the task that called it, so it starts only after connectIpG's caller returns.
     * It parses instruction_body, runs it on the device, and on success starts round 2 from the
     * executor thread.
     */
    private fun RestoreParamData(commandService: CommandService) {
        mChangeExecutor.submit(Runnable {
            try {
                postLog("开始恢复参数")
                val initResult =
                        CommandResult()
                val nativeIns = JsonTools.fromJsonToList(
                        data.instruction_body, ItemInsBody::class.java
                )
                // Reading element 0 of an empty list throws IndexOutOfBoundsException, which the
                // catch below turns into showFail.
                LogUtils.log(nativeIns[0])

                // run writes its outcome into initResult instead of returning it, so doneError is
                // checked afterwards.
                commandService.run(nativeIns, initResult, true, false)
                if (initResult.doneError()) {
                    postLog("恢复参数失败")
                    showFail()
                    return@Runnable
                } else {
                    postLog("恢复参数成功")
                    startDetection(2)
                }
            } catch (e: Exception) {
                showFail()
            }
        })
    }

    /**
     * Parses reset_ins_body and sends it in one of two ways chosen by controller type, then
     * continues to connectIpG. Any exception, including a parse failure, becomes showFail.
     */
    private fun resetParam(commandService: CommandService?) {
        mChangeExecutor.submit(Runnable {
            try {
                postLog("开始复位指令")
                val rstIn = CommandResult()
                val nativeIns = JsonTools.fromJsonToList(
                        data.reset_ins_body, ItemInsBody::class.java
                )
                val controller =
                        commandService?.bluetoothService?.userControllerType
                // Any type other than 0 or 1, including null when commandService is null, runs the
                // reset synchronously on this thread and then waits a fixed 15 seconds before
                // checking the result.
                if (controller != 1 && controller != 0) {
                    if (commandService != null) {
                        commandService.run(nativeIns, rstIn, false)
                    }
                    // The sleep blocks the single executor thread, so nothing queued behind it
                    // runs during the wait.
                    SystemClock.sleep(15000)
                    if (rstIn.doneError()) {
                        postLog("复位指令失败" + rstIn.getProtocolException())
                        showFail()
                    } else {
                        // Without a command service the wait still happens, and the flow then
                        // fails.
                        if (commandService != null) {
                            postLog("复位指令成功")
                            connectIpG(commandService)
                        } else {
                            showFail()
                        }
                    }
                } else {
                    // ok100/ok200 controllers: the reset runs in the background, then reconnect after a fixed wait
                    GlobalScope.launch {
                        // GlobalScope.launch without a dispatcher runs this on
                        // Dispatchers.Default, concurrently with the executor thread waiting
                        // below. A failure is reported here through showFail.
                        commandService!!.run(
                                nativeIns,
                                rstIn,
                                false,
                                false
                        )
                        if (rstIn.doneError()) {
                            postLog("复位指令失败" + rstIn.getProtocolException())
                            showFail()
                        }
                    }
                    // The wait is 20 seconds however long the run takes. The check below sees only
                    // an error recorded by then; an error recorded later is reported by the
                    // coroutine alone.
                    SystemClock.sleep(20000)
                    if (rstIn.doneError()) {
                        // The coroutine has already called showFail for this error, so no second
                        // failure is shown here.
                        return@Runnable
                    }
                    postLog("200协议等待15秒")
                    // controller can only be 0 or 1 when commandService was non-null, so the !!
                    // here cannot fail.
                    connectIpG(commandService!!)
                }
            } catch (e: Exception) {
                showFail()
            }
        })
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread. It keeps isSuccess
     * unchanged, so confirm only dismisses the popup. Repeated calls re-apply the same state and
     * call disConnect again. This happens, for example, when a stage calls showFail and then
     * throws into onErrorReturn, which calls it once more.
     */
    fun showFail() {
        activity.runOnUiThread {
            isGoingON = false
            mTitleImg.setImageResource(R.drawable.icon_reset_fail)
            mTitleTv.setText(R.string.param_reset_failed)
            mTitleTv.setTextColor(Color.parseColor("#FF4E3A"))
            mLine.setChangeColor("#FF4E3A")
            mTitleImg.visibility = View.GONE
            mTipTv.visibility = View.GONE
            mTipImg.visibility = View.GONE
            mConfirmTv.setText(R.string.lable_known)
            mConfirmTv.visibility = View.VISIBLE
            mView.visibility = View.VISIBLE
            disConnect()
        }
    }

    /**
     * Shown when the device steps succeeded but the server comparison failed. Like showFail and
     * showSuccess, this calls disConnect.
     */
    private fun showRestoreFail() {
        activity.runOnUiThread {
            isGoingON = false
            mTitleImg.visibility = View.GONE
            mTitleTv.text = "有部分参数未能完全恢复，请联系技术支持进行确认。"
            // Uses the success colour, yet isSuccess stays false, so confirm only dismisses the
            // popup and leaves the activity open.
            mTitleTv.setTextColor(Color.parseColor("#1FCCAA"))
            mLine.setChangeColor("#1FCCAA")
            mTipTv.visibility = View.GONE
            mTipImg.visibility = View.GONE
            mConfirmTv.text = "知道了"
            mConfirmTv.visibility = View.VISIBLE
            mView.visibility = View.VISIBLE
            disConnect()
        }
    }

    /**
     * Sets isSuccess, so the confirm button closes the host activity as well as the popup.
     */
    private fun showSuccess() {
        activity.runOnUiThread {
            isGoingON = false
            mTitleImg.setImageResource(R.drawable.icon_reset_success)
            mTitleTv.setText(R.string.param_reset_compete)
            mTitleTv.setTextColor(Color.parseColor("#1FCCAA"))
            mLine.setChangeColor("#1FCCAA")
            mTitleImg.visibility = View.VISIBLE
            mTipTv.visibility = View.GONE
            mTipImg.visibility = View.GONE
            mConfirmTv.setText(R.string.lable_good)
            mConfirmTv.visibility = View.VISIBLE
            mView.visibility = View.VISIBLE
            isSuccess = true
            disConnect()
        }
    }

    /**
     * Running state: the tip is shown and the confirm button hidden, and the click handler ignores
     * taps while the tip is visible.
     */
    private fun showLine() {
        activity.runOnUiThread {
            mTitleImg.setImageResource(R.drawable.icon_reset_fail)
            mTitleTv.setText(R.string.param_reseting)
            mTitleTv.setTextColor(Color.parseColor("#313233"))
            mLine.setColor("#E8EAED", "#3072F6")
            mTitleImg.visibility = View.GONE
            mTipTv.visibility = View.VISIBLE
            mTipImg.visibility = View.VISIBLE
            mConfirmTv.setText(R.string.lable_good)
            mConfirmTv.visibility = View.GONE
            mView.visibility = View.GONE
            isSuccess = false
        }
    }


    private fun getDeviceInfo(commandService: CommandService) {
        PinsLog.log("开始复位指令")
        postLog("开始执行恢复参数指令")
        mChangeExecutor.submit(Runnable {
            try {
                val initResult =
                        CommandResult()
                commandService.run(
                        JsonTools.fromJsonToList(
                                data.instruction_body, ItemInsBody::class.java
                        ), initResult, true
                )
                if (initResult.doneError()) {
                    showFail()
                    postLog("开始执行恢复参数指令失败")
                    return@Runnable
                } else {
                    postLog("开始执行恢复参数指令成功")
                    PinsLog.log("复位指令成功")
                    startDetection(2)
                }
            } catch (e: Exception) {
                showFail()
            }
        })
    }


    /**
     * Reads the current singleton and closes the PPM link and finishes the service only when both
     * the instance and its bluetoothService exist.
     */
    private fun disConnect() {
        val commandService = CommandService.instance
        if (commandService != null) {
            if (commandService.bluetoothService != null) {
                commandService.closePPM()
                commandService.finish()
            }
        }
    }


    /**
     * One telemetry round. type 1 runs before the restore and starts it on success; type 2 runs
     * after it and leads to the server comparison. The steps are: handshake and connect, fetch
     * packaged instructions from the server, run them on the device, fetch the parsed report,
     * build and upload a TelemetryDataBean, then finish. Without a network the round fails at once
     * on the calling thread.
     */
    private fun startDetection(type: Int) {
        ProtocolFactory.init()
        if (!NetworkUtil.isNetAvailable(activity.applicationContext)) {
            showFail()
            return
        }
        LogUtils.log("=========================开始遥测")
        postLog("开始遥测")

        // observeOn(Schedulers.io()) moves every stage below onto an io thread. subscribe() has no
        // handlers, so onErrorReturn turns every error into an ordinary item and none goes
        // unhandled.
        Observable.just(commandService)
                .observeOn(Schedulers.io())
                .flatMap(Function<CommandService, ObservableSource<PackagingInstructionsBean>> { commandService: CommandService ->
                    commandService.begin()
                    // Progress marks for this stage: 0.1 in round 1 and 0.65 in round 2.
                    activity.runOnUiThread {
                        if (type == 1) {
                            mLine.setProportionNoAnimator(0.1f)
                        } else {
                            mLine.setProportionNoAnimator(0.65f)
                        }
                    }
                    // A failed handshake, or no pulser recognised by loadCurrentPulser, ends the
                    // round with an exception that onErrorReturn receives.
                    val addResult = commandService.handshakeFirst()
                    postLog("遥测第" + type + " 次握手指令：" + JsonTools.toJson(commandService.getHandShankData()))
                    if (!addResult.doneError()) {
                        val pulser =
                                commandService.loadCurrentPulser<BasePulser>()
                        if (pulser != null) {
                            activity.runOnUiThread {
                                if (type == 1) {
                                    mLine.setProportionNoAnimator(0.15f)
                                } else {
                                    mLine.setProportionNoAnimator(0.7f)
                                }
                            }
                            postLog(
                                    "遥测第" + type
                                            + " 次握手返回数据：" + JsonTools.toJson(
                                            addResult.getResultZip()
                                    )
                            )
                            // The same connect rule as connectIpG applies: connect only if
                            // connectable, and fail if the connection still does not come up.
                            val connectable =
                                    commandService.isPulserConnectable
                            if (connectable) {
                                commandService.autoBuildConnect()
                                if (!commandService.isPulserConnected) {
                                    showFail()
                                    addResult.setProtocolException(
                                            ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL)
                                    )
                                    throw addResult.getProtocolException()
                                }
                            }
                            activity.runOnUiThread {
                                if (type == 1) {
                                    mLine.setProportionNoAnimator(0.2f)
                                } else {
                                    mLine.setProportionNoAnimator(0.75f)
                                }
                            }
                            // ExtendArgs wraps the handshake result under a single key. For
                            // example, if it serialises as {"a":1}, ExtendArgs becomes
                            // {"Handshake":{"a":1}}.
                            val api = RetrofitTools.createApi(
                                    ApiService::class.java
                            )
                            val params: ParamMap = ParamMap()
                                    .addParam("Model", commandService.model)
                                    .addParam("SN", 0)
                                    .addParam("CmdType", "Telemetry")
                                    .addParam(
                                            "ProtocolType",
                                            commandService
                                                    .getConnection().getUserControllerType()
                                    )
                                    .addParam("ArgsString", "")
                                    .addParam(
                                            "ExtendArgs",
                                            "{" + "\"Handshake\":" + JsonTools.toJson(
                                                    addResult.getResultZip()
                                            ) + "}"
                                    )
                            postLog("遥测第" + type + " 次获取指令入参：" + params)
                            // The production environment uses packagingInstructions; any other
                            // environment uses the test endpoint.
                            return@Function if (RemoteSettingUtils.getEnvironment()
                                    == Environment.ProductionEnvironment
                            ) {
                                api.packagingInstructions(activity.header(), params)
                            } else {
                                api.packagingInstructionsTest(activity.header(), params)
                            }
                        } else {
                            showFail()
                            addResult.setProtocolException(
                                    ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL)
                            )
                            postLog(
                                    "遥测第" + type
                                            + " 次刺激器型号匹配异常：" + addResult.getProtocolException()
                            )
                            throw addResult.getProtocolException()
                        }
                    } else {
                        showFail()
                        postLog(
                                "遥测第" + type
                                        + " 次握手异常：" + addResult.getProtocolException()
                        )
                        throw addResult.getProtocolException()
                    }
                })
                .flatMap(Function<PackagingInstructionsBean, ObservableSource<TeleResultZipBean>> { instructionsBean: PackagingInstructionsBean ->
                    activity.runOnUiThread {
                        if (type == 1) {
                            mLine.setProportionNoAnimator(0.2f)
                        } else {
                            mLine.setProportionNoAnimator(0.8f)
                        }
                    }
                    postLog("遥测第" + type + " 次获取指令回参：" + instructionsBean)
                    // Any result_code other than 200 ends the round as MSG_NETWORK_ERROR.
                    if (200 != instructionsBean.result_code) {
                        throw ProtocolException(
                                ProtocolEvent.MSG_NETWORK_ERROR
                        )
                    }
                    // The server's instruction_body is decoded into InstructionBox items and run
                    // on the device, and the returned result supplies the raw data for the report.
                    val instructions: MutableList<InstructionBox> = JsonTools.fromJson(
                            instructionsBean.instruction_body,
                            object :
                                    TypeToken<List<InstructionBox>?>() {}) as MutableList<InstructionBox>
                    val result =
                            commandService.run(instructions)
                    return@Function if (!result.doneError()) {
                        val resultZip = result.getResultZip()
                        val api = RetrofitTools.createApi(
                                ApiService::class.java
                        )
                        // rawdata is the JSON text of a one-element array holding resultZip.
                        val array = JsonTools.toJson(
                                arrayOf(
                                        resultZip
                                )
                        )
                        array.substring(1, array.length - 1)
                        val params = ParamMap().addParam("rawdata", array)
                        postLog("遥测第" + type + " 次获取解析结果入参：" + params)
                        // zipWith pairs the device result with the report response, so the next
                        // stage gets both. A non-200 report throws MSG_NETWORK_ERROR.
                        if (RemoteSettingUtils.getEnvironment()
                                == Environment.ProductionEnvironment
                        ) {
                            Observable.just(
                                    result
                            ).zipWith(api.getTeleReport(activity.header(), params)
                            ) { commandResult: CommandResult, resultBodyGetResult: TeleReportBean ->
                                return@zipWith if (200 == resultBodyGetResult.result_code) {
                                    postLog(
                                            "遥测第" + type
                                                    + " 次获取解析结果回参：" + resultBodyGetResult
                                    )
                                    // Drops the first and last characters of result_body before
                                    // parsing. For example, "[x]" becomes "x", and a body shorter
                                    // than two characters makes substring throw.
                                    val json = resultBodyGetResult.result_body
                                            .substring(
                                                    1, resultBodyGetResult.result_body.length - 1
                                            )
                                    TeleResultZipBean(
                                            commandResult.getResultZip(),
                                            json
                                    )
                                } else {
                                    activity.runOnUiThread {
                                        if (type == 1) {
                                            mLine.setProportionNoAnimator(0.2f)
                                        } else {
                                            mLine.setProportionNoAnimator(0.8f)
                                        }
                                    }
                                    showFail()
                                    postLog(
                                            "遥测第" + type
                                                    + " 次获取解析结果异常：" + ProtocolException(
                                                    ProtocolEvent.MSG_NETWORK_ERROR
                                            )
                                    )
                                    throw ProtocolException(
                                            ProtocolEvent.MSG_NETWORK_ERROR
                                    )
                                }
                            }
                        } else {
                            // The test endpoint gets the same checks. Only this path also sets the
                            // 0.3 and 0.9 marks.
                            val test = api.getTeleReportTest(
                                    activity.header(),
                                    params
                            )
                            Observable.just(
                                    result
                            ).zipWith(test
                            ) { commandResult: CommandResult, resultBodyGetResult: TeleReportBean ->
                                if (200 != resultBodyGetResult.result_code) {
                                    showFail()
                                    postLog(
                                            "遥测第" + type
                                                    + " 次获取解析结果异常：" + ProtocolException(
                                                    ProtocolEvent.MSG_NETWORK_ERROR
                                            )
                                    )
                                    throw ProtocolException(
                                            ProtocolEvent.MSG_NETWORK_ERROR
                                    )
                                }
                                postLog(
                                        "遥测第" + type
                                                + " 次获取解析结果回参：" + resultBodyGetResult
                                )
                                val json = resultBodyGetResult.result_body
                                        .substring(
                                                1, resultBodyGetResult.result_body.length - 1
                                        )
                                activity.runOnUiThread {
                                    if (type == 1) {
                                        mLine.setProportionNoAnimator(0.3f)
                                    } else {
                                        mLine.setProportionNoAnimator(0.9f)
                                    }
                                }
                                TeleResultZipBean(
                                        commandResult.getResultZip(),
                                        json
                                )
                            }
                        }
                    } else {
                        showFail()
                        postLog(
                                "遥测第" + type
                                        + " 次执行指令异常：" + result.getProtocolException()
                        )
                        throw result.getProtocolException()
                    }
                })
                .flatMap(Function<TeleResultZipBean, ObservableSource<HttpResponse<Any?>>> { teleResultZip: TeleResultZipBean ->
                    val pulserParser: IPulserParser = try {
                        ProtocolFactory.parseParam(
                                commandService.model,
                                teleResultZip.jsonParser
                        )
                    } catch (e: Exception) {
                        showFail()
                        postLog("遥测第" + type + " 次解析遥测数据异常1：" + e.message)
                        LogUtils.e("遥测第" + type + " 次解析遥测数据出错", e)
                        throw ProtocolException(
                                ProtocolEvent.MSG_NETWORK_ERROR
                        )
                    }
                    val telemetryDataBean = TelemetryDataBean()
                    // toInt throws NumberFormatException for a non-numeric origin. That happens
                    // outside the try above, so it reaches onErrorReturn and becomes
                    // MSG_NETWORK_ERROR.
                    telemetryDataBean.tele_stimid = pulserParser
                            .serial
                            .origin
                            .toInt()
                    telemetryDataBean.serial = pulserParser
                            .serial
                            .parser
                    telemetryDataBean.tele_model = commandService.model
                    telemetryDataBean.tele_result = JsonTools.toJson(teleResultZip.param)
                    telemetryDataBean.tele_parser = teleResultZip.jsonParser
                    telemetryDataBean.tele_source = "3"
                    telemetryDataBean.tele_device = SystemTools.getDeviceId()
                    val userDetails = UserUtils.getUserDetail()
                    // A missing patient name is stored as an empty string.
                    telemetryDataBean.tele_patientname = userDetails.patient_name ?: ""
                    // The note carries the round number and the shared timestamp, which tells the
                    // two uploads from one popup apart.
                    telemetryDataBean.tele_note = ("起搏器自诊（Android）-第" + type + "次自检"
                            + timestamp)
                    telemetryDataBean.tele_createdate = Date()
                    telemetryDataBean.user_id = userId

                    postLog("遥测第" + type + " 次上传解析结果入参：" + telemetryDataBean)
                    mTelemetryDataBean = telemetryDataBean
                    activity.runOnUiThread {
                        if (type == 1) {
                            mLine.setProportionNoAnimator(0.35f)
                        } else {
                            mLine.setProportionNoAnimator(0.95f)
                        }
                    }
                    // Uploads the record. The map stage below checks the response.
                    val saveTeleproInfoBeanHttpResponseObservable = RetrofitTools.createApi(
                            PinsDevApiService::class.java
                    )
                            .addTelemetryData(activity.header(), telemetryDataBean)
                    saveTeleproInfoBeanHttpResponseObservable
                })
                .map(Function<HttpResponse<Any?>, Any> { saveTeleproInfoBeanHttpResponse: HttpResponse<Any?> ->
                    if (saveTeleproInfoBeanHttpResponse.error()) {
                        showFail()
                        postLog(
                                "遥测第" + type
                                        + " 次上传解析结果异常：" + ProtocolException(
                                        ProtocolEvent.MSG_NETWORK_ERROR
                                )
                        )
                        throw ProtocolException(
                                ProtocolEvent.MSG_NETWORK_ERROR
                        )
                    }
                    // Only round 2 asks the server to compare the restored parameters;
                    // saveTeleproInfo then decides which outcome to show.
                    if (type == 2) {
                        saveTeleproInfo(mTelemetryDataBean, type)
                    }

                    LogUtils.log("IPGUpdate-----获取刺激器信息成功")

                    activity.runOnUiThread {
                        if (type == 1) {
                            mLine.setProportionNoAnimator(0.35f)
                        } else {
                            mLine.setProportionNoAnimator(1f)
                        }
                    }
                    // Round 1 succeeds here by starting the restore. startServe queues its work on
                    // mChangeExecutor and returns, so this stage does not block on the device.
                    if (type == 1) {
                        PinsLog.log("第一次遥测成功")
                        startServe(data)
                    } else {
                        PinsLog.log("第二次遥测成功")
                    }
                    // The response is passed on as the round's item, which subscribe() ignores.
                    saveTeleproInfoBeanHttpResponse
                })
                .onErrorReturn { throwable: Throwable ->
                    val pe: ProtocolException
                    // Every error becomes a ProtocolException: non-protocol errors are logged and
                    // wrapped as MSG_NETWORK_ERROR. Both branches of the cancel check call
                    // showFail and differ only in the log text, and pe is emitted as an item that
                    // nothing reads.
                    if (throwable is ProtocolException) {
                        pe = throwable
                        showFail()
                    } else {
                        showFail()
                        LogUtils.e("解析遥测数据出错", throwable)
                        pe = ProtocolException(
                                ProtocolEvent.MSG_NETWORK_ERROR
                        )
                    }
                    if (pe.protocolEvent == ProtocolEvent.MSG_COMM_CANCEL) {
                        showFail()
                        postLog("遥测第" + type + " 次解析遥测数据异常2：" + pe)
                    } else {
                        showFail()
                        postLog("遥测第" + type + " 次解析遥测数据异3：" + pe)
                    }
                    pe
                }
                .subscribe()
    }

    /**
     * Called on an io thread from round 2. When finished is 0, success is shown without a
     * comparison. For a null mIPGUpdateBean the check is false, so the comparison still runs and
     * record_id is taken from the null bean as null.
     */
    private fun saveTeleproInfo(data: TelemetryDataBean, type: Int) {
        if (mIPGUpdateBean?.finished == 0) {
            showSuccess()
            return
        }
        val mPinsDevApiService = RetrofitTools.createApi(PinsDevApiService::class.java)
        // user_id is sent as 0, while createuserid and patient_id both carry the current user's
        // id, and sn is the parsed serial from the telemetry record.
        val params = ParamMap()
                .addParam("tele_model", data.tele_model)
                .addParam("tele_result", data.tele_result)
                .addParam("tele_source", data.tele_source)
                .addParam("tele_device", data.tele_device)
                .addParam("user_id", 0)
                .addParam("tele_createdate", data.tele_createdate)
                .addParam("createuserid", UserUtils.getUserId())
                .addParam("sn", data.serial)
                .addParam("record_id", mIPGUpdateBean?.record_id)
                .addParam("patient_id", UserUtils.getUserId())
        params.addParam("tele_note", "IPG无线升级-后-脉冲发生器自诊成功")

        postLog("恢复参数比对入参：" + JsonTools.toString(params))
        // A successful comparison shows success and then marks the restore on the server. App,
        // network and other errors all show showRestoreFail, because the device steps have already
        // succeeded by this point.
        Ant.fly(
                activity,
                mPinsDevApiService.saveTeleproInfo(params),
                object : Callback<Any>() {
                    override fun onSuccess(data: Any?) {
                        postLog("恢复参数比对成功")
                        showSuccess()
                        restoreParamSuccess()
                    }

                    // Each error handler returns true after showing the partial-restore state.
                    override fun onAppError(response: com.torvitor.network.HttpResponse<Any>): Boolean {
                        showRestoreFail()
                        postLog("恢复参数比对失败")
                        return true
                    }

                    override fun onNetError(): Boolean {
                        showRestoreFail()
                        return true
                    }

                    override fun onError(e: Throwable): Boolean {
                        showRestoreFail()
                        return true
                    }
                }
        )
    }

    /**
     * Needs mIPGUpdateBean, otherwise it does nothing. It sends the record and notice ids with
     * restore_param 3 and is_restore 0. The response is ignored and a failure shows nothing.
     */
    private fun restoreParamSuccess() {
        if (mIPGUpdateBean == null) return
        val mPinsDevApiService = RetrofitTools.createApi(PinsDevApiService::class.java)
        val params: ParamMap = ParamMap().addParam("id",
                mIPGUpdateBean?.record_id)
                .addParam("notice_id",
                        mIPGUpdateBean?.id)
                .addParam("restore_param", 3)
                .addParam("is_restore", 0)

        Ant.fly(activity,
                mPinsDevApiService.restoreParam(params),
                object : Callback<Any?>() {
                    override fun onSuccess(data: Any?) {
                    }
                })
    }

    companion object {
        /**
         * In the companion, so it works without an instance. Every event gets the same prefix and
         * is stored at DEBUG level under the IpgRestoreParameters tag.
         */
        fun postLog(event: String) {
            LogStorePrinter.getInstance().putEvent(
                    "恢复参数-$event",
                    android.util.Log.DEBUG,
                    "IpgRestoreParameters"
            )
        }
    }
}
