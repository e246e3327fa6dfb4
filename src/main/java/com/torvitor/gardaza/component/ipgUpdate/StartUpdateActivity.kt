/*
 * Runs a firmware update of a pulse generator from one screen. It reads the package description,
 * device info and restore instructions from the launching Intent, then, on a retry tap, chains
 * connect, handshake, package check, reset, start and instruction transfer on one background
 * worker. Each step either calls the next directly or submits it to that worker. Any failure
 * switches which one of four state panels is visible, through runOnUiThread. Fields such as
 * commandService, mDevInfo, recordId, currentIndex and returnCheck are shared between the worker
 * and the UI thread. Progress comes in through a registered listener, and server calls record the
 * start, success or failure of the update.
 */
package com.torvitor.gardaza.component.ipgUpdate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.torvitor.brasavel.commond.device.base.BasePulser
import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.bluetooth.ProtocolFactory
import com.torvitor.brasavel.business.ItemInsBody
import com.torvitor.brasavel.business.UpdateInfoBean
import com.torvitor.brasavel.business.UpdateItem
import com.torvitor.brasavel.listener.ECGProportionListener
import com.torvitor.base_common.utils.MD5
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.component.remoteUpdate.StartUpdateBean
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.ProportionLineView
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.utils.JsonTools

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.runBlocking

class StartUpdateActivity : BaseActivity() {

    /**
     * A single-thread executor, so every submitted step runs one after another on one worker. A
     * nested submit, as in checkSource, continueUpdate or mConnectIpG, queues behind the task that
     * is running now and never runs beside it. onDestroy shuts it down with shutdownNow.
     */
    val mUpdateExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * These are the four panels that every show* method toggles: the id passed in becomes VISIBLE
     * and the other three become GONE. A new state panel must be added to this list, or it will
     * never be hidden.
     */
    private val mStateIdList = listOf(R.id.mNeedUpdateLl, R.id.mUpdatingLl, R.id.mFailedLl,R.id.mSucceedLl);

    /**
     * Assigned only in toHandShake; reading it before a handshake has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mShakeHandResult: CommandResult
    var commandService = CommandService.instance
    /**
     * Starts as the HANSDSHAKEDEVICE extra and is replaced by the handshake result as JSON.
     * upLoadStartLog sends it as device_data.
     */
    var mDevInfo: String = ""
    lateinit var updateInfoBean: UpdateInfoBean
    var serialId: String = ""           //序列号

    lateinit var startUpdateBean: StartUpdateBean
    /**
     * Written by mUpdateProportion from progress callbacks on the UI thread and read on the worker
     * after the instruction run, to tell whether the last instruction was reached.
     */
    var currentIndex = 0     //当前执行成功的指令值为当前执行指令位置值
    /**
     * Starts from the Intent extra and is overwritten when the start-log response arrives. Success
     * and failure uploads send it as "id".
     */
    var recordId = 0                //本次更新记录
    var noticeId = 0              //每个通知id特有的id

    var deviceName: String = ""
    lateinit var detail: PatientDetail
    var instructionData: String = ""
    var telepro_data: String = "" //远程
    var updateSuccessTime :Long = 0  //更新成功的时间戳
    /**
     * Stays false until continueUpdate begins sending the start instruction. From then on the
     * final retry button reopens the check screen instead of retrying here.
     */
    var returnCheck = false
    var longevity_threshold = 0
    var user_time = 0


    override fun getLayoutId(): Int {
        return R.layout.activity_start_activity
    }

