/*
 * Runs a user-started self-check of the pulse generator over Bluetooth, from a screen whose layout
 * first depends on whether a controller is bound. The start button checks binding and the adapter,
 * shows the progress bar and calls startCheck, which runs ipgSelfDiagnosis. That callback sends
 * errors to a tip popup or the failure screen, or hands the telemetry map to updalodRecord, which
 * builds a TelemetryDataBean, uploads it and opens the result screen. Every button treats a
 * visible progress bar as "check running". cancelCheck, set when the user abandons a check, stops
 * later result or failure navigation. onResume re-runs checkBind so the layout follows binding
 * changes made on other screens.
 */
package com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.pins_android_log.logFile.AppBusinessType
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinBusiness.remoteParser.ParserFollowUpScene
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEAppType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.ipgSelfDiagnosis
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.ipgDiagnosisStop
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.offBluetoothAdapterStateChange
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.onBluetoothAdapterStateChange
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.network.data.TelemetryDataBean
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteConfig
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProgram
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProtocolFactory
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteBindControllerActivity0
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteBindControllerActivity3
import com.torvitor.pinscomponentremoteprogram.section.deviceBinding.RemoteBindControllerVideoActivity
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils
import com.torvitor.pinscomponentremoteprogram.utils.PinsRemoteErrorUtils
import com.torvitor.pinscomponentremoteprogram.utils.checkBluetoothPermisson
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.torvitor.pinscomponentremoteprogram.utils.uploadRemotePermission
import com.torvitor.pinscomponentremoteprogram.view.ChangeTextView

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Screen for the pulse generator self-check. The Bluetooth state lives in the PinsBLE and
 * RemoteProgram singletons, so a diagnosis or connection started here can outlive this activity
 * unless it is stopped or disconnected first.
 */
class RemoteDetectionMainActivity :  BaseNewActivity() {
    /**
     * Set to true whenever the user abandons a check, and set back to false only in startCheck.
     * toDetectionResult, showTip and toFail read it on the UI thread and skip navigation when it
     * is true.
     */
    var cancelCheck = false

    /**
     * Last result of getBindDevice, refreshed by checkBind and toBindPicture. A null value makes
     * the layout show the unbound state.
     */
    var bindData: PinsBLEBindDevice? = null

    /**
     * Error from the latest failed step. The diagnosis callback or updalodRecord sets it, and
     * toFail reads it to look up the remote error code.
     */
    var pinsError: PinsBLEError? = null

    val remoteProgram = RemoteProgram.instance
    val pinsBLE: PinsBLE = PinsBLE.shared

    override fun getLayoutId(): Int {
        return R.layout.activity_detection_module_main
    }

