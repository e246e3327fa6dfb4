/*
 * Shows a full-screen popup that restores device parameters over BLE from a stored ParamBackup and
 * reports progress, then success or failure. Building the popup inflates the layout, sets up a
 * progress listener and starts the recovery at once on a background coroutine. The listener moves
 * progress updates onto the UI thread and into the line view. When the recovery call returns,
 * showSuccess or showFail switches the layout to a result state, shows the confirm button and
 * starts a BLE disconnect. Dismissal posts a ParamRecoveryEvent only if showSuccess has set
 * isSuccess.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteSp

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.view.ProportionLineView
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.recoveryLocalParameter
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.ParamRecoverData
import com.torvitor.pinscomponentremoteprogram.dataDb.model.ParamBackup
import com.torvitor.pinscomponentremoteprogram.section.remoteSp.data.ParamRecoveryEvent
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 恢复参数的UI
 */
class RemoteResetParamPopupWindow constructor(
    val activity: Activity,
    val data: ParamBackup
) :
    PopupWindow() {

    lateinit var mTitleImg: ImageView
    lateinit var mTitleTv: TextView
    lateinit var mLine: ProportionLineView
    lateinit var mTipImg: ImageView
    lateinit var mTipTv: TextView
    lateinit var mView: View
    lateinit var mConfirmTv: TextView

    /**
     * Last index reported through mUpdateProportion, written on the UI thread.
     */
    var currentIndex = 0
    lateinit var mUpdateProportion: IProportionListener
    /**
     * Set to true only by showSuccess and back to false by showLine; the dismiss listener reads it
     * to decide whether to post the event.
     */
    var isSuccess = false

    val mChangeExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val mLogStorePrinter: LogStorePrinter = LogStorePrinter.getInstance()
    val titleContent = "恢复参数"

    init {
        // Keeps the activity's screen awake while the recovery is running.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val mView1 = LayoutInflater.from(activity).inflate(R.layout.popupwindow_reset_param_remote, null)
        mTitleImg = mView1.findViewById(R.id.mTitleImg)
        mTitleTv = mView1.findViewById(R.id.mTitleTv)
        mLine = mView1.findViewById(R.id.mLine)
        mTipImg = mView1.findViewById(R.id.mTipImg)
        mTipTv = mView1.findViewById(R.id.mTipTv)
        mView = mView1.findViewById(R.id.mView)
        mConfirmTv = mView1.findViewById(R.id.mConfirmTv)

        setWidth(ViewGroup.LayoutParams.FILL_PARENT)
        setHeight(ViewGroup.LayoutParams.FILL_PARENT)
        // The popup is neither focusable nor closed by outside touches, so the confirm button is
        // the only dismiss path in this class.
        isFocusable = false
        isOutsideTouchable = false
        contentView = mView1

        // Clears any earlier progress before the listener starts pushing new proportions.
        mLine.reset()
        mUpdateProportion = object : IProportionListener {
            override fun onUpdate(
                proportion: Float,
                currentIndex: Int,
                totalIndex: Int,
                processType: ProcessType?
            ) {
                // Recovery runs on Dispatchers.Default, so progress callbacks are moved to the UI
                // thread before they touch the view.
                activity.runOnUiThread {
                    mLine.setProportionNoAnimator(proportion)
                    this@RemoteResetParamPopupWindow.currentIndex = currentIndex
                }
            }
        }

        // Recovery starts as soon as the popup is built, before it is shown or the click listeners
        // are set.
        startServe(data)

        mConfirmTv.setOnClickListener {
            // The tip is visible only in the in-progress state that showLine sets, so taps are
            // ignored until a result state hides it.
            if (mTipTv.visibility == View.VISIBLE) return@setOnClickListener
            this.dismiss()
        }
        setOnDismissListener {
            if (isSuccess) {
                //发送EventBus 通知参数已经恢复
                EventBus.getDefault().post(ParamRecoveryEvent(true))
            }
        }
    }


    @OptIn(DelicateCoroutinesApi::class)
    private fun startServe(data: ParamBackup) {
        // Puts the layout into the in-progress state before the background work can report
        // progress or a result.
        showLine()
        GlobalScope.launch(Dispatchers.Default) {

            val param = data.param
            var model = data.model.toString()
            var deviceSn = data.deviceSn
            val insBody = data.insBody
            val resetInsBody = data.reset_ins_body

            val saveData = ParamRecoverData(
                ipg_sn = deviceSn,
                ipg_model = model,
                param = param,
                instruction_body = insBody,
                reset_ins_body = resetInsBody
            )
            // The result's isSuccess alone decides which result state is shown.
            val recoverReulst =
                PinsBLE.shared.recoveryLocalParameter(saveData, this@RemoteResetParamPopupWindow.mUpdateProportion)
            if (recoverReulst.isSuccess) {
                showSuccess()
            } else {
                showFail()
            }


        }
    }


    /**
     * Failure state: red title and line, tip hidden, confirm shown with its label, then a BLE
     * disconnect.
     */
    fun showFail() {
        activity.runOnUiThread {
            mTitleImg.setImageResource(R.drawable.icon_reset_fail)
            mTitleTv.setText(R.string.param_reset_failed)
            mTitleTv.setTextColor(Color.parseColor("#FF4E3A"))
            mLine.setChangeColor("#FF4E3A")
            mTitleImg.setVisibility(View.GONE)
            mTipTv.setVisibility(View.GONE)
            mTipImg.setVisibility(View.GONE)
            mConfirmTv.setText(R.string.lable_known)
            mConfirmTv.setVisibility(View.VISIBLE)
            mView.setVisibility(View.VISIBLE)
            disConnect()
        }
    }

    /**
     * Success state: green title and line, tip hidden, confirm shown, then a BLE disconnect.
     */
    fun showSuccess() {
        activity.runOnUiThread {
            mTitleImg.setImageResource(R.drawable.icon_reset_fail)
            mTitleTv.setText(R.string.param_reset_compete)
            mTitleTv.setTextColor(Color.parseColor("#1FCCAA"))
            mLine.setChangeColor("#1FCCAA")
            mTitleImg.setVisibility(View.GONE)
            mTipTv.setVisibility(View.GONE)
            mTipImg.setVisibility(View.GONE)
            mConfirmTv.setText(R.string.lable_good)
            mConfirmTv.setVisibility(View.VISIBLE)
            mView.setVisibility(View.VISIBLE)
            // Set in the same UI block that makes confirm visible, so the flag is already true
            // before the user can tap to dismiss.
            isSuccess = true
            disConnect()
        }
    }

    /**
     * In-progress state: grey and blue line, tip shown, confirm and its container hidden.
     */
    private fun showLine() {
        activity.runOnUiThread {
            mTitleImg.setImageResource(R.drawable.icon_reset_fail)
            mTitleTv.setText(R.string.param_reseting)
            mTitleTv.setTextColor(Color.parseColor("#313233"))
            mLine.setColor("#E8EAED", "#3072F6")
            mTitleImg.setVisibility(View.GONE)
            mTipTv.setVisibility(View.VISIBLE)
            mTipImg.setVisibility(View.VISIBLE)
            mConfirmTv.setText(R.string.lable_good)
            mConfirmTv.setVisibility(View.GONE)
            mView.setVisibility(View.GONE)
            isSuccess = false
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun disConnect() {
        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so the disconnect
        // call stays off the UI thread that calls this method.
        GlobalScope.launch {
            PinsBLE.shared.disConnect()
        }
    }


}