    override fun build() {
        serialId = intent.getStringExtra("serial_id") ?: ""
        deviceName = intent.getStringExtra("DEVICE_MODE") ?: ""
        // updateInfoBean is lateinit, so it must be set here before any update step or click
        // handler reads it.
        updateInfoBean = JsonTools.fromJson(intent.getStringExtra("ipg_update_info"), UpdateInfoBean::class.java)
        mDevInfo = intent.getStringExtra("HANSDSHAKEDEVICE") ?: ""
        recordId = intent.getIntExtra("RESTORE_PARAMETERS_KEY_ID", 0)
        noticeId = intent.getIntExtra("notice_id", 0)
        instructionData = intent.getStringExtra("RESTORE_PARAMETERS_KEY_PARAMETERS") ?: ""
        telepro_data = intent.getStringExtra("param_result") ?: "" //远程
        // A payload of five characters or fewer counts as absent. For example, "[]" has 2
        // characters and skips parsing. A parse failure is only logged and leaves
        // recovery_ins_body as the bean already had it.
        if (instructionData.isNotEmpty() && instructionData.length > 5){
            postlog("旧版历史更新记录id和恢复参数指令：id = ${recordId} ，recovery_ins_body=${instructionData}")
            try {
                updateInfoBean.recovery_ins_body = JsonTools.fromJson(instructionData, object : TypeToken<List<ItemInsBody>>() {})
            } catch (e : Exception){
                postlog("json解析失败${updateInfoBean.recovery_ins_body}")
            }
        }
        // Keeps the screen on while the long update runs; onPause clears the flag again.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        title = "安装更新"

        detail = UserUtils.getUserDetail()
        // Registered here and removed in onDestroy. It drives the progress line and currentIndex.
        CommandService.instance.registerProportionListener(mUpdateProportion)
        ProtocolFactory.init()

        setTitleBack { onBackPressed() }

        // Shows the progress marker and resets the line so a new run starts from zero.
        findViewById<ProportionLineView>(R.id.mUpdatingLine).showCircle(true)
        findViewById<ProportionLineView>(R.id.mUpdatingLine).reset()

        val mNeedUpdateLl = findViewById<LinearLayout>(R.id.mNeedUpdateLl)
        // On the need-update panel, Bluetooth is checked first. If it is off, the failed panel
        // shows the Bluetooth message and nothing is submitted to the worker.
        findViewById<Button>(R.id.mRetryBt).setOnClickListener {
           if(!BluetoothUtils.isBluetoothEnabled(mNeedUpdateLl.context as Activity)){
               showNoBlueState(R.id.mFailedLl)
           } else {
               startUpdate()
           }
       }

        val mFailedLl = findViewById<LinearLayout>(R.id.mFailedLl)
        // Before the start instruction has gone out, this button retries the whole flow here.
        // Afterwards it opens IPGUpdateCheckActivity with the serial and device mode and closes
        // this screen.
        findViewById<Button>(R.id.mFinalRetryBt).setOnClickListener {
            if (returnCheck) {
                val intent = Intent(mFailedLl.context, IPGUpdateCheckActivity::class.java)
                intent.putExtra("serial_id", serialId)
                intent.putExtra("DEVICE_MODE", deviceName)
                startActivity(intent)
                finish()
            } else {
                if (!BluetoothUtils.isBluetoothEnabled(mFailedLl.context as Activity)){
                    showNoBlueState(R.id.mFailedLl)
                } else {
                    startUpdate()
                }
            }
        }

        findViewById<Button>(R.id.mCancelBt).setOnClickListener {
            toIPGDetail()
        }
        findViewById<TextView>(R.id.mAlertTv2).setOnClickListener {
            // The dialog's confirm lambda returns true. If no activity can handle the dial Intent,
            // the exception is caught and a toast is shown instead.
            AlertDialog.showDialog(context, "是否拨打电话联系客服？",{
                val intent =  Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"))
                try {
                    context?.startActivity(intent)
                } catch (e : Exception) {
                    UiUtils.showToast(context, "无法拨打电话")
                }
                true
            },true)
        }

        findViewById<Button>(R.id.mBackDetailBt).setOnClickListener {
            toIPGDetail()
        }

        // The user chose to restore parameters. The server gets restore_param 1, then
        // RestoreParametersActivity receives the record id, the bean as JSON, both instruction
        // payloads and the success timestamp. This screen stays open.
        findViewById<TextView>(R.id.tv_restore).setOnClickListener {
           runOnUiThread {
               upLoadSuccessLog(1)
               //跳转参数恢复
               val intent = Intent(this, RestoreParametersActivity::class.java)
               intent.putExtra("record_id", recordId)
               intent.putExtra("ipg_update_info", JsonTools.toString(updateInfoBean))
               intent.putExtra("ParamRecoverData",instructionData)
               intent.putExtra("param_result",telepro_data)
               intent.putExtra("update_time",updateSuccessTime)
               startActivity(intent)
           }
        }

        // The user declined the restore. The server gets restore_param 2, the success panel is
        // shown and the restore choice row is hidden.
        findViewById<TextView>(R.id.tv_no_restore).setOnClickListener {
            runOnUiThread {
                upLoadSuccessLog(2)
                showState(R.id.mSucceedLl)
                UiUtils.hide(findViewById<LinearLayout>(R.id.ll_resotre))
            }
        }
    }

