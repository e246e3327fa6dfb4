/*
 * Runs an IPG diagnosis over PinsBLE as soon as the popup is built and shows its progress and
 * outcome in a full-screen popup. Control goes from init to startDetection, then to loadData,
 * which parses the diagnosis bytes through the remote parse service, builds and adds a
 * TelemetryDataBean, and hands it to saveTeleproInfo for upload, which on success calls
 * restoreParamSuccess. Each failure on that path ends in showRestoreFail. startServe is a second
 * entry that first recovers local parameters, reporting progress through mUpdateProportion, and
 * then runs detection type 2. The show methods switch the shared views between in-progress,
 * failure and success states on the UI thread, and isSuccess, set true only by showSuccess,
 * decides whether the confirm button finishes the activity or only dismisses the popup.
 */
package com.torvitor.pinscomponentremoteprogram.section.ipgRestoreParameters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_common.view.ProportionLineView
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.base_net.network.ParamMap
import com.torvitor.base_ui.utils.showToast
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.pins_android_log.log.PinsLog
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.ipgDiagnosisStart
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.recoveryLocalParameter
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.ParamRecoverData
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.network.RemoteApiServe
import com.torvitor.pinscomponentremoteprogram.network.RemotePinsDevApiService
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools
import com.torvitor.pinscomponentremoteprogram.network.data.TeleReportBean
import com.torvitor.pinscomponentremoteprogram.network.data.TeleResultZipBean
import com.torvitor.pinscomponentremoteprogram.network.data.TelemetryDataBean
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteConfig
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProgram
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProtocolFactory
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteIPGUpdateBean
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils
import com.torvitor.pinscomponentremoteprogram.utils.getUserId

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RemoteGardaZaResetParamPopupWindow(
    val activity: BaseNewActivity,
    val data: ParamRecoverData,
    var mRemoteIPGUpdateBean: RemoteIPGUpdateBean? = null
) : PopupWindow() {
    val mChangeExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val mLogStorePrinter = LogStorePrinter.getInstance()

    companion object {
        // Writes a warning-level event under the "IpgRestoreParameters" tag with an empty
        // attribute map, with the event text prefixed by a fixed label so these entries can be
        // grouped.
        fun postLog(event: String) {
            LogStorePrinter.getInstance()
                .putEvent(
                    "恢复参数-$event",
                    LinkedHashMap<String, Any>(),
                    LogConst.warning,
                    "IpgRestoreParameters"
                )
        }
    }

    val titleContent = R.string.label_revert_parameters
    val pinsBLE = PinsBLE.shared
    lateinit var mTelemetryDataBean: TelemetryDataBean
    private var timestamp = ""
    val apiService = RemoteRetrofitTools.createApi(RemoteApiServe::class.java)
    val pinsDevApiService = RemoteRetrofitTools.createApi(RemotePinsDevApiService::class.java)
    val remoteProgram = RemoteProgram.instance
    var mTitleImg: ImageView
    var mTitleTv: TextView
    var mLine: ProportionLineView
    var mTipImg: ImageView
    var mTipTv: TextView
    var mView: View
    var mConfirmTv: TextView
    /**
     * Set true at the end of init and set back to false by showFail, showRestoreFail and
     * showSuccess; showLine leaves it unchanged.
     */
    var isGoingON = false

    init {
        // The flag goes on the host activity's window, not the popup, so the whole activity stays
        // awake while the Bluetooth and network steps run.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_gardaza_reset_param, null)
        mTitleImg = view.findViewById(R.id.mTitleImg)
        mTitleTv = view.findViewById(R.id.mTitleTv)
        mLine = view.findViewById(R.id.mLine)
        mTipImg = view.findViewById(R.id.mTipImg)
        mTipTv = view.findViewById(R.id.mTipTv)
        mView = view.findViewById(R.id.mView)
        mConfirmTv = view.findViewById(R.id.mConfirmTv)
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        // With MATCH_PARENT size, no focus and no outside-touch dismissal, the popup covers the
        // screen and can only be closed through mConfirmTv.
        isFocusable = false
        isOutsideTouchable = false
        contentView = view
        mLine.reset()

        // Creation time in epoch milliseconds, stored as a string.
        timestamp = System.currentTimeMillis().toString()
        mConfirmTv.setOnClickListener {
            // The button cannot be used while the process is still running
            if (mTipTv.visibility == View.VISIBLE) {
                return@setOnClickListener
            }
            // Only a confirmed success closes the host activity; after any failure just the popup
            // goes away, leaving the user on the same screen.
            if (isSuccess) {
                activity?.finish()
            } else {
                dismiss()
            }
        }
        setOnDismissListener {
            if (isSuccess) {
            }
        }
        // Puts the views into the in-progress state before detection starts, so mTipTv is visible
        // and the click guard above blocks the button until a terminal state hides it.
        showLine()
        // Type 1 is the plain diagnosis path; startServe uses type 2 after a successful recovery,
        // and the value is carried through loadData into saveTeleproInfo.
        startDetection(1)
        isGoingON = true
    }

    var isSuccess = false

    private fun startServe(data: ParamRecoverData) {
        PinsLog.log("开始复位")
        // The Bluetooth check runs before any BLE work; if it fails, the user gets a toast and the
        // failure state, which also disconnects the IPG.
        if (!BluetoothUtils.checkBluetoothStatus(activity)) {
            activity.showToast(R.string.tip_bluetooth_open_info)
            showFail()
            return
        }
        // Recovery runs on the Default dispatcher so the UI thread stays free, and UI updates
        // reach it through mUpdateProportion and the show methods, which all post to the UI
        // thread.
        GlobalScope.launch(Dispatchers.Default) {
            val result = PinsBLE.shared.recoveryLocalParameter(data, mUpdateProportion)
            if (result.isSuccess) {
                startDetection(2)
            } else {
                showFail()
            }
        }
    }

    /**
     * Failure of the Bluetooth or recovery step: it shows the failure icon text and colour and
     * disconnects the IPG, which showRestoreFail does not do.
     */
    private fun showFail() {
        activity?.runOnUiThread {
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
     * Failure of the diagnosis, parse or upload step; it keeps the bar's normal colours and does
     * not disconnect.
     */
    private fun showRestoreFail() {
        activity?.runOnUiThread {
            isGoingON = false
            mTitleImg.visibility = View.GONE
            mTitleTv.text = "参数未能全部恢复，请联系技术支持进行确认。"
            mTitleTv.setTextColor(Color.parseColor("#FF4E3A"))
            mLine.setColor("#E8EAED", "#3072F6")
            mTipTv.visibility = View.GONE
            mTipImg.visibility = View.GONE
            mConfirmTv.setText("知道了")
            mConfirmTv.visibility = View.VISIBLE
            mView.visibility = View.VISIBLE
        }
    }

    /**
     * The only place isSuccess becomes true, so the confirm button then finishes the activity; the
     * IPG is disconnected here as well.
     */
    private fun showSuccess() {
        activity?.runOnUiThread {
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
     * Resets the views to the running state and clears isSuccess, keeping the title image and
     * confirm button hidden until a terminal state shows them.
     */
    private fun showLine() {
        activity?.runOnUiThread {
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

    /**
     * Called by recoveryLocalParameter while parameters are written, and it moves each update onto
     * the UI thread before touching the view.
     */
    var mUpdateProportion: IProportionListener = object : IProportionListener {
        override fun onUpdate(
            proportion: Float,
            currentIndex: Int,
            totalIndex: Int,
            processType: ProcessType?
        ) {
            activity?.runOnUiThread {
                // Recovery progress fills the bar between 35% and 65%
                mLine.setProportionNoAnimator(0.35f + proportion * 0.3f)
                PinsLogger.logInfo("进度条" + proportion)
                // Keeps the latest index reported by the recovery so it can be read after progress
                // stops.
                this@RemoteGardaZaResetParamPopupWindow.currentIndex = currentIndex
            }
        }
    }
    var currentIndex = 0

    /**
     * Ends the BLE link to the IPG once a terminal state is reached, on both success and Bluetooth
     * or recovery failure.
     */
    private fun disConnect() {
        PinsBLE.shared.disconnectIPG()
    }

    private fun startDetection(type: Int) {
        // On a failed diagnosis it logs the whole result as JSON and shows the restore failure;
        // otherwise the raw response bytes, or an empty array if there are none, are wrapped in a
        // one-element array and passed to loadData.
        pinsBLE.ipgDiagnosisStart(completion = {
            if (!it.isSuccess) {
                PinsLogger.logInfo("result:${JsonTools.toString(it)}")
                showRestoreFail()
                return@ipgDiagnosisStart
            }
            loadData(arrayOf(it.resultInfo?.response ?: byteArrayOf()), type)
        })
    }

    fun loadData(params: Array<ByteArray>, count: Int) {
        // Runs in GlobalScope off the UI thread, and every exception thrown inside, including
        // failed casts and the non-null assertions below, falls into the catch and shows the
        // restore failure.
        GlobalScope.launch {
            try {
                // The byte arrays are serialized to JSON and sent to the parse service, which
                // returns the report as a JSON string in resultInfo.
                val resultZip = remoteProgram.pinsRemoteParseService.getTeleReport(JsonTools.toString(params))
                if (!resultZip.isSuccess) {
                    showRestoreFail()
                    return@launch
                }
                val teleReportBean = JsonTools.fromJson(resultZip.resultInfo as String, TeleReportBean::class.java)

                // The IPG type comes from the live BLE session, and a missing commands factory,
                // IPG info or type stops the flow with a restore failure.
                val type = pinsBLE.ipgCommService.commandsFactory?.ipgInfo?.ipgType
                if (type == null){
                    showRestoreFail()
                    return@launch
                }

                val shandshakinfo = pinsBLE.ipgCommService.preHandshakeResult

                // The body must have at least two characters, for example "[{...}]" becomes
                // "{...}"; a shorter body makes substring throw, which the catch turns into a
                // restore failure.
                val serialBean = TeleResultZipBean(
                    shandshakinfo,
                    teleReportBean.result_body.substring(1, teleReportBean.result_body.length - 1)//去掉中括号
                )

                val parser = RemoteProtocolFactory.parseParam(type!!,serialBean.jsonParser)!!

                val telemetryDataBean = TelemetryDataBean()
                // origin must be a Number and is truncated by toInt, and the serial's parsed value
                // must be a String, or the cast throws.
                telemetryDataBean.tele_stimid = (parser.serial.origin as Number).toInt()
                telemetryDataBean.serial = parser.serial.parser as String
                telemetryDataBean.tele_model = type.rawValue.toInt()
                telemetryDataBean.tele_result = JsonTools.toJson(serialBean.param)
                telemetryDataBean.tele_parser = serialBean.jsonParser
                // The login source depends on whether the running app is "app_remote_program", and
                // either choice is stored as a string.
                telemetryDataBean.tele_source = ( if(RemoteContext.share.appName == "app_remote_program")RemoteConfig.login_source_remoteProgram else RemoteConfig.login_source_joinPins ).toString()
                telemetryDataBean.tele_device = SystemTools.getDeviceId()
                telemetryDataBean.tele_patientname = ""
                val customName = "起搏器自诊（Android）-" + "用户自检"
                telemetryDataBean.tele_note = customName
                telemetryDataBean.user_id = getUserId()
                telemetryDataBean.tele_createdate = java.util.Date()

                // The telemetry record has to be stored by the parse service before the server
                // upload is attempted.
                val addTelemetryDataResult = remoteProgram.pinsRemoteParseService.addTelemetryData(telemetryDataBean)
                if (!addTelemetryDataResult.isSuccess) {
                    showRestoreFail()
                    return@launch
                }

                saveTeleproInfo(telemetryDataBean, count)
            } catch (e: Exception) {
                showRestoreFail()
                return@launch
            }

        }
    }

    private fun saveTeleproInfo(data: TelemetryDataBean, type: Int) {
        if (mRemoteIPGUpdateBean != null) {
            // When an update bean is present with finished equal to 0, success is shown right
            // away, with no upload and no restoreParam call; a null bean or any other finished
            // value goes on to the upload.
            if (mRemoteIPGUpdateBean!!.finished == 0) {
                showSuccess()
                return
            }
        }
        // user_id is sent as 0, while createuserid and patient_id both take the current user id;
        // record_id is null when there is no update bean.
        val params = ParamMap()
            .addParam("tele_model", data.tele_model)
            .addParam("tele_result", data.tele_result)
            .addParam("tele_source", data.tele_source)
            .addParam("tele_device", data.tele_device)
            .addParam("user_id", 0)
            .addParam("tele_createdate", data.tele_createdate)
            .addParam("createuserid", getUserId())
            .addParam("sn", data.serial)
            .addParam("record_id", mRemoteIPGUpdateBean?.record_id)
            .addParam("patient_id", getUserId())

        params.addParam("tele_note", "IPG无线升级-后-脉冲发生器自诊成功")
        // Both error callbacks show the restore failure and return true, while a success shows the
        // success state before reporting the restored parameters.
        Ant.fly(
            activity,
            pinsDevApiService.saveTeleproInfo(params),
            object : Callback<Any>() {
                override fun onSuccess(data: Any?) {
                    showSuccess()
                    restoreParamSuccess()
                }

                override fun onAppError(response: HttpResponse<Any>?): Boolean {
                    showRestoreFail()
                    return true
                }

                override fun onError(throwable: Throwable?): Boolean {
                    showRestoreFail()
                    return true
                }
            })
    }

    /**
     * Tells the server that parameters were restored for the update record and notice, sending the
     * fixed values restore_param 3 and is_restore 0; the response is not used and the screen is
     * already in the success state.
     */
    private fun restoreParamSuccess() {
        if (mRemoteIPGUpdateBean == null) return
        val params = ParamMap()
            .addParam("id", mRemoteIPGUpdateBean?.record_id)
            .addParam("notice_id", mRemoteIPGUpdateBean?.id)
            .addParam("restore_param", 3)
            .addParam("is_restore", 0)
        Ant.fly(
            activity,
            pinsDevApiService.restoreParam(params),
            object : Callback<Any>() {
                override fun onSuccess(data: Any?) {

                }
            })
    }
}