    override fun build() {
        context.hideToolbar()

        // If a check is running, the user must confirm stopping before the bind flow opens.
        // toBindView itself calls stopDetection, so this listener has no separate stop call.
        findViewById<View>(R.id.mNoBindCl).setOnClickListener { v: View? ->
            if (findViewById<ProgressBar>(R.id.progress_bar).visibility == View.VISIBLE) {
                AlertDialog.showDialog(context as Activity, getString(R.string.tip_checking_stop))
                    .setOnOkListener {
                        cancelCheck = true
                        toBindView()
                        true
                    }
            } else {
                toBindView()
            }
        }
        findViewById<View>(R.id.mBindCl).setOnClickListener { v: View? ->
            if (findViewById<ProgressBar>(R
                    .id.progress_bar).visibility == View.VISIBLE) {
                AlertDialog.showDialog(context as Activity, getString(R.string.tip_checking_stop))
                    .setOnOkListener {
                        cancelCheck = true
                        toBindView()
                        true
                    }
            } else {
                toBindView()
            }
        }
        val topLayout = findViewById<View>(R.id.mTitleLayout)
        val mTitleTv = topLayout.findViewById<ChangeTextView>(R.id.mTitleTv)
        mTitleTv.text = getString(R.string.label_pulse_generator_check)

        val mLeftImg = topLayout.findViewById<ImageView>(R.id.mLeftImg)
        mLeftImg.setOnClickListener { v: View? -> onBackPressed() }
        topLayout.findViewById<View>(R.id.mBackRv).setOnClickListener { v: View? -> onBackPressed() }
        // Unlike the bind listeners, this path calls stopDetection explicitly because opening the
        // record screen does not stop the check itself.
        findViewById<View>(R.id.mCheckRecord).setOnClickListener { v: View? ->
            if (findViewById<ProgressBar>(R.id.progress_bar).visibility == View.VISIBLE) {
                AlertDialog.showDialog(context as Activity, getString(R.string.tip_checking_stop))
                    .setOnOkListener {
                        cancelCheck = true
                        stopDetection()
                        startActivity(Intent(context, RemoteDetectionRecordActivity::class.java))
                        true
                    }
            } else {
                startActivity(Intent(context, RemoteDetectionRecordActivity::class.java))
            }
        }
        findViewById<View>(R.id.mImageRv).setOnClickListener { v: View? ->
            if (findViewById<ProgressBar>(R.id.progress_bar).visibility == View.VISIBLE) {
                AlertDialog.showDialog(context as Activity, getString(R.string.tip_checking_stop))
                    .setOnOkListener {
                        cancelCheck = true
                        stopDetection()
                        toBindPicture()
                        true
                    }
            } else {
                toBindPicture()
            }
        }
        findViewById<View>(R.id.mVideoPlayer).setOnClickListener { v: View? ->
            if (findViewById<ProgressBar>(R.id.progress_bar).visibility == View.VISIBLE) {
                AlertDialog.showDialog(context as Activity, getString(R.string.tip_checking_stop))
                    .setOnOkListener {
                        cancelCheck = true
                        stopDetection()
                        toVideo()
                        true
                    }
            } else {
                toVideo()
            }
        }
        // The guards run in order: a controller must be bound, Bluetooth must be on, and no check
        // may already be running. While a check runs, this same button works as a stop button
        // behind a confirmation dialog.
        findViewById<View>(R.id.button_start).setOnClickListener { v: View? ->
            if (findViewById<View>(R.id.mNoBindCl).visibility == View.VISIBLE) {
                Toast.makeText(
                    context,
                    getString(R.string.bind_controller_first),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            if (!BluetoothUtils.isBluetoothEnabled(this)) {
                val blueDialogAlertDialog = AlertDialog.showDialog(
                    context as Activity,
                    getString(R.string.tip_bluetooth_open_info)
                )
                blueDialogAlertDialog.setOkLabel(getString(R.string.confirm))
                blueDialogAlertDialog.setOnOkListener {
                    // Opens the system Bluetooth settings screen instead of turning the adapter on
                    // from here.
                    startActivity(Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS))
                    true
                }
                return@setOnClickListener
            }
            if (findViewById<ProgressBar>(R.id.progress_bar).visibility == View.VISIBLE) {
                val dialog = AlertDialog.showDialog(
                    context as Activity,
                    getString(R.string.tip_checking_stop)
                )
                dialog.setOnOkListener {
                    cancelCheck = true
                    stopDetection()
                    true
                }
                // Only this stop dialog shows a cancel button, so the user can keep the running
                // check.
                dialog.showCancelButton(true)
                return@setOnClickListener
            }

            // Making the progress bar visible is what marks the check as running for every other
            // listener. stopDetection and disconnectIpg hide it again.
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.button_start).text =
                getString(R.string.label_ipg_checking)
            startCheck()
        }
        // The listener is keyed by this activity class and removed with the same key in
        // onBackPressed and onDestroy.
        onBluetoothStateChange()
    }