    /**
     * 开始更新
     */
    private fun startUpdate() {
        // Resets returnCheck and updateSuccessTime so a retry starts clean. It shows the updating
        // panel and then runs the connection on the worker, off the UI thread.
        returnCheck = false
        updateSuccessTime = 0
        showState(R.id.mUpdatingLl)
        mUpdateExecutor.submit {
            connectPPm()
        }
    }

    /**
     * 连接PPM
     * */
    private fun connectPPm() {
        // If the service or its Bluetooth service is missing, the service is started. The worker
        // then polls every 200 ms until both exist, with no timeout, so it waits until the service
        // is up.
        val isBlueToothOff = commandService == null || commandService.bluetoothService == null
        if (isBlueToothOff) {
            ComponentUtils.startService(context, CommandService::class.java)
        }
        while (CommandService.instance == null || CommandService.instance.bluetoothService == null) {
            ThreadUtils.sleep(200)
        }
        commandService = CommandService.instance
        // begin() comes before connectPPM(). Only CONNECT_SUCCESS moves on; any other state shows
        // the controller failure panel and stops the connection.
        commandService.begin()
        val status = commandService.connectPPM()
        if (status === BluetoothState.CONNECT_SUCCESS) {
            mContinue()
        } else {
            showFailControllerConnect(R.id.mFailedLl)
        }
    }

    /**
     * A handshake runs when no pulser is loaded, or when the pulser can connect but the remote BLE
     * link is down. Otherwise the flow goes straight to the package check and reuses the existing
     * mDevInfo. Any exception shows the communication failure.
     */
    private fun mContinue() {
        try {
            val currentPulser = commandService.loadCurrentPulser<BasePulser>()
            if (currentPulser == null) {
                toHandShake()
            } else {
                if (commandService.isPulserConnectable && !commandService.remoteBleService.isConnected) {
                    toHandShake()
                } else {
                    checkSource(updateInfoBean)
                }
            }
        } catch (e: java.lang.Exception) {
            showCommunicationFail(R.id.mFailedLl)
        }
    }

    /**
     * The handshake has two stages, handshakeFirst and then ackHeaderCompete. If either reports an
     * error, the communication failure panel is shown. On success the result is stored as JSON in
     * mDevInfo before the package check.
     */
    private fun toHandShake() {
        if (commandService.handshakeFirst().doneError()) {
            showCommunicationFail(R.id.mFailedLl)
        } else {
            mShakeHandResult = commandService.ackHeaderCompete
            if (mShakeHandResult.doneError()) {
                showCommunicationFail(R.id.mFailedLl)
            } else {
                mDevInfo = JsonTools.toString(mShakeHandResult.resultZip)
                checkSource(updateInfoBean)
            }
        }
    }

    private fun mConnectIpG() {
        mUpdateExecutor.submit {
            try {
                if (commandService.isPulserConnectable){
                    commandService.autoBuildConnect()
                    if (!commandService.isPulserConnected) {
                        showNoIPGConnectState(R.id.mFailedLl)
                        return@submit
                    }
                }
                checkSource(updateInfoBean)
            } catch (e : Exception) {
                showNoIPGConnectState(R.id.mFailedLl)
            }

        }
    }

    /**
     * Reads the package from the fixed download path and compares its MD5 with file_sign. A
     * mismatch shows a verification toast and the other-failure panel. An empty file, or an empty
     * file_path, shows a package-missing toast. file_path is only tested for content; the file
     * read is always the fixed path.
     */
    private fun checkSource(data: UpdateInfoBean) {
        val instructionFile = FileUtils.getFileFromSD(FileUtils.getSdcardPath("/PINS/PinsLife2/download/") + "IPG_update.json")
        if (instructionFile.isNotEmpty() && !data.file_path.isNullOrEmpty()) {
            val md5 = MD5.toMD5(instructionFile)
            if (md5 != data.file_sign) {
                showToast("安装包校验不通过")
                showOtherFail(R.id.mFailedLl)
                return
            }

            mUpdateExecutor.submit {
                goToUpdate()
            }
        } else {
            showToast("安装包不存在")
            showOtherFail(R.id.mFailedLl)
        }
    }

