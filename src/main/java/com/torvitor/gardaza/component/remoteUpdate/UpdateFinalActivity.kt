/*
 * Runs the final stage of a firmware update for a Bluetooth-connected device and shows it as one
 * of four panels: need-update, updating, failed and succeeded. startUpdate picks a path from the
 * shared UpdateCheckActivity.mIsOK300 flag. When the flag is set, the first pass registers an
 * update record with the server. On success it re-enters and runs continueUpdate on the
 * single-thread executor, which sends a reset command, waits, reconnects and then calls
 * bootUpdate; when the flag is clear, bootUpdate runs directly. bootUpdate sends the instruction
 * lists from the downloaded update.json, reports completion and deletes the file. Failures pick
 * the failed panel's reason text and may set returnSearch, and device progress reaches the
 * progress line through mProportionListener, which is registered in build and removed in
 * onDestroy.
 */
package com.torvitor.gardaza.component.remoteUpdate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.business.UpdateBox
import com.torvitor.brasavel.business.UpdateItem
import com.torvitor.brasavel.listener.ECGProportionListener
import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.utils.BluetoothUtils
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.ProportionLineView
import com.torvitor.utils.JsonTools

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class UpdateFinalActivity : BaseActivity() {
    /**
     * Runs continueUpdate and bootUpdate off the UI thread, one at a time. Because continueUpdate
     * calls bootUpdate from inside the executor, bootUpdate's task queues behind the running one
     * and starts only after it returns. It is shut down in onDestroy.
     */
    val mUpdateExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Becomes true only after the server returns a record id in startUpRecord. From then on
     * startUpdate skips registration and reuses recordId on every retry.
     */
    var isStart = false
    /**
     * Starts from the "recordId" intent extra and is replaced by the server id in startUpRecord.
     * bootUpdate sends it as "id" to finishUpdate.
     */
    var recordId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_update_final
    }

    /**
     * The four mutually exclusive panels. Every show* helper walks this list, makes the matching
     * id VISIBLE and sets the rest to GONE.
     */
    val mStateIdList = listOf(
        R.id.mNeedUpdateLl, R.id.mUpdatingLl, R.id.mFailedLl, R.id.mSucceedLl
    )

    /**
     * Set when the failure is Bluetooth off, no network or no device link. mFinalRetryBt then
     * closes PPM and opens UpdateSearchActivity instead of retrying in place. Nothing in this
     * class sets it back to false, so it holds for the rest of this activity.
     */
    var returnSearch = false
    /**
     * Assigned in build only when the intent carries START_UPDATE_BEAN. If it is missing,
     * startUpRecord throws on first access, and startUpdate's catch routes that into
     * checkErrorUpdate.
     */
    lateinit var mStartUpdateBean: StartUpdateBean

    override fun onResume() {
        super.onResume()
        // Keeps the screen awake while the activity is in the foreground; onPause clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Acts according to which panel is visible. While updating it only shows a wait message and
     * stays on this screen. From failed, need-update or any other state it closes PPM when the
     * service and its bluetoothService exist, then opens UpdateDetailActivity. From succeeded it
     * opens the detail screen without closing PPM. super is not called, so this screen is not
     * finished here.
     */
    override fun onBackPressed() {
        if (findViewById<LinearLayout>(R.id.mUpdatingLl).visibility == View.VISIBLE) {
            AlertDialog.showDialog(
                context as Activity?,
                "请等待更新完成"
            ).setOkLabel("好的")
        } else if (findViewById<LinearLayout>(R.id.mFailedLl).visibility == View.VISIBLE) {
            if (CommandService.instance != null && CommandService.instance?.bluetoothService != null) {
                CommandService.instance.closePPM()
            }
            startActivity(
                Intent(
                    this,
                    UpdateDetailActivity::class.java
                )
            )
        } else if (findViewById<LinearLayout>(R.id.mSucceedLl).visibility == View.VISIBLE) {
            startActivity(
                Intent(
                    this,
                    UpdateDetailActivity::class.java
                )
            )
        } else {
            if (CommandService.instance != null && CommandService.instance?.bluetoothService != null) {
                CommandService.instance.closePPM()
            }
            startActivity(
                Intent(
                    this,
                    UpdateDetailActivity::class.java
                )
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener registered in build. shutdown lets a running or queued task finish
        // but takes no new submissions.
        CommandService.instance.removeProportionListener(mProportionListener)
        mUpdateExecutor.shutdown()
    }

    /**
     * API 33 and above use the typed getParcelableExtra overload, and older versions use the
     * untyped one. Either way a null bean leaves mStartUpdateBean unassigned.
     */
    override fun build() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val bean = intent.getParcelableExtra<StartUpdateBean>(
                "START_UPDATE_BEAN",
                StartUpdateBean::class.java
            )
            if (bean != null) mStartUpdateBean = bean
        } else {
            val bean = intent.getParcelableExtra<StartUpdateBean>("START_UPDATE_BEAN")
            if (bean != null) mStartUpdateBean = bean
        }
        recordId = intent.getStringExtra("recordId")

        setTitle("安装更新")
        setTitleBack { onBackPressed() }

        // From here on, progress callbacks from CommandService move mUpdatingLine.
        CommandService.instance.registerProportionListener(mProportionListener)

        val mNeedUpdateLl = findViewById<LinearLayout>(R.id.mNeedUpdateLl)
        // Resets the progress line and shows the updating panel before any checks, so a failed
        // check replaces it with the failed panel. The network check fails only when neither Wi-Fi
        // nor any other network is connected.
        findViewById<Button>(R.id.mRetryBt).setOnClickListener {
            findViewById<ProportionLineView>(R.id.mUpdatingLine).reset()
            showState(R.id.mUpdatingLl)
            if (!BluetoothUtils.isBluetoothEnabled(mNeedUpdateLl.context as Activity?)) {
                showNoBlueState(R.id.mFailedLl)
                returnSearch = true
            } else if (!NetworkUtils.isWifiConnected(mNeedUpdateLl.context) && !NetworkUtils.isNetworkConnected(
                    mNeedUpdateLl.context
                )
            ) {
                showNoNetState(R.id.mFailedLl)
                returnSearch = true
            } else {
                startUpdate()
            }
        }

        /************************** Failed *******************************/
        val mFailedLl = findViewById<LinearLayout>(R.id.mFailedLl)
        // Asks for confirmation first; on confirm it closes PPM if the service exists and returns
        // to UpdateDetailActivity.
        findViewById<Button>(R.id.mCancelBt).setOnClickListener {
            val dialog = AlertDialog.showDialog(
                this,
                "设备尚未更新完成，取消更新将导致设备异常，是否确定取消更新？",
                {
                    if (CommandService.instance != null && CommandService.instance?.bluetoothService != null) {
                        CommandService.instance.closePPM()
                    }
                    startActivity(
                        Intent(
                            this,
                            UpdateDetailActivity::class.java
                        )
                    )
                    true
                },
                true
            )
            dialog.setOkLabel("是")
            dialog.setCancelBtnLabel("否")
        }

        // Once returnSearch is set, retry leaves for device search. Otherwise it restarts in
        // place, and startUpdate chooses record, reset or boot from isStart and mIsOK300.
        findViewById<Button>(R.id.mFinalRetryBt).setOnClickListener {
            if (returnSearch) {
                if (CommandService.instance != null && CommandService.instance?.bluetoothService != null) {
                    CommandService.instance.closePPM()
                }
                startActivity(
                    Intent(
                        this,
                        UpdateSearchActivity::class.java
                    )
                )
            } else {
                findViewById<ProportionLineView>(R.id.mUpdatingLine).reset()
                showState(R.id.mUpdatingLl)
                startUpdate()
            }
        }

        // Offers a support call. ACTION_DIAL only opens the dialer with the number filled in, and
        // any exception from starting it, such as no dialer app, becomes a toast.
        findViewById<TextView>(R.id.mAlertTv2).setOnClickListener {
            AlertDialog.showDialog(
                this,
                "是否拨打电话联系客服？",
                {
                    val intent = Intent(
                        Intent.ACTION_DIAL, Uri.parse("tel:555-0100")
                    )
                    try {
                        mFailedLl.context?.let { context ->
                            context.startActivity(
                                intent
                            )
                        }
                    } catch (e: Exception) {
                        UiUtils.showToast(
                            mFailedLl.context, "无法拨打电话"
                        )
                    }
                    true
                },
                true
            )
        }

        /************************ Succeed ****************************/
        val mSucceedLl = findViewById<LinearLayout>(R.id.mSucceedLl)
        findViewById<Button>(R.id.mBackDetailBt).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    UpdateDetailActivity::class.java
                )
            )
        }
    }

    /**
     * Sorts a failure into a panel; it is called from executor threads too, and the show* helpers
     * move UI work to the main thread. The checks run in order: Bluetooth off, then no service or
     * bluetoothService, then a fresh connectPPM attempt. If the reconnect succeeds, only the
     * generic interference panel is shown and returnSearch stays unchanged, so the final retry
     * tries again in place.
     */
    private fun checkErrorUpdate() {
        if (!BluetoothUtils.isBluetoothEnabled(context as Activity?)) {
            showNoBlueUpdate(R.id.mFailedLl)
            returnSearch = true
        } else if (CommandService.instance == null || CommandService.instance?.bluetoothService == null) {
            showNoConnectState(R.id.mFailedLl)
            returnSearch = true
        } else {
            if (CommandService.instance.connectPPM() != BluetoothState.CONNECT_SUCCESS) {
                showNoConnectUpdate(R.id.mFailedLl)
                returnSearch = true
                return
            }
            showState(R.id.mFailedLl)
        }
    }

    /**
     * Only exceptions thrown here on the calling thread reach this catch. Work submitted to the
     * executor has its own try/catch inside the task.
     */
    private fun startUpdate() {
        try {
            if (UpdateCheckActivity.mIsOK300) {
                if (isStart) {
                    mUpdateExecutor.submit {
                        try {
                            continueUpdate()
                        } catch (e: Exception) {
                            checkErrorUpdate()
                            UpdateCheckActivity.postLog("更新失败：" + e.message)
                        }
                    }
                } else {
                    startUpRecord()
                }
            } else {
                bootUpdate()
            }
        } catch (e: Exception) {
            checkErrorUpdate()
        }
    }

    /**
     * Registers the update with the server before any device command is sent. ble_broadcast is
     * always sent empty, and the bean fields are serialized to JSON strings.
     */
    private fun startUpRecord() {
        val param = newParam()
        param.addParam("patient_id", userId)
        param.addParam("mac_address", BluetoothUtils.getControllerMac())
        param.addParam("ble_broadcast", "")
        param.addParam("device_data", JsonTools.toString(mStartUpdateBean.device_data))
        param.addParam("firmware_url", mStartUpdateBean.firmware_url)
        param.addParam("firmware_sign", mStartUpdateBean.firmware_sign)
        param.addParam("ins_body", JsonTools.toString(mStartUpdateBean.ins_body))
        UpdateCheckActivity.postLog("开始更新入参:$param")
        Ant.fly(
            context as Activity?, pinsDevApiService.startUpdate(param),
            object : Callback<String>() {
                // A request failure shows the server-no-response panel and leaves returnSearch
                // unchanged, so the final retry goes back through startUpdate and registers again.
                override fun onError(throwable: Throwable?): Boolean {
                    UpdateCheckActivity.postLog("开始更新接口失败:" + throwable?.message)
                    showNewState(R.id.mFailedLl)
                    return super.onError(throwable)
                }

                override fun onSuccess(id: String) {
                    UpdateCheckActivity.postLog("开始更新回参:$id")
                    try {
                        val body = JsonTools.fromJson(
                            id, StartUpdateId::class.java
                        )
                        recordId = body.id
                    } catch (e: Exception) {
                        showState(R.id.mFailedLl)
                        UpdateCheckActivity.postLog("开始更新接口失败:" + e.message)
                        return
                    }
                    // Set only after the response parsed. A parse failure returns early with
                    // isStart still false, so the next retry posts the record again.
                    isStart = true
                    // With isStart set, this submits continueUpdate with its failure handling.
                    startUpdate()
                }
            }
        )
    }

    /**
     * Runs on the executor thread, so it may block. When mIsOK300 is set, it needs a live service
     * and a successful connectPPM before the reset. The reset sends
     * UpdateCheckActivity.mUpdateInfoBean?.ins_body as a one-item list. On success it waits,
     * reconnects and hands over to bootUpdate.
     */
    private fun continueUpdate() {
        if (UpdateCheckActivity.mIsOK300) {
            if (CommandService.instance == null || CommandService.instance?.bluetoothService == null) {
                showNoConnectState(R.id.mFailedLl)
                UpdateCheckActivity.postLog("更新连接失败2:")
                returnSearch = true
                return
            }
            CommandService.instance.begin()
            if (CommandService.instance.connectPPM() != BluetoothState.CONNECT_SUCCESS) {
                showNoConnectState(R.id.mFailedLl)
                UpdateCheckActivity.postLog("更新连接失败1:")
                returnSearch = true
                return
            }
        }

        val commandService = CommandService.instance
        // 下发复位指令
        val result = CommandResult()
        commandService.run(listOf(UpdateCheckActivity.mUpdateInfoBean?.ins_body), 0, result)
        UpdateCheckActivity.postLog("更新复位指令" + UpdateCheckActivity.mUpdateInfoBean?.ins_body)
        if (result.doneError()) {
            showState(R.id.mFailedLl)
            UpdateCheckActivity.postLog("更新连接失败3:")
        } else {
            // Blocks the executor thread for 3000 ms; the reconnect is tried only after this
            // pause, and the UI thread is not held.
            Thread.sleep(3000)
            if (commandService.connectPPM() == BluetoothState.CONNECT_SUCCESS) {
                bootUpdate()
            } else {
                showState(R.id.mFailedLl)
                UpdateCheckActivity.postLog("更新连接失败4:")
            }
        }
    }

    /**
     * Reads update.json from the download folder, parses it into an UpdateBox and sends a password
     * list followed by ins_body as one command run. Any exception, including a missing or
     * unparsable file, is caught and passed to checkErrorUpdate.
     */
    private fun bootUpdate() {
        mUpdateExecutor.submit {
            UpdateCheckActivity.postLog("连接成功，开始更新")
            val commandService = CommandService.instance
            val result = CommandResult()
            try {
                // 导入文件
                val file = FileUtils.getSdcardPath("/PINS/PinsLife2/download/") + "update.json"
                val updateBox = JsonTools.fromJson(
                    FileUtils.getFileFromSD(file), UpdateBox::class.java
                )
                // The flag is cleared before the commands run, so it stays false even if this run
                // fails. Example: on the first attempt the flag is true, so startUpRecord, then
                // continueUpdate, then this branch sends password_normal; if that fails, the next
                // retry finds the flag false and calls bootUpdate directly with password_default.
                if (UpdateCheckActivity.mIsOK300) {
                    UpdateCheckActivity.mIsOK300 = false
                    commandService.run(
                        mutableListOf<UpdateItem>().apply {
                            addAll(updateBox.password_normal)
                            addAll(updateBox.ins_body)
                        },
                        0, result
                    )
                } else {
                    commandService.run(
                        mutableListOf<UpdateItem>().apply {
                            addAll(updateBox.password_default)
                            addAll(updateBox.ins_body)
                        }, 0, result
                    )
                }
                // A protocol error is logged with its event, then sorted by checkErrorUpdate like
                // any other failure.
                if (result.doneError()) {
                    UpdateCheckActivity.postLog("更新失败：" + result.protocolException.protocolEvent)
                    checkErrorUpdate()
                } else {
                    val param = newParam()
                        .addParam("id", recordId)
                        .addParam("patient_id", userId)
                    UpdateCheckActivity.postLog("更新成功，入参$param")
                    // The finish report is fire-and-forget: onSuccess is empty, and the success
                    // panel below is shown without waiting for the server's answer.
                    Ant.fly(
                        context as Activity?, pinsDevApiService.finishUpdate(param),
                        object : Callback<Any>() {
                            override fun onSuccess(data: Any?) {
                            }
                        }
                    )
                    showState(R.id.mSucceedLl)
                    // 删除文件
                    deleteUpdateFile()
                }
            } catch (e: Exception) {
                checkErrorUpdate()
                UpdateCheckActivity.postLog("更新失败：" + e.message)
            }
        }
    }

    /**
     * Builds the same path that bootUpdate reads, so the downloaded package is removed only after
     * a successful run.
     */
    private fun deleteUpdateFile() {
        val file = FileUtils.getSdcardPath("/PINS/PinsLife2/download/") + "update.json"
        FileUtils.deleteFile(File(file))
    }

    /**
     * Posts one runnable per panel id, four in all. Each sets that panel's visibility and rewrites
     * the shared reason and advice text. The text is the generic interference message, used
     * whichever panel is chosen.
     */
    private fun showState(visibleId: Int) {
        for (viewId in mStateIdList) {
            runOnUiThread {
                findViewById<View>(viewId).visibility =
                    if (viewId == visibleId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "更新失败，可能通信存在干扰"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text =
                    "建议排除干扰后选择重试继续更新或者选择取消结束本次更新"
            }
        }
    }

    /**
     * Same panel switch, but the reason reads as no server response and the advice line is hidden.
     */
    private fun showNewState(visibleId: Int) {
        for (viewId in mStateIdList) {
            runOnUiThread {
                findViewById<View>(viewId).visibility =
                    if (viewId == visibleId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "服务器无响应"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.GONE
            }
        }
    }

    /**
     * Used by the pre-check on mRetryBt, before any update step runs, so the reason says the
     * update cannot start because Bluetooth is off.
     */
    private fun showNoBlueState(visibleId: Int) {
        for (viewId in mStateIdList) {
            runOnUiThread {
                findViewById<View>(viewId).visibility =
                    if (viewId == visibleId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "无法更新，手机蓝牙已关闭。"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text =
                    "建议开启手机蓝牙后选择重试重新开始更新或选择取消结束本次更新。"
            }
        }
    }

    /**
     * Used by checkErrorUpdate after an attempt, so the reason says the update failed because
     * Bluetooth is off; the advice text matches showNoBlueState.
     */
    private fun showNoBlueUpdate(visibleId: Int) {
        for (viewId in mStateIdList) {
            runOnUiThread {
                findViewById<View>(viewId).visibility =
                    if (viewId == visibleId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "更新失败，手机蓝牙已关闭。"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text =
                    "建议开启手机蓝牙后选择重试重新开始更新或选择取消结束本次更新。"
            }
        }
    }

    /**
     * The "cannot update, device connection error" wording, used when the service or link is
     * missing before commands are sent.
     */
    private fun showNoConnectState(visibleId: Int) {
        for (viewId in mStateIdList) {
            runOnUiThread {
                findViewById<View>(viewId).visibility =
                    if (viewId == visibleId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "无法更新，设备连接异常。"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text =
                    "建议排查连接干扰后选择重试重新开始更新或选择取消结束本次更新。"
            }
        }
    }

    /**
     * The "update failed, device connection error" wording, used by checkErrorUpdate when the
     * reconnect attempt fails.
     */
    private fun showNoConnectUpdate(visibleId: Int) {
        for (viewId in mStateIdList) {
            runOnUiThread {
                findViewById<View>(viewId).visibility =
                    if (viewId == visibleId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "更新失败，设备连接异常。"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text =
                    "建议排查连接干扰后选择重试重新开始更新或选择取消结束本次更新。"
            }
        }
    }

    /**
     * Used only by the mRetryBt pre-check when neither Wi-Fi nor any other network is connected.
     */
    private fun showNoNetState(visibleId: Int) {
        for (viewId in mStateIdList) {
            runOnUiThread {
                findViewById<View>(viewId).visibility =
                    if (viewId == visibleId) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.mReasonTv).text = "无法更新，网络连接异常。"
                findViewById<TextView>(R.id.mAdviceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mAdviceTv).text =
                    "建议排查网络异常后选择重试重新开始更新或选择取消结束本次更新。"
            }
        }
    }

    /**
     * Receives progress from CommandService and posts each value to the UI thread, so it works
     * from whatever thread calls it. currentIndex is not used.
     */
    val mProportionListener: ECGProportionListener = object : ECGProportionListener {
        override fun onUpdate(proportion: Float, currentIndex: Int) {
            runOnUiThread { findViewById<ProportionLineView>(R.id.mUpdatingLine).proportion = proportion }
        }
    }
}
