/*
 * Combines a command result and its tele report into a TeleResultZipBean that pairs the command's
 * resultZip with the report body. A report whose result_code is not 200 takes a different path. It
 * posts an error and the Fail state to the activity's view model, logs, and then throws, which
 * ends whatever chain is invoking this mapper.
 */
package com.torvitor.gardaza.component.ipgUpdate

import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.brasavel.bluetooth.ProtocolException
import com.torvitor.gardaza.component.device.business.TeleResultZipBean
import com.torvitor.gardaza.component.person.remotectrl.business.TeleReportBean

internal class StartDetectionTeleReportMapper(private val activity: IPGUpdateCheckActivity) :
    (CommandResult, TeleReportBean) -> TeleResultZipBean {
    override fun invoke(commandResult: CommandResult, teleReport: TeleReportBean): TeleResultZipBean {
        if (200 != teleReport.result_code) {
            activity.mViewModel.updateError.postValue(
                IPGUpdateError(
                    "按照提示信息解决所有问题后\n重新开始检查！",
                    "服务器无响应",
                    "重新检查"
                )
            )
            // postValue hands each value to the main thread, so this mapper may run off it.
            activity.mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
            activity.postLog("获取解析结果异常：" + ProtocolException(
                ProtocolEvent.MSG_NETWORK_ERROR
            ))
            throw ProtocolException(
                ProtocolEvent.MSG_NETWORK_ERROR
            )
        }
        activity.postLog("获取解析结果回参：$teleReport")
        // The first and last characters of result_body are cut off, so "[x]" becomes "x". A body
        // shorter than two characters makes substring throw.
        return TeleResultZipBean(
            commandResult.resultZip,
            teleReport.result_body.substring(1, teleReport.result_body.length - 1)
        )
    }
}