    val mLogStorePrinter: LogStorePrinter =
        LogStorePrinter.getInstance()
    /**
     * Every message goes both to the plain log and to the log store, at warning level under the
     * online-update tag.
     */
    fun postlog( string : String){
        LogUtils.log("开始更新：${string}")
        mLogStorePrinter.putEvent("安装更新-" + string, LogConst.warning, "IpgOnlineUpdate")
    }

    /**
     * Sends the reset instruction. Controller types 0 and 1 send it inside runBlocking; other
     * types call run directly. On error the protocol event is logged and the reset failure panel
     * is shown. On success the worker waits 3 s, uploads the start log (exceptions ignored) and
     * calls continueUpdate.
     */
    private fun goToUpdate() {
        val result = CommandResult()
        postlog("复位指令：${JsonTools.toString(updateInfoBean.reset_ins_body)}")
        val userControllerType = CommandService.instance.bluetoothService.userControllerType
        if (userControllerType == 0 || userControllerType == 1) {
            runBlocking {
                CommandService.instance.run(listOf(updateInfoBean.reset_ins_body), result, false, false)
                if (result.doneError()) {
                    postlog("复位指令发送失败：${result.protocolException.protocolEvent}")
                    showResetFail(R.id.mFailedLl)
                }
            }
            // The check inside runBlocking only shows the failure. A return there cannot leave
            // this function, so this second check is what stops the flow.
            if (result.doneError()) return
            ThreadUtils.sleep(3000)
            try {
                upLoadStartLog()
            } catch (e : Exception) {}
            continueUpdate()
        } else {
            CommandService.instance.run(listOf(updateInfoBean.reset_ins_body), result, false, false)
            if (result.doneError()) {
                postlog("复位指令发送失败：${result.protocolException.protocolEvent}")
                showResetFail(R.id.mFailedLl)
            } else {
                ThreadUtils.sleep(3000)
                try {
                    upLoadStartLog()
                } catch (e : Exception) {}
                continueUpdate()
            }
        }
    }

    /**
     * The whole body is queued on the worker. returnCheck is set before the start instruction is
     * sent. Controller type 2 gets the full ins_array with its size through sendData. Other types
     * get only the first ins_body item's content written directly. A null start_ins_body throws on
     * the worker because of the non-null assertions.
     */
    private fun continueUpdate() {
        mUpdateExecutor.submit {
            returnCheck = true
            if (commandService.bluetoothService.userControllerType == 2) {
                postlog("ok300开始更新的指令：${JsonTools.toString(updateInfoBean.start_ins_body)}")
                commandService.sendData(
                    updateInfoBean.start_ins_body!!.ins_array,
                    updateInfoBean.start_ins_body?.ins_array!!.size
                )
            } else {  //非ok300
                postlog("ok200开始更新的指令：${JsonTools.toString(updateInfoBean.start_ins_body)}")
                commandService.bluetoothService.writeData((updateInfoBean.start_ins_body!!.ins_body[0] as UpdateItem).ins_content)
            }
            // After a 3 s pause, the reconnect and transfer are queued as a further task. They run
            // only after this task returns.
            ThreadUtils.sleep(3000)
            mUpdateExecutor.submit {
                try {
                    when(true){
                        // when(true) takes the first true branch. A connectable pulser is
                        // reconnected by its stored IPGAddress, or by auto-connect when that
                        // address is empty. If it is still not connected, the IPG connection
                        // failure is shown. A non-connectable pulser skips reconnection.
                        commandService.isPulserConnectable -> {
                            if (commandService.IPGAddress.isNullOrEmpty()) {
                                commandService.autoBuildConnect()
                            } else {
                                commandService.connectPulser(commandService.IPGAddress)
                            }
                            if (!commandService.isPulserConnected){
                                showNoIPGConnectState(R.id.mFailedLl)
                                return@submit
                            }
                        }
                        else -> {}
                    }
                }catch (e : Exception){
                    showNoIPGConnectState(R.id.mFailedLl)
                    return@submit
                }
                // This local shadows the field of the same name and is the one filled here.
                var startUpdateBean:UpdateIPGBean
                var iPGUpdateFile = ""
                try {
                    val result = CommandResult()
                    // Reads the same package file that checkSource verified and parses it as
                    // UpdateIPGBean. Its ins_body list is the instruction run sent next, with
                    // progress reported to mUpdateProportion.
                    iPGUpdateFile = FileUtils.getFileFromSD(FileUtils.getSdcardPath("/PINS/PinsLife2/download/") + "IPG_update.json")
                    startUpdateBean = JsonTools.fromJson(iPGUpdateFile, UpdateIPGBean::class.java)

                    commandService.run(startUpdateBean.ins_body,result,true)
                    // On error the connection is stopped and the worker waits 30 s before the
                    // other-failure panel appears. The fail log is uploaded only when progress
                    // reached the end. For example, with 40 instructions it is uploaded only if
                    // the listener last reported index 40.
                    if (result.doneError()) {
                        stopPlus()
                        ThreadUtils.sleep(30000)
                        showOtherFail(R.id.mFailedLl)
                        if (startUpdateBean.ins_body.size == currentIndex) {     //最后一条指令执行失败
                            upLoadFailLog()
                        }
                    }else{
                        // On success the restore check runs first, with its exceptions swallowed,
                        // and then the package file is deleted either way.
                        try {//更新成功去完成更新 检查是否恢复参数
                            checkRestoreParams()
                        } catch (e : java.lang.Exception) {}
                        deleteIPGFile(FileUtils.getSdcardPath("/PINS/PinsLife2/download/") + "IPG_update.json")
                    }
                } catch (e: Exception) {
                    // Any parse or run exception shows the other-failure panel. If that call
                    // itself throws, the IPG connection panel is tried instead.
                    try {
                        showOtherFail(R.id.mFailedLl)
                    } catch (e1 : Exception) {
                        showNoIPGConnectState(R.id.mFailedLl)
                    }
                }

            }
        }
    }