    /**
     * Events that arrive while the activity has no window focus are ignored. When the adapter
     * turns off, both the IPG and the patient programmer are marked as not connected, so
     * startCheck does not treat a dead link as still connected.
     */
    private fun onBluetoothStateChange(){
        PinsBLE.shared.onBluetoothAdapterStateChange(this::class.java){ isOn->
            if (!this.hasWindowFocus()){
                return@onBluetoothAdapterStateChange
            }
            if (!isOn){
                PinsBLELogUtils.share.PinsBLELogWaring(message ="监听到手机蓝牙开关关闭，将设备连接状态刷新为未连接")
                PinsBLE.shared.bluetoothIpg?.hasBeenConnected = false
                PinsBLE.shared.patientProgrammer?.hasBeenConnected = false
            }
        }
    }

    /**
     * The listener is removed and cancelCheck is set before disconnecting, so a diagnosis callback
     * that arrives late does not open a result or failure screen over the finishing activity.
     */
    override fun onBackPressed() {
        PinsBLE.shared.offBluetoothAdapterStateChange(this::class.java)
        cancelCheck = true
        stopDetection()
        finish()
    }

    private fun startCheck() {
        uploadRemotePermission(this)
        // An IPG that is still connected is dropped first so the diagnosis starts from a fresh connection
        PinsBLE.shared.currentDevice?.let {
            // The disconnect runs on a background coroutine while the calling thread sleeps 2000
            // ms. The new diagnosis therefore starts only after that pause.
            if(it.deviceType.isIpg() && it.hasBeenConnected){
                GlobalScope.launch(Dispatchers.Default) {
                    PinsBLE.shared.disconnectIPG()
                }
                SystemClock.sleep(2000)
            }
        }
        // Reset only after the pause, so that a stop request from an earlier run does not suppress
        // this run's outcome.
        cancelCheck = false
        PinsBLELogUtils.share.PinsBLELogWaring(null, "开始脉冲发生器自诊", linkedMapOf(), AppBusinessType.ipg_check)
        // Requests a telemetry self-diagnosis through the patient programmer link. The connection
        // callback only logs, and the final callback gets both the result and the error.
        pinsBLE.ipgSelfDiagnosis(
            PatientProgrammerCommuType.PPMBLE,
            PinsBLECommandType.telemetry,
            {isConnect->
                PinsBLELogUtils.share.PinsBLELogWaring("脉冲发生器自诊，ip连接状态:$isConnect")
            },
            null,
            ParserFollowUpScene.ipgSelfCheck()
        ) { _, result, error ->
            PinsLogger.logInfo("自诊完成,错误信息:$error,返回数据:$result")
            // Error routing by bound type, defaulting to PINS when nothing is bound. For an IPG,
            // scanTimeout shows the positioning tip and any other error fails. For a new charger
            // or programmer, scanTimeout fails if the programmer had connected and shows the tip
            // if it had not. All other types fail.
            if(error!=null){
                pinsError = error
                val type = PinsBLE.shared.bindDevice?.type?:PinsBLEDeviceType.PINS
                if(type.isIpg()){
                    if(pinsError ==PinsBLEConnectionError.scanTimeout){
                        showTip(type)
                    }else{
                        toFail()
                    }
                }else if(type.isNewChargerOrProgrammer()){
                    if(pinsError ==PinsBLEConnectionError.scanTimeout){
                        if(PinsBLE.shared.patientProgrammer?.hasBeenConnected==true){
                            toFail()
                        }else{
                            showTip(type)
                        }
                    }else{
                        toFail()
                    }
                }else{
                    this.toFail()
                }
                return@ipgSelfDiagnosis
            }
            // A result that is not a map is treated as an empty map, so it is reported as
            // responseDataEmpty instead of throwing.
            val result_map = result as? MutableMap<String, Any>?: mutableMapOf<String, Any>()
            if(result_map.isEmpty()){
                pinsError = PinsBLEProgramError.responseDataEmpty
                toFail()
                return@ipgSelfDiagnosis
            }
            updalodRecord(result_map)
        }
    }

