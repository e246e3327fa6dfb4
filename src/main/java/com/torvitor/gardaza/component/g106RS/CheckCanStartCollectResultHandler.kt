/*
 * Handles the reply to the query on whether EEG collection may start. It is a two-argument
 * function that receives the command result and the parsed report. On success it logs the report
 * and hands control to the activity's mCollectIpG. On failure it shows the errors in the
 * activity's failed view, logs, and throws ProtocolException, so the calling chain stops.
 */
package com.torvitor.gardaza.component.g106RS

import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.brasavel.bluetooth.ProtocolException
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.person.remotectrl.business.CheckCanEegCollectionBean

//处理「是否可以进行脑电采集」的查询结果
class CheckCanStartCollectResultHandler(private val activity: EegDataCollectActivity) : Function2<CommandResult, CheckCanEegCollectionBean, Unit> {
    override fun invoke(
            commandResult: CommandResult,
            teleReport: CheckCanEegCollectionBean
    ) {
        if (teleReport.success) {
            activity.postLog("获取「是否可以进行脑电采集」结果回参：$teleReport")
            activity.mCollectIpG()
        } else {
            val errorStringBuffer = StringBuilder()
            for (error in teleReport.error_msg) {
                errorStringBuffer.append("·").append(error).append("\n")
            }
            val buffer =
                    if (errorStringBuffer.isEmpty()) {
                        "·当前设备类型不支持此操作，请联系示例技术支持！\n·无法开始采集，脉冲发生器的刺激开关尚未开启，请先开启脉冲发生器的刺激开关"
                    } else {
                        // Each error is a "·"-prefixed line, and dropping the last character
                        // removes only the trailing newline, so errors a and b give "·a\n·b".
                        errorStringBuffer.substring(0, errorStringBuffer.length - 1)
                    }
            activity.showCustomFailedView(
                    R.id.mShowFailedLl,
                    "不满足采集条件",
                    buffer
            )
            val protocolException = ProtocolException(ProtocolEvent.MSG_NETWORK_ERROR)
            activity.postLog("获取「是否可以进行脑电采集」结果异常：$protocolException")
            throw protocolException
        }
    }
}
