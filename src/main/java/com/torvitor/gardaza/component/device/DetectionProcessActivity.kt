/*
 * Runs a pulse generator check: on resume it takes the shared command service through a handshake,
 * an optional Bluetooth link to the pulser, a server request for telemetry instructions, running
 * them on the device, a server request to parse the raw result, parsing by model and an upload of
 * the telemetry record. The pipeline is one RxJava chain on the io scheduler, and each stage
 * pushes a fixed fraction to the progress listener. The inChecking flag, shared by onResume,
 * onBackPressed and the result handlers, keeps a second check from starting while one runs. Each
 * failure becomes a protocol event that chooses the advice text and buttons.
 */
package com.torvitor.gardaza.component.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager

import com.google.gson.reflect.TypeToken
import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.bluetooth.CommandService.instance
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.brasavel.bluetooth.ProtocolException
import com.torvitor.brasavel.bluetooth.ProtocolFactory
import com.torvitor.brasavel.business.InstructionBox
import com.torvitor.brasavel.commond.device.IPulser
import com.torvitor.brasavel.listener.ECGProportionListener
import com.torvitor.brasavel.utils.BluetoothUtils
import com.torvitor.brasavel.utils.CommunicationBusinessType
import com.torvitor.brasavel.utils.MyAPIs
import com.torvitor.brasavel.view.bean.IPulserParser
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.device.business.EventPulserAdd
import com.torvitor.gardaza.component.device.business.TeleResultZipBean
import com.torvitor.gardaza.component.device.business.TelemetryDataBean
import com.torvitor.gardaza.component.remoteUpdate.UpdateDetailActivity
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.PinsDevApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.getSerialNum
import com.torvitor.gardaza.utils.postLog
import com.torvitor.utils.JsonTools

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import kotlinx.android.synthetic.main.activity_detection_process.*

import org.apache.commons.lang3.StringUtils

/**
 * 脉冲发生器检查：握手、下发遥测指令、请求解析结果并上传遥测数据
 */