    /**
     * Prompts with the device name and has no cancel button. Confirming stops any diagnosis,
     * unbinds, and lets checkBind switch the layout to the unbound state.
     */
    private fun resetBind() {
        AlertDialog.showDialog(
            context as Activity,
            String.format(
                context.getString(R.string.charger_state_changed_rebind),
                BluetoothUtils.getDeviceName(this)
            )
        ) {
            val deviceInfo = PinsBLE.shared.bindDevice
            PinsBLELogUtils.share.PinsBLELogWaring(message = "解除设备绑定，deviceType:${deviceInfo?.type?.name}, sn:${deviceInfo?.sn},deviceId:${deviceInfo?.deviceId}")
            PinsBLE.shared.ipgDiagnosisStop()
            PinsBLE.shared.unBindDevice()
            checkBind()
            true
        }.showCancelButton(false)
    }

    /**
     * Runs off the main thread. Every exit either calls toFail or uploads and navigates, and any
     * exception, including failed casts or parsing, is reported as unKnownError.
     */
    private fun updalodRecord(result_map: Map<String, Any>) {
        GlobalScope.launch(Dispatchers.Default) {
            try {
                // The record's source tag depends on the app type: s503 uses the remote-program
                // source, every other type uses the join source.
                val login_source =
                    if (PinsBLE.shared.appType == PinsBLEAppType.s503) RemoteConfig.login_source_remoteProgram.toString() else RemoteConfig.login_source_joinPins.toString()
                val ipgType = pinsBLE.ipgCommService.commandsFactory?.ipgInfo?.ipgType
                // With no IPG type known to the command factory, the telemetry cannot be parsed,
                // so this case is reported as deviceNotConnect.
                if (ipgType == null){
                    pinsError = PinsBLEConnectionError.deviceNotConnect
                    toFail()
                    return@launch
                }
                // Missing or non-string entries become empty strings. An empty parser string fails
                // the check, while an empty tele_result is still uploaded.
                val tele_parser = result_map["tele_parser"] as? String?:""
                val tele_result = result_map["tele_result"] as? String?:""
                if(tele_parser.isEmpty()){
                    pinsError = PinsBLEProgramError.parserError
                    toFail()
                    return@launch
                }
                // Parsing depends on the IPG type. A null parse result throws at the !! below and
                // ends up as unKnownError through the catch.
                val parser = RemoteProtocolFactory.parseParam(ipgType, tele_parser)
                val record = TelemetryDataBean()
                // The serial's raw numeric value becomes the stimulator id, and its parsed text
                // becomes the serial string.
                record.tele_stimid = (parser!!.serial.origin as Number).toInt()
                record.serial = parser.serial.parser as String
                // rawValue must be a numeric string. Otherwise toInt throws and the catch reports
                // unKnownError.
                record.tele_model = ipgType.rawValue.toInt()
                record.tele_result = tele_result
                record.tele_parser = tele_parser
                record.tele_source = login_source
                record.tele_device = SystemTools.getDeviceId()
                record.tele_patientname = ""
                record.tele_note = "起搏器自诊（Android）-用户自检"
                record.user_id = com.torvitor.pinscomponentremoteprogram.utils.getUserId()
                record.tele_createdate = Date()

                val res =
                    remoteProgram.pinsRemoteParseService.addTelemetryData(record)
                // On success the IPG link is dropped before the result screen opens. On failure
                // the service's own error is kept for toFail.
                if (res.isSuccess) {
                    disconnectIpg()
                    toDetectionResult(record)
                    return@launch
                }
                pinsError = res.error
                toFail()
            } catch (e: Exception) {
                pinsError = PinsBLEProgramError.unKnownError
                PinsLogger.logWarn("自诊失败：${e.message}")
                toFail()
            }
        }
    }

    /**
     * cancelCheck is read on the UI thread when navigating, so a stop confirmed while the upload
     * was still running prevents the result screen from opening.
     */
    private fun toDetectionResult(record: TelemetryDataBean) {
        runOnUiThread {
            if (cancelCheck) {
                return@runOnUiThread
            }
            val intent = Intent(
                context,
                RemoteDetectionResultActivity::class.java
            )
            // The result screen reads the uploaded record back under this key.
            intent.putExtra("P_TELEPRO_BEAN", record)
            context.startActivity(intent)
        }
    }