    /**
     * Records the success time for the restore screen. When telepro_data has five characters or
     * fewer and there are no recovery instructions, success is reported with state 0 and the
     * success panel is shown. For example, an empty telepro_data with an empty list takes this
     * path. Otherwise the restore choice appears and the updating panel stays until the user picks
     * an option.
     */
    private fun checkRestoreParams(){
        updateSuccessTime = System.currentTimeMillis()
        postlog("更新成功是否有恢复参数指令：${instructionData}")
        if (telepro_data.length <= 5 && (updateInfoBean.recovery_ins_body.isNullOrEmpty())){
            upLoadSuccessLog(0)
            runOnUiThread {
                UiUtils.hide(findViewById<LinearLayout>(R.id.ll_resotre))
                showState(R.id.mSucceedLl)
            }

       } else {
            runOnUiThread {
                UiUtils.show(findViewById<LinearLayout>(R.id.ll_resotre))
            }
       }
    }

    private fun deleteIPGFile(mFilePath: String) {
        val file = File(mFilePath)
        if (file.exists()) {
            FileUtils.deleteFile(file)
        }
    }

    /**
     * From the call sites, state 0 means no restore was needed, 1 means the restore was chosen and
     * 2 means it was declined. notice_id comes from the bean here, but from the Intent in
     * upLoadStartLog. The response is ignored.
     */
    private fun upLoadSuccessLog(state : Int) {

        Ant.fly(context, pinsDevApiService.finishUpgrade(ParamMap()
            .addParam("id", recordId)
            .addParam("updateuserid", userId)
            .addParam("notice_id",updateInfoBean.notice_id)
            .addParam("restore_param",state)
            .addParam("device_sn",serialId)),
            object : Callback<Any>() {
                override fun onSuccess(data: Any?) {

                }
            }
        )
    }

    /**
     * The reason is always the fixed last-instruction message, wrapped in FailReason and sent as
     * JSON.
     */
    private fun upLoadFailLog() {
        var reason = FailReason("最后一条指令执行失败")
        Ant.fly(context, pinsDevApiService.upradeFail(ParamMap()
            .addParam("id", recordId)
            .addParam("updateuserid", userId)
            .addParam("fail_reason", JsonTools.toString(reason))),
            object : Callback<Any>() {
                override fun onSuccess(data: Any?) {

                }
            }
        )
    }


