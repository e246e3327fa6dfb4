/*
 * Handles the server's reply to a request for lifetime-lock instructions. On success it decodes
 * the instruction list, runs it on the activity's command service, and passes a packaged result
 * map, together with the setting value, to checkResult. Every failure path sets the activity
 * status to 102, shows an error page on updateInfoTest, posts a log and uploads a failure log.
 * These paths are a non-200 result code, a failed command run, an app error, a thrown error and no
 * network. The constructor values are only read: they are echoed into logs or copied into the
 * result map.
 */
package com.torvitor.gardaza.component.lifeClock

import com.google.gson.reflect.TypeToken
import com.torvitor.brasavel.business.InstructionBox
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.component.ipgUpdate.IPGUpdateError
import com.torvitor.gardaza.component.person.remotectrl.business.PackagingInstructionsBean
import com.torvitor.utils.JsonTools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The map is the request that produced the instructions and appears only in failure logs.
 * resultBody and extendMap are sent back as ArgsString and ExtendArgs, and lifeclockSetting goes
 * unchanged to checkResult.
 */
class SetLifeClockCallback(
    private val lifeClockActivity: IPGLifeClockCheckActivity,
    private val map: Map<String, Any>,
    private val resultBody: String,
    private val extendMap: Map<String, Int>,
    private val lifeclockSetting: Int
) : Callback<PackagingInstructionsBean>() {

    override fun onSuccess(instructionsBean: PackagingInstructionsBean) {
        // The coroutine is launched on GlobalScope with the Default dispatcher, so onSuccess
        // returns at once and the activity calls below run on a worker thread, not tied to the
        // activity's lifecycle.
        GlobalScope.launch(Dispatchers.Default) {
            lifeClockActivity.postLog("获取寿命锁指令回参：${instructionsBean}")
            // Any result code other than 200 counts as a service failure, and the instruction body
            // is never read.
            if (200 != instructionsBean.result_code) {
                lifeClockActivity.mlifeClockstatus = 102
                lifeClockActivity.showErrorFail(
                    lifeClockActivity.mViewModel.updateInfoTest,
                    IPGUpdateError(
                        "按照提示信息解决所有问题后\n重新开始检查！",
                        "更新信息失败",
                        "重新检查"
                    )
                )
                lifeClockActivity.postLog("获取寿命锁指令：参:{${JsonTools.toString(instructionsBean)}}")
                lifeClockActivity.upLoadFailLog("更新信息失败：请求解析服务出错:入参{${JsonTools.toString(map)}},返参:{${JsonTools.toString(instructionsBean)}}")
            } else {
                val msg = instructionsBean.instruction_body
                // The body is a JSON array of InstructionBox. The anonymous TypeToken keeps the
                // element type for Gson, and the list is cast to MutableList for
                // commandService.run.
                val instructionBoxes = JsonTools.fromJson(
                    msg,
                    object : TypeToken<List<InstructionBox>>() {}
                ) as MutableList<InstructionBox>
                val result = lifeClockActivity.commandService.run(instructionBoxes)
                // A failed run gets the same status and error page as the non-200 case.
                // return@launch ends the coroutine so nothing is passed to checkResult.
                if (result.doneError()) {
                    lifeClockActivity.mlifeClockstatus = 102
                    lifeClockActivity.showErrorFail(
                        lifeClockActivity.mViewModel.updateInfoTest,
                        IPGUpdateError(
                            "按照提示信息解决所有问题后\n重新开始检查！",
                            "更新信息失败",
                            "重新检查"
                        )
                    )
                    lifeClockActivity.postLog("执行修改索命索指令异常：${result.protocolException}")

                    lifeClockActivity.upLoadFailLog("更新信息失败：执行指令失败：指令：{${map}},返回：{${JsonTools.toString(result)}}")
                    return@launch
                }
                // The single resultZip is wrapped in a list, so ResultString holds a JSON array
                // with exactly one element.
                val resultArray = listOf(result.resultZip)
                val commandResults = JsonTools.toString(resultArray)

                // ArgsString and ExtendArgs echo the constructor inputs, and Model, ProtocolType
                // and SN come from the activity. CmdType is fixed to LIFETIME and lang to zh.
                val lifeClockResultMap = mapOf(
                    "CmdType" to "LIFETIME",
                    "Model" to lifeClockActivity.commandService.model,
                    "ArgsString" to resultBody ,
                    "ExtendArgs" to JsonTools.toString(extendMap),
                    "ProtocolType" to lifeClockActivity.mProtocolType,
                    "SN" to lifeClockActivity.snInt,
                    "ResultString" to commandResults,
                    "lang" to "zh"
                )
                lifeClockActivity.checkResult(lifeClockResultMap,lifeclockSetting)
            }
        }

    }

    /**
     * Runs on the caller's thread rather than in a coroutine. The error page uses the same
     * no-response title as onError, and the whole response object is serialized into both logs.
     */
    override fun onAppError(response: HttpResponse<PackagingInstructionsBean?>?): Boolean {
        lifeClockActivity.mlifeClockstatus = 102
        lifeClockActivity.postLog("获取寿命锁指令失败：返参:{${JsonTools.toString(response)}}")
        lifeClockActivity.showErrorFail(
            lifeClockActivity.mViewModel.updateInfoTest,
            IPGUpdateError(
                "按照提示信息解决所有问题后\n重新开始检查！",
                "服务器无响应",
                "重新检查"
            )
        )
        lifeClockActivity.upLoadFailLog("更新信息失败：请求解析服务出错:入参{${JsonTools.toString(map)}},返参:{${JsonTools.toString(response)}}")
        return true
    }

    /**
     * Only the throwable's message is serialized, so the logs carry no stack trace or exception
     * type.
     */
    override fun onError(throwable: Throwable?): Boolean {
        lifeClockActivity.mlifeClockstatus = 102
        lifeClockActivity.showErrorFail(
            lifeClockActivity.mViewModel.updateInfoTest,
            IPGUpdateError(
                "按照提示信息解决所有问题后\n重新开始检查！",
                "服务器无响应",
                "重新检查"
            )
        )
        lifeClockActivity.postLog("获取寿命锁指令失败：返参:{${JsonTools.toString(throwable?.message)}}")
        lifeClockActivity.upLoadFailLog("更新信息失败：请求解析服务出错:入参{${JsonTools.toString(map)}},返参:{${JsonTools.toString(throwable?.message)}}")
        return true

    }

    /**
     * There is no response here, so the uploaded log holds only the request map. This handler
     * returns false, while onAppError and onError return true.
     */
    override fun onNetError(): Boolean {
        lifeClockActivity.mlifeClockstatus = 102
        lifeClockActivity.showErrorFail(
            lifeClockActivity.mViewModel.updateInfoTest,
            IPGUpdateError(
                "按照提示信息解决所有问题后\n重新开始检查！",
                "手机网络未连接",
                "重新检查"
            )
        )
        lifeClockActivity.postLog("获取寿命锁指失败令：手机网络未连接")
        lifeClockActivity.upLoadFailLog("更新信息失败：请求解析服务出错,手机网络未连接:入参{${JsonTools.toString(map)}}")

        return false
    }
}