    /**
     * The check UI is reset and the link disconnected before the cancel test, so even a cancelled
     * run leaves the connection closed. A fresh copy of this screen's layout is inflated only to
     * serve as the popup anchor.
     */
    private fun showTip(deviceType:PinsBLEDeviceType) {
        stopDetection()
        if(cancelCheck){
            cancelCheck = true
            return
        }
        runOnUiThread{
            val view = LayoutInflater.from(
                context
            ).inflate(R.layout.activity_detection_module_main, null)
            val popupWindow = RemoteCheckTipPopupWindow(context, deviceType);
            popupWindow.showPop(view)
        }
    }

    private fun toFail() {
        runOnUiThread {
            val deviceType =
                PinsBLE.shared.getCurrentDevice(PinsBLE.shared.communicationType, PinsBLECommandOperatorType.pcCommand)?.deviceType
            val ipgtype = this.pinsBLE.ipgInfo?.ipgType?:PinsBLEDeviceType.PINS
            val bindDeviceType = this.pinsBLE.bindDevice?.type?:PinsBLEDeviceType.PINS
            if(bindDeviceType==PinsBLEDeviceType.T902 || deviceType?.supportedBLE()==true){

            }
            // The detection UI is reset and the IPG disconnected on every failure. Only navigation
            // to the failure screen is skipped when the user has cancelled.
            val error = PinsRemoteErrorUtils.getRemoteErrorCode(pinsError)
            PinsLogger.logWarn("脉冲发生器自诊错误："+PinsBLEErrorDescription(pinsError) +"，对应远程错误码:${error?.code}")
            disconnectIpg()
            if(cancelCheck){
                cancelCheck = true
                return@runOnUiThread
            }
            RemoteDetectionFailNewActivity.startActivity(context, error, pinsError)
        }
    }

    private fun toVideo() {
        RemoteBindControllerVideoActivity.start(context, 2, true)
    }

    /**
     * The controller model is sent to the picture guide. This activity's own intent carries the
     * extras and is sent to RemoteBindControllerActivity3 through setClass.
     */
    private fun toBindPicture() {
        bindData = pinsBLE.patientProgramService.getBindDevice()
        val originName = bindData?.originName?:""
        val type = bindData?.type?:PinsBLEDeviceType.PINS
        // The controller model is taken from the bound device's name, falling back to its type
        if (originName.contains("701") || originName.contains("732")) {
            intent.putExtra("controller_type", RemoteConfig.CONTROLLER_701)
        } else if (originName.contains("702") || originName.contains("721") || originName.contains("733")) {
            intent.putExtra("controller_type", RemoteConfig.CONTROLLER_702)
        } else if (originName.contains("802") || originName.contains("821")) {
            intent.putExtra("controller_type", RemoteConfig.CONTROLLER_802)
        } else if( type.isNewChargerOrProgrammer()){
            if (type.supportRecharge()) {
                intent.putExtra("controller_type", RemoteConfig.CONTROLLER_803)
            } else {
                intent.putExtra("controller_type", RemoteConfig.CONTROLLER_703)
            }
        }else {
            intent.putExtra("controller_type", RemoteConfig.CONTROLLER_802)
        }
        intent.putExtra("isInBindingProcess", false)
        intent.setClass(this@RemoteDetectionMainActivity, RemoteBindControllerActivity3::class.java)
        startActivity(intent)
    }