    /**
     * Optional fields are added only when present: each payload only when non-empty, and record_id
     * only when above 0. The response replaces recordId with the returned id, or with 0 when the
     * body is null. Later success or failure uploads send that value.
     */
    private fun upLoadStartLog() {

        var params : ParamMap? = ParamMap()

        params?.addParam("user_real_id", detail.user_real_id)
        params?.addParam("source",3)
        params?.addParam("device_id","")
        params?.addParam("mac_address", BluetoothUtils.getControllerMac())
        params?.addParam("ble_broadcast","")
        params?.addParam("device_data",mDevInfo)
        params?.addParam("firmware_url",updateInfoBean.file_path)
        params?.addParam("firmware_sign",updateInfoBean.file_sign)
        params?.addParam("ins_body", JsonTools.toString(updateInfoBean.reset_ins_body))
        params?.addParam("createuserid",userId)
        params?.addParam("notice_id",noticeId)
        if (instructionData.isNotEmpty()){
            params?.addParam("instruction_data", instructionData) }
        if (telepro_data.isNotEmpty()){
            params?.addParam("telepro_data",telepro_data) }
        if (recordId > 0){
            params?.addParam("record_id",recordId ) }

        Ant.fly(context, pinsDevApiService.startIPGUpdate(params!!),
            object : Callback<UpdateId>() {
                override fun onSuccess(data: UpdateId?) {
                     try {
                         recordId = data?.id ?: 0
                     }catch (e : Exception){

                     }
                }
            })
    }

    override fun onPause() {
        super.onPause()
        // 如果设置了 FLAG_KEEP_SCREEN_ON ，当应用不显示，允许熄屏
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The first visible panel, checked in list order, decides the action. On need-update, a dialog
     * offers to continue or stop, and stopping returns to the detail screen. On updating, the hint
     * reflects whether the restore choice is showing, and the user stays here. Every other case
     * returns to the detail screen.
     */
    override fun onBackPressed() {
        when(true){
            (findViewById<LinearLayout>(R.id.mNeedUpdateLl).visibility == View.VISIBLE) -> {
                val dialog =  AlertDialog.showDialog(context,  "设备尚未更新完成，取消更新可能导致设备异常，是否确认取消更新？")
                dialog.setOkLabel("继续更新")
                dialog.setCancelBtnLabel("终止更新")
                dialog.setOnCancelListener { //终止更新 返回详情
                    toIPGDetail()
                }
                dialog.showCancelButton(true)
            }
            (findViewById<LinearLayout>(R.id.mUpdatingLl).visibility == View.VISIBLE) -> {
                var hintStr = ""
                if (findViewById<LinearLayout>(R.id.ll_resotre).visibility == View.VISIBLE){
                    hintStr = "请选择恢复参数方式"
                } else {
                    hintStr = "请等待更新完成"
                }
                AlertDialog.showDialog(context,  hintStr).setOkLabel("好的")
            }
            (findViewById<LinearLayout>(R.id.mFailedLl).visibility == View.VISIBLE) -> {
                //跳转详情
               toIPGDetail()
            }
            (findViewById<LinearLayout>(R.id.mSucceedLl).visibility == View.VISIBLE) -> {
                //跳转详情
                toIPGDetail()
            }
            else -> {
                toIPGDetail()
            }
        }
    }

    /**
     * Closes the controller link and finishes the service, but only when its Bluetooth service
     * exists. Failure panels and onDestroy call it.
     */
    private fun stopPlus() {
        if (commandService != null && commandService.bluetoothService != null) {
            commandService.closePPM()
            commandService.finish()
        }
    }

    /**
     * Opens the detail screen and closes this one, so Back does not return to the update.
     */
    private fun toIPGDetail() {
        //返回详情
        startActivity(Intent(context, PlusDetailActivity::class.java))
        finish()
    }

    /**
     * stopPlus runs first. shutdownNow then interrupts any running step and drops queued ones.
     * Finally the progress listener is removed from the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopPlus()
        mUpdateExecutor.shutdownNow()
        CommandService.instance.removeProportionListener(mUpdateProportion)
    }

    val mUpdateProportion: ECGProportionListener = object : ECGProportionListener {
        // Receives a progress fraction and an instruction index. Both are applied on the UI
        // thread, so currentIndex lags the callback slightly.
        override fun onUpdate(proportion: Float, currentIndex: Int) {
            runOnUiThread {
                findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion = proportion
                LogUtils.log("进度条" + proportion)
                this@StartUpdateActivity.currentIndex = currentIndex
            }

        }
    }

    /**
     * One runnable is posted per panel id, and each one calls stopPlus and rewrites the reason and
     * advice texts. With four ids, stopPlus runs four times per call.
     */
    private fun showOtherFail(viewId: Int) {
        for (id in mStateIdList) {
            runOnUiThread {
                stopPlus()

                findViewById<View>(id).visibility = if(id == viewId) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.mReasonTv).text = "其他原因"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text = "请确保通信线圈始终对准脉冲发生器或联系品驰工作人员"

            }
        }
    }