class DetectionProcessActivity:BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DetectionProcessActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {return R.layout.activity_detection_process}

    /**
     * True from the moment a check passes its Bluetooth and controller checks until showSuccess,
     * showFail or a confirmed back press clears it; onResume and onBackPressed both read it.
     */
    var inChecking = false
    /**
     * Opens on the progress panel, starts the command service and initializes the protocol
     * factory, which the later parseParam step relies on. The screen stays on so a long device
     * exchange is not interrupted.
     */
    override fun build() {
        title = "脉冲发生器检查"
        mUpdatingLl.visibility = View.VISIBLE
        mFailedLl.visibility= View.GONE
        mSucceedLl.visibility= View.GONE

        ComponentUtils.startService(context, CommandService::class.java)
        ProtocolFactory.init()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setTitleBack { onBackPressed() }
        btn_back.setOnClickListener { onBackPressed() }
        mFinalRetryBt.setOnClickListener {
            runOnUiThread {
                startDetection()
            }
        }
        mConnectBt.setOnClickListener { connectInstructions() }
        mAlertTv2.setOnClickListener { connectInstructions() }
    }


    override fun onResume() {
        super.onResume()
        // Each resume registers the listener once and, unless a check is still running, starts a
        // fresh check after a 500 ms delay. This includes coming back from the dialer.
        Handler(Looper.getMainLooper()).postDelayed({
            instance.removeProportionListener(mProportionListener)
            instance.registerProportionListener(mProportionListener)
            if (!inChecking) {
                startDetection()
            }
        },500)
    }


    /**
     * Disposing the stored subscription stops any chain still running, and removing the listener
     * keeps the command service from updating views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        detectionDisposable?.dispose()
        instance.removeProportionListener(mProportionListener)
    }

    /**
     * While a check runs, leaving needs confirmation; on confirm the flag is cleared and the
     * device session is closed before backAction, so the chain's work is shut down rather than
     * left running.
     */
    override fun onBackPressed() {
        if (inChecking) {
            AlertDialog.showDialog(
                context as Activity?,
                "正在检查，是否停止？"
            ) {
                inChecking = false
                stopDetection()
                backAction()
                true
            }
        } else {
            backAction()
        }
    }

    /**
     * Closes the PPM link only when the command service has a Bluetooth service, then opens the
     * update detail screen.
     */
    private fun backAction() {
        if (instance!=null && instance?.bluetoothService != null) {
            instance.closePPM()
        }
        startActivity(Intent(context, UpdateDetailActivity::class.java))
    }

    /**
     * Maps progress to the progress line on the UI thread. Index 0 passes the value through; any
     * other index squeezes it into 0.35 to 0.85, e.g. 0.5 becomes 0.5 × 0.5 + 0.35 = 0.6. It is
     * registered with the command service in onResume, and all calls in this file use index 0.
     */
    val mProportionListener: ECGProportionListener = object: ECGProportionListener{
        override fun onUpdate(proportion: Float, currentIndex: Int) {
            runOnUiThread {
                if(currentIndex==0){
                    mUpdatingLine.proportion = proportion
                }else{
                    mUpdatingLine.proportion = proportion*0.5F+0.35F
                }
            }
        }
    }

    /**
     * Holds the last telemetry record built for upload; it is set just before the upload request.
     */
    var telemetryData:TelemetryDataBean?= null
    private var detectionDisposable: Disposable? = null
    /**
     * Resets the panels and progress first, so a retry after failure starts from zero. If
     * Bluetooth is off or no controller MAC is stored, it returns without setting inChecking,
     * leaving the progress panel shown.
     */
    private fun startDetection() {
        mUpdatingLl.visibility = View.VISIBLE
        mFailedLl.visibility= View.GONE
        mSucceedLl.visibility= View.GONE
        mUpdatingLine.reset()
        mProportionListener.onUpdate(0f,0)

        if (!BluetoothUtils.checkBluetoothStatus(context as Activity?)){
            return
        }

        if(StringUtils.isBlank(BluetoothUtils.getControllerMac())){
            return
        }

        inChecking = true
        val commandService= instance
        // observeOn moves everything below onto an io thread, so the blocking handshake, device
        // commands and network calls stay off the main thread; UI changes go through
        // runOnUiThread.
        Observable.just(commandService)
            .observeOn(Schedulers.io())
            .flatMap { commandService->
                commandService.begin()
                // The handshake is tagged as an IPG check; an error result throws its protocol
                // exception, which onErrorReturn turns into a failure screen.
                val returnResult = commandService.handshakeFirst(CommunicationBusinessType.ipg_check)
                postLog("握手指令：${JsonTools.toJson(commandService.handShankData)}")
                if (returnResult.doneError()) {
                    postLog("握手异常：${returnResult.protocolException}")
                    throw returnResult.protocolException
                }
                mProportionListener.onUpdate(0.05f,0)

                //握手
                postLog("握手返回结果：${JsonTools.toString(returnResult.resultZip)}")
                postLog("刺激器型号:${commandService.model}")
                (commandService.loadCurrentPulser() as IPulser?) ?: run {
                    returnResult.protocolException = ProtocolException(ProtocolEvent.MSG_UNKNOWN_MODEL)
                    postLog("刺激器型号匹配异常：${returnResult.protocolException}")
                    throw returnResult.protocolException
                }
                // The serial is derived from the handshake result and the model, and is only
                // logged here.
                val serial = MyAPIs.getSerialString(getSerialNum(returnResult.resultZip), commandService.model)
                LogUtils.log("刺激器序列号：$serial")
                //蓝牙连接
                if (commandService.isPulserConnectable) {
                    postLog("刺激器开始连接：")
                    val bluetoothState = commandService.autoBuildConnect()
                    if(!commandService.isPulserConnected){
                        if(bluetoothState == BluetoothState.PULSER_AUTH_ERROR || bluetoothState == BluetoothState.PULSER_AUTH_TIMEOUT
                            || bluetoothState == BluetoothState.PULSER_PAIR_ERROR){
                            returnResult.protocolException = ProtocolException(ProtocolEvent.MSG_PULSER_AUTH_FAIL)
                        }else{
                            returnResult.protocolException = ProtocolException(ProtocolEvent.MSG_CONNECT_PULSER_FAIL)
                        }
                        postLog("刺激器连接失败：${returnResult.protocolException}")
                        throw returnResult.protocolException
                    }
                }
                mProportionListener.onUpdate(0.25f,0)
                //获取指令
                val service = RetrofitTools.createApi(ApiService::class.java)
                // Asks the server to build telemetry instructions for this model and protocol
                // type, with SN 0 and no plain arguments; ExtendArgs carries the handshake result
                // as JSON under the Handshake key.
                val map = newParam()
                    .addParam("Model", commandService.model)
                    .addParam("SN", 0)
                    .addParam("CmdType", "Telemetry")
                    .addParam("ProtocolType", commandService.connection.userControllerType)
                    .addParam("ArgsString", "")
                    .addParam(
                        "ExtendArgs", """{"Handshake":${
                            JsonTools.toJson(
                                returnResult.resultZip
                            )
                        }}"""
                    )
                postLog("获取指令入参：$map")
                // The remote setting environment chooses between the production and the test
                // endpoint; the same choice is made again for the report request.
                if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
                    return@flatMap service.packagingInstructions(header(), map)
                } else {
                    return@flatMap service.packagingInstructionsTest(header(), map)
                }
            }.flatMap { instructionsBean ->

                postLog("获取指令回参：${instructionsBean}")
                // Any result code other than 200 is reported as a network error.
                if (200 != instructionsBean.result_code) {
                    throw ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                }
                mProportionListener.onUpdate(0.35f,0)
                //下发指令

                val list =
                    JsonTools.fromJson(
                        instructionsBean.instruction_body,
                        object : TypeToken<List<InstructionBox>>() {}
                    ) as MutableList<InstructionBox>
                // Runs the instruction boxes from the server's JSON body on the device; the run
                // result's zip is the raw telemetry sent on for parsing.
                val runResult = commandService.run(list)
                if (runResult.doneError()) {
                    postLog("执行指令异常：${runResult.protocolException}")
                    throw runResult.protocolException
                }
                mProportionListener.onUpdate(0.85f,0)
                val body = runResult.resultZip
                //请求解析结果
                val service = RetrofitTools.createApi(ApiService::class.java)
                // The raw result is sent wrapped in a one-element JSON array.
                val param = ParamMap()
                    .addParam("rawdata", JsonTools.toJson(arrayOf(body)))
                postLog("获取解析结果入参：$param")

                // zipWith pairs the run result with the report response, so the raw data and the
                // parsed text travel on together in one TeleResultZipBean.
                val observable = if (RemoteSettingUtils.getEnvironment() == Environment.ProductionEnvironment) {
                    Observable.just(runResult)
                        .zipWith(service.getTeleReport(header(), param)) { t1, t2 ->
                            if (200 != t2.result_code) {
                                postLog("获取解析结果异常：${ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)}")
                                throw ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                            }
                            postLog("获取解析结果回参：$t2")
                            TeleResultZipBean(
                                t1.resultZip,
                                t2.result_body.substring(1, t2.result_body.length - 1)
                            )
                        }
                }  else {
                    Observable.just(runResult)
                        .zipWith(service.getTeleReportTest(header(), param)) { t1, t2 ->
                            if (200 != t2.result_code) {
                                postLog("获取解析结果异常：${ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)}")
                                throw ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                            }
                            postLog("获取解析结果回参：$t2")
                            TeleResultZipBean(
                                t1.resultZip,
                                t2.result_body.substring(1, t2.result_body.length - 1)
                            )
                        }
                }
                return@flatMap observable
            }.flatMap  { teleResultZip->
                //参数解析
                val parser: IPulserParser = try {
                    ProtocolFactory.parseParam(commandService.model, teleResultZip.jsonParser)
                } catch (e: Exception) {
                    postLog("解析遥测数据异常1：${e.message}")
                    LogUtils.e("解析遥测数据出错", e)
                    throw com.torvitor.brasavel.bluetooth.ProtocolException(
                        ProtocolEvent.MSG_NETWORK_ERROR
                    )
                }
                mProportionListener.onUpdate(0.9f,0)

                //解析数据上传
                val bean = TelemetryDataBean()
                // The stimulator id is the serial's origin value truncated to an Int, while the
                // parsed serial text is stored separately.
                bean.tele_stimid = (parser.serial.origin as Number).toInt()
                bean.serial = parser.serial.parser as String
                bean.tele_model = commandService.model
                bean.tele_result = JsonTools.toJson(teleResultZip.param)
                bean.tele_parser = teleResultZip.jsonParser
                bean.tele_source = "3"
                bean.tele_device = SystemTools.getDeviceId()
                val bkuserDetail: PatientDetail = UserUtils.getUserDetail()
                // A missing patient name is stored as an empty string rather than null.
                if (bkuserDetail.patient_name != null) {
                    bean.tele_patientname = UserUtils.getUserDetail().patient_name
                } else {
                    bean.tele_patientname = ""
                }
                bean.tele_note = "充电日志自检"
                bean.tele_createdate = Date()
                bean.user_id = userId
                telemetryData = bean
                postLog("上传解析结果入参：$bean")
                val service =
                    RetrofitTools.createApi(PinsDevApiService::class.java)
                mProportionListener.onUpdate(0.95f,0)
                service.addTelemetryData(
                    header(),
                    bean
                )
            }.map<Any> { response->
                if (response.error()){
                    postLog("上传解析结果异常：${ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)}")
                    throw ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                }
                mProportionListener.onUpdate(1.0f,0)
                postEvent(EventPulserAdd())
                showSuccess()
                stopDetection()
              response
            }
            .onErrorReturn { throwable ->
                postLog("解析遥测数据出错throwable:${throwable.message}")
                val protocolException: ProtocolException = when (throwable) {
                    is ProtocolException -> throwable
                    else -> {
                        LogUtils.e("解析遥测数据出错", throwable)
                        ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
                    }
                }
                stopDetection()
                showFail(protocolException.protocolEvent)
                postLog("解析遥测数据异3：$protocolException")
                protocolException
            }
            .doOnSubscribe { detectionDisposable = it }
            .subscribe()
    }

    /**
     * Clearing inChecking on the UI thread lets the next onResume start a new check.
     */
    private fun showSuccess(){
        runOnUiThread {
            inChecking = false
            mUpdatingLl.visibility = View.GONE
            mFailedLl.visibility= View.GONE
            mSucceedLl.visibility= View.VISIBLE
        }
    }

    /**
     * Shows the failure panel with advice chosen by the event. Only MSG_UNKNOWN_MODEL hides the
     * retry button and shows the contact button instead; every other event, including the else
     * branch, offers retry.
     */
    private fun showFail(protocolEvent: ProtocolEvent) {
        runOnUiThread {
            mUpdatingLl.visibility = View.GONE
            mFailedLl.visibility= View.VISIBLE
            mSucceedLl.visibility= View.GONE
            inChecking = false

            when (protocolEvent) {
                ProtocolEvent.MSG_NETWORK_ERROR -> {
                    mAdviceTv.text="可能您的网络连接异常"
                    mFinalRetryBt.visibility=View.VISIBLE
                    mConnectBt.visibility=View.GONE
                }
                ProtocolEvent.MSG_CONNECT_FAIL -> {
                    // A connect failure is split by the connection's final Bluetooth state:
                    // forbidden or first-success states show the binding advice, all others the
                    // device-not-ready advice.
                    if(instance.connection.bluetoothFinishState== BluetoothState.CONNECT_FOBBID
                        || instance.connection.bluetoothFinishState== BluetoothState.CONNECT_FIRST_SUCCESS
                    ){
                        mAdviceTv.text="连接患者控制设备被拒绝，可能您未正确绑定患者控制设备"
                        mFinalRetryBt.visibility=View.VISIBLE
                        mConnectBt.visibility=View.GONE
                    }else {
                        mAdviceTv.text="可能您的患者控制设备未开启或者未进入远程程控模式"
                        mFinalRetryBt.visibility=View.VISIBLE
                        mConnectBt.visibility=View.GONE
                    }
                }
                ProtocolEvent.MSG_UNKNOWN_MODEL -> {
                    mAdviceTv.text="对不起，您的脉冲发生器暂不支持远程程控操作"
                    mFinalRetryBt.visibility=View.GONE
                    mConnectBt.visibility=View.VISIBLE
                }
                ProtocolEvent.MSG_COMMTIMEOUT_INS -> {
                    mAdviceTv.text="可能您的手机蓝牙不兼容远程程控功能"
                    mFinalRetryBt.visibility=View.VISIBLE
                    mConnectBt.visibility=View.GONE
                }
                ProtocolEvent.MSG_DEVICE_CHANGE,ProtocolEvent.MSG_PARAM_CHANGE -> {
                    mAdviceTv.text="可能您更换了正在检测的脉冲发生器"
                    mFinalRetryBt.visibility=View.VISIBLE
                    mConnectBt.visibility=View.GONE
                }
                ProtocolEvent.MSG_ERROR -> {
                    mAdviceTv.text="应用初始化失败，可能是没有sd卡或sd卡存储空间不足"
                    mFinalRetryBt.visibility=View.VISIBLE
                    mConnectBt.visibility=View.GONE
                }

                ProtocolEvent.MSG_COMMTIMEOUT-> {
                    mAdviceTv.text="可能您的患者控制设备未开启或者未进入远程程控模式"
                    mFinalRetryBt.visibility=View.VISIBLE
                    mConnectBt.visibility=View.GONE
                }
                ProtocolEvent.MSG_PULSER_AUTH_FAIL -> {
                    mAdviceTv.text="未检测正确的脉冲发生器"
                    mFinalRetryBt.visibility=View.VISIBLE
                    mConnectBt.visibility=View.GONE
                }
                ProtocolEvent.MSG_CONNECT_PULSER_FAIL -> {
                    mAdviceTv.text="对不起，无法连接脉冲发生器"
                    mFinalRetryBt.visibility=View.VISIBLE
                    mConnectBt.visibility=View.GONE
                }
                else -> {
                    mAdviceTv.text="可能您的患者控制设备没有对准脉冲发生器"
                    mFinalRetryBt.visibility=View.VISIBLE
                    mConnectBt.visibility=View.GONE
                }
            }
        }
    }



    /**
     * Closes the pulser, ends the command session and closes PPM when a Bluetooth service exists;
     * called on success, on error and on a confirmed back press.
     */
    private fun stopDetection() {
        val commandService= instance
        commandService.closePulser()
        commandService.finish()
        if (instance!=null && instance?.bluetoothService != null) {
            instance.closePPM()
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. If no app can take the intent,
     * the exception is caught and a toast is shown instead.
     */
    private fun connectInstructions(){
        AlertDialog.showDialog(this, "是否拨打电话联系客服？",
            {
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:000-000-0000")
                )
                try {
                    context?.startActivity(intent)
                }catch (e:Exception){
                    UiUtils.showToast(context, "无法拨打电话")
                }
                true
            },true
        )
    }

}
