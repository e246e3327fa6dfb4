/*
 * Runs the EEG collection countdown, reading and writing shared fields of EegDataCollectActivity.
 * Each tick reports progress, updates the mCollectText estimate, and checks collectStatus. During
 * ON_GOING, losing Bluetooth, losing the pulser, or going 30 s without data fails the run. During
 * NO_COLLECT, 20 s without data ends it. On finish, an ongoing collection is stopped via
 * sendStopIns; otherwise success is shown.
 */
package com.torvitor.gardaza.component.g106RS

import android.app.Activity
import android.widget.TextView
import com.torvitor.brasavel.utils.BluetoothUtils
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.g106RS.business.CollectStatus
import com.torvitor.gardaza.utils.ThreadUtils
import `in`.xiandan.countdowntimer.OnCountDownTimerListener

class InitCountDownTimeListener(
        private val millisInFuture: Long,
        private val activity: EegDataCollectActivity
) : OnCountDownTimerListener {
    override fun onTick(millisUntilFinished: Long) {
        //剩余秒数
        var remainTimeSecond = millisUntilFinished / 1000
        // Fraction elapsed: with 600000 in total and 150000 left, this gives 1 - 0.25 = 0.75.
        val proportion = 1 - millisUntilFinished.toFloat() / millisInFuture
        //计算进度
        activity.mProportionListener.onUpdate(proportion, remainTimeSecond)
        // The first full-duration tick sets haveStartCountDown, and any repeat forces the
        // remaining seconds to 0 for the checks below.
        if (millisUntilFinished == millisInFuture) {
            if (!activity.haveStartCountDown) {
                activity.haveStartCountDown = true
            } else {
                remainTimeSecond = 0
            }
        } else {
            val remainMinutes = remainTimeSecond / 60
            if (remainMinutes >= activity.mEegTypeData.acq_time) {
                activity.findViewById<TextView>(R.id.mCollectText).text = activity.mEegTypeData.name + "（预计" + activity.mEegTypeData.acq_time + "分钟左右）"
            } else {
                if (activity.haveSuccess) {
                    activity.findViewById<TextView>(R.id.mCollectText).text = activity.mEegTypeData.name + "（采集完成）"
                } else {
                    // Minutes are rounded up here, so 119 s left gives 1 + 1 = 2.
                    activity.findViewById<TextView>(R.id.mCollectText).text = activity.mEegTypeData.name + "（预计" + (remainMinutes + 1) + "分钟左右）"
                }
            }
        }
        if (activity.collectStatus == CollectStatus.ON_GOING) {
            //采集中若蓝牙关闭、脉冲发生器未连接或超过30s未收到数据，则判定采集失败
            if (
                    !BluetoothUtils.isBluetoothEnabled(activity.context as Activity)
                    || !activity.commandService.isPulserConnected
                    || System.currentTimeMillis() - activity.lastReceiveTime > 30 * 1000
            ) {
                // In the last 10 s, a failure condition shows success instead.
                if (remainTimeSecond < 10) {
                    //倒计时结束前10s不进行提示
                    activity.postLog("不足10秒倒计时结束，展示成功UI")
                    activity.showSuccess()
                    return
                }
                // Stops all connections, waits 5 s off the main thread, then shows the no-collect
                // state.
                ThreadUtils.runOnNewThread {
                    activity.stopAllConnect()
                    ThreadUtils.sleep(5000)
                    activity.showNoCollectState(R.id.mShowFailedLl)
                }
            }
        } else if (activity.collectStatus == CollectStatus.NO_COLLECT) {
            // A lastReceiveTime of 0 skips this check.
            if (activity.lastReceiveTime != 0L && System.currentTimeMillis() - activity.lastReceiveTime > 20 * 1000) {
                activity.stopAllConnect()
                activity.showNoCollectState(R.id.mShowFailedLl)
            }
        }
    }

    override fun onFinish() {
        LogUtils.log("倒计时结束")
        if (activity.collectStatus == CollectStatus.ON_GOING) {
            activity.sendStopIns(false, true)
        } else {
            activity.showSuccess()
        }
    }

    override fun onCancel() {

    }
}