    /**
     * Posting to the UI thread lets background callbacks such as showTip call this. Besides
     * resetting the button and progress bar, it closes the whole connection with disConnect(true).
     */
    private fun stopDetection(){
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.button_start).text =
                this.getString(R.string.label_start_check)
            pinsBLE.disConnect(true)
        }
    }

    /**
     * Same UI reset as stopDetection, but only the IPG link is dropped, through disconnectIPG.
     */
    private fun disconnectIpg(){
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.button_start).text =
                this.getString(R.string.label_start_check)
            PinsBLE.shared.disconnectIPG()
        }
    }

    override fun onDestroy() {
        // Removal uses the same class key as registration and also happens in onBackPressed, so
        // the listener is removed again here when the activity ends by another route.
        PinsBLE.shared.offBluetoothAdapterStateChange(this::class.java)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Binding can change on the bind screens this activity opens, so the layout is rebuilt
        // each time the activity returns to the foreground.
        checkBind()
    }

    /**
     * Any running check is stopped first. With Bluetooth permission granted, the bind video opens;
     * without it, RemoteBindControllerActivity0 opens.
     */
    private fun toBindView() {
        stopDetection()
        if (checkBluetoothPermisson(context)) {
            RemoteBindControllerVideoActivity.start(context, 1, false)
        } else {
            startActivity(
                Intent(
                    this@RemoteDetectionMainActivity,
                    RemoteBindControllerActivity0::class.java
                )
            )
        }
    }

    /**
     * When bindData is null, the mNoBindCl section becomes visible, and the start button reads
     * that visibility to refuse to start. The gray and blue backgrounds only show this state.
     */
    private fun checkBind() {
        bindData = pinsBLE.patientProgramService.getBindDevice()
        if (bindData == null) {
            findViewById<ConstraintLayout>(R.id.mNoBindCl).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.mBindCl).visibility = View.GONE
            findViewById<View>(R.id.mViewTop).visibility = View.GONE
            findViewById<ImageView>(R.id.mLogo).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.mVideoInfo).visibility = View.GONE
            (findViewById<View>(R.id.button_start) as TextView).background =
                ContextCompat.getDrawable(
                    context, R.drawable
                        .shape_circle_gray_default
                )
        } else {
            findViewById<ConstraintLayout>(R.id.mBindCl).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.mNoBindCl).visibility = View.GONE
            findViewById<View>(R.id.mViewTop).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mLogo).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.mVideoInfo).visibility = View.VISIBLE
            val mControllerTv = findViewById<TextView>(R.id.mControllerTv)
            // Shows the bound type's name, with PINS as the fallback when the type is null.
            mControllerTv.text = bindData?.type?.name?: PinsBLEDeviceType.PINS.name
            val mBlueAddress = findViewById<TextView>(R.id.mBlueAddress)
            mBlueAddress.text = bindData?.deviceId
            (findViewById<View>(R.id.button_start) as TextView).background =
                ContextCompat.getDrawable(
                    context, R.drawable
                        .selector_circle_blue
                )

            // Instructions depend on the bound type. T902 gets a single hint, and the picture
            // guide row is hidden. New chargers or programmers get two hints that include the
            // Bluetooth device name. Every other type gets the generic remote-mode and alignment
            // hints.
            val type = bindData?.type?:PinsBLEDeviceType.PINS
            if (type == PinsBLEDeviceType.T902) {
                (findViewById<View>(R.id.mContent1) as TextView).text =
                    getString(R.string.t902_remote_tip)
                (findViewById<View>(R.id.mContent2) as TextView).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.mImageRv).visibility = View.GONE
            }else if(type.isNewChargerOrProgrammer()){
                (findViewById<View>(R.id.mContent1) as TextView).text =
                    getString(R.string.R803_remote_tip,BluetoothUtils.getDeviceName(this))
                (findViewById<View>(R.id.mContent2) as TextView).text =
                    getString(R.string.charge_close_to_ipg,BluetoothUtils.getDeviceName(this))
                (findViewById<View>(R.id.mContent2) as TextView).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.mImageRv).visibility = View.VISIBLE
            } else{
                (findViewById<View>(R.id.mContent2) as TextView).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.mImageRv).visibility = View.VISIBLE
                (findViewById<View>(R.id.mContent1) as TextView).text =
                    getString(R.string.put_device_into_remote_mode)
                (findViewById<View>(R.id.mContent2) as TextView).text =
                    this.getString(R.string.alignment_pulser)
            }
        }
    }
}