    /**
     * 切换显示状态，并设置默认的失败原因
     */
    private fun showState(viewId: Int) {
        // Unlike most failure variants it never calls stopPlus, so the connection stays open. It
        // is used for the updating and success panels.
        for (id in mStateIdList) {
            runOnUiThread {
                findViewById<View>(id).visibility = if(id == viewId) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.mReasonTv).text = "更新失败，可能通信存在干扰"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text = "建议排除干扰后选择重试继续更新或者选择取消结束本次更新"
            }
        }
    }


    /**
     * 复位指令下发失败状态
     */
    private fun showResetFail(viewId: Int) {
        // Calls stopPlus per panel, like the other failure variants, and sets reset-specific
        // reason and advice.
        for (id in mStateIdList) {
            runOnUiThread {
                stopPlus()

                findViewById<View>(id).visibility = if(id == viewId) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.mReasonTv).text = "复位指令发送失败"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text = "通信可能存在干扰，请确认通信线圈对准脉冲发生器后重试"

            }
        }
    }


    /**
     * 蓝牙失败状态
     */
    private fun showNoBlueState(viewId: Int) {
        // Does not call stopPlus; Bluetooth is off, so no connection was opened.
        for (id in mStateIdList) {
            runOnUiThread {
                findViewById<View>(id).visibility = if(id == viewId) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.mReasonTv).text = "蓝牙连接失败"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text = "蓝牙连接失败，请打开蓝牙后重试"
            }
        }
    }

    /**
     * 通信失败状态
     */
    private fun showCommunicationFail(viewId: Int) {
        // Besides the panel, it relabels and shows the cancel button and left-aligns the advice
        // text.
        for (id in mStateIdList) {
            runOnUiThread {
                stopPlus()

                findViewById<View>(id).visibility = if(id == viewId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "连接失败"
                findViewById<Button>(R.id.mCancelBt).text = "取消"
                findViewById<Button>(R.id.mCancelBt).visibility = View.VISIBLE


                findViewById<TextView>(R.id.mAdviceTv).gravity = Gravity.START
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text = "通信可能存在干扰，请确认通信线圈对准脉冲发生器后重试"
            }
        }
    }

    /**
     * 脉冲发生器连接失败状态
     */
    private fun showNoIPGConnectState(viewId: Int) {
        // Same layout changes as the communication failure, but the advice is a four-point
        // checklist covering network, Bluetooth and location, remote mode and coil placement.
        for (id in mStateIdList) {
            runOnUiThread {
                stopPlus()

                findViewById<View>(id).visibility = if(id == viewId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "连接失败"
                findViewById<Button>(R.id.mCancelBt).text = "取消"
                findViewById<Button>(R.id.mCancelBt).visibility = View.VISIBLE


                findViewById<TextView>(R.id.mAdviceTv).gravity = Gravity.START
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text = "·请排查是否有网络异常\n" +
                        "·请确保手机蓝牙及定位已打开\n" +
                        "·请确保您的设备处于远程程控模式\n" +
                        "·请将通信线圈置于脉冲发生器上3秒左右激活脉冲 \n  发生器"
            }
        }
    }

    /**
     * 控制器连接失败状态
     */
    private fun showFailControllerConnect(viewId: Int) {
        // Shown when connectPPM returns any state other than success; it also shows the cancel
        // button.
        for (id in mStateIdList) {
            runOnUiThread {
                stopPlus()

                findViewById<View>(id).visibility = if(id == viewId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "控制器连接失败"
                findViewById<Button>(R.id.mCancelBt).text = "取消"
                findViewById<Button>(R.id.mCancelBt).visibility = View.VISIBLE


                findViewById<TextView>(R.id.mAdviceTv).gravity = Gravity.START
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text = "连接控制器设备失败，请确认设备处于远程程控模式后重试"
            }
        }
    }
}
