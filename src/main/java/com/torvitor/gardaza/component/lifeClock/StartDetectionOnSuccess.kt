/*
 * Processes the server reply that carries telemetry instructions. It checks the result code,
 * decodes and runs the instruction list on the activity's command service, and hands the
 * serialized result to getParserInfo. Both failure cases show an error page on getInfoTest and
 * upload a log. Unlike the lifetime-lock callback, it does not change mlifeClockstatus.
 */
package com.torvitor.gardaza.component.lifeClock

import com.google.gson.reflect.TypeToken
import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.business.InstructionBox
import com.torvitor.gardaza.component.ipgUpdate.IPGUpdateError
import com.torvitor.gardaza.component.person.remotectrl.business.PackagingInstructionsBean
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.utils.JsonTools

/**
 * Being suspend, it must be called from a coroutine. The callback is read only for its response
 * field in failure logs, and paramMap is the request behind this reply.
 */
internal suspend fun startDetectionOnSuccess(
    lifeClockActivity: IPGLifeClockCheckActivity,
    instructionsBean: PackagingInstructionsBean,
    callback: StartDetectionCallback,
    paramMap: ParamMap
) {
    lifeClockActivity.postLog("获取指令回参：${instructionsBean}")
    if (200 != instructionsBean.result_code) {//违规返回值处理
        lifeClockActivity.showErrorFail(
            lifeClockActivity.mViewModel.getInfoTest,
            IPGUpdateError(
                "按照提示信息解决所有问题后\n重新开始检查！",
                "脉冲发生器信息获取失败",
                "重新检查"
            )
        )
        // The logs serialize callback.response rather than instructionsBean, so they record
        // whatever response the callback holds.
        lifeClockActivity.postLog("获取遥测指令失败：返参:{${JsonTools.toString(callback.response)}}")
        lifeClockActivity.upLoadFailLog("获取脉冲发生器信息失败：请求解析服务出错:入参{${JsonTools.toString(paramMap)}},返参:{${JsonTools.toString(callback.response)}}")
    } else {
        val msg = instructionsBean.instruction_body
        val instructionBoxes = JsonTools.fromJson(
            msg,
            object : TypeToken<List<InstructionBox>>() {}
        ) as MutableList<InstructionBox>
        val result: CommandResult =
            lifeClockActivity.commandService.run(instructionBoxes)
        if (result.doneError()) {//遥测返回值处理
            lifeClockActivity.showErrorFail(
                lifeClockActivity.mViewModel.getInfoTest,
                IPGUpdateError(
                    "按照提示信息解决所有问题后\n重新开始检查！",
                    "脉冲发生器信息获取失败",
                    "重新检查"
                )
            )
            lifeClockActivity.postLog("执行指令异常：${result.protocolException}")
            lifeClockActivity.upLoadFailLog(
                "遥测执行指令失败:指令：{${paramMap}},返回:{${
                    JsonTools.toString(
                        result
                    )
                }}"
            )
            // Returning here means getParserInfo is reached only after a successful run.
            return
        }
        // The result is wrapped as a one-element JSON array, the same shape the lifetime-lock path
        // sends as ResultString.
        val resultArray = listOf(result.resultZip)
        val commandResults = JsonTools.toString(resultArray)

        lifeClockActivity.getParserInfo(commandResults)
    }
}
