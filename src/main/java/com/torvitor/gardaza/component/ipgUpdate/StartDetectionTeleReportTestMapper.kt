/*
 * Turns a command result and tele report into a TeleResultZipBean. It uses the same steps,
 * messages and exception as StartDetectionTeleReportMapper and posts to the same view model fields
 * of the activity.
 */
package com.torvitor.gardaza.component.ipgUpdate

import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.brasavel.bluetooth.ProtocolException
import com.torvitor.gardaza.component.device.business.TeleResultZipBean
import com.torvitor.gardaza.component.person.remotectrl.business.TeleReportBean

internal class StartDetectionTeleReportTestMapper(private val activity: IPGUpdateCheckActivity) :
    (CommandResult, TeleReportBean) -> TeleResultZipBean {
    /**
     * This is the same mapping as StartDetectionTeleReportMapper, so changes must go to both.
     */
    override fun invoke(commandResult: CommandResult, teleReport: TeleReportBean): TeleResultZipBean {
        // Any code other than 200 fails, including other 2xx codes. Observers first get the error
        // and Fail state, and only then does the exception propagate.
        if (200 != teleReport.result_code) {
            activity.mViewModel.updateError.postValue(
                IPGUpdateError(
                    "按照提示信息解决所有问题后\n重新开始检查！",
                    "服务器无响应",
                    "重新检查"
                )
            )
            activity.mViewModel.getInfoTest.postValue(IPGUpdateStates.Fail)
            activity.postLog("获取解析结果异常：" + ProtocolException(
                ProtocolEvent.MSG_NETWORK_ERROR
            ))
            throw ProtocolException(
                ProtocolEvent.MSG_NETWORK_ERROR
            )
        }
        activity.postLog("获取解析结果回参：$teleReport")
        // substring(1, length - 1) drops the outer characters, so "{a}" yields "a" and a
        // two-character body yields "". Bodies of zero or one character throw.
        return TeleResultZipBean(
            commandResult.resultZip,
            teleReport.result_body.substring(1, teleReport.result_body.length - 1)
        )
    }
}
