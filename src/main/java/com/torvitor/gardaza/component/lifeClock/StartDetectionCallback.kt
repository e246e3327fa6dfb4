/*
 * Handles the server reply to the telemetry-instruction request made by IPGLifeClockCheckActivity.
 * A successful reply is passed to startDetectionOnSuccess on a background coroutine, together with
 * this callback and the original request parameters. Each failure path shows the same retry dialog
 * on the activity's getInfoTest step, writes a log line with postLog and uploads a failure record
 * that includes the request parameters.
 */
package com.torvitor.gardaza.component.lifeClock

import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.component.ipgUpdate.IPGUpdateError
import com.torvitor.gardaza.component.person.remotectrl.business.PackagingInstructionsBean
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.utils.JsonTools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StartDetectionCallback(private val activity: IPGLifeClockCheckActivity, private val paramMap: ParamMap) : Callback<PackagingInstructionsBean>() {
    override fun onSuccess(instructionsBean: PackagingInstructionsBean) {
        // Runs on Dispatchers.Default in GlobalScope, so the work is not tied to the activity's
        // lifecycle.
        GlobalScope.launch(Dispatchers.Default) {
            startDetectionOnSuccess(activity, instructionsBean, this@StartDetectionCallback, paramMap)
        }

    }

    override fun onAppError(response: HttpResponse<PackagingInstructionsBean>?): Boolean {
        activity.postLog("获取遥测指令失败：返参:{${JsonTools.toString(response)}")
        activity.showErrorFail(activity.mViewModel.getInfoTest,
                IPGUpdateError("按照提示信息解决所有问题后\n重新开始检查！", "服务器无响应", "重新检查"))
        activity.upLoadFailLog("获取脉冲发生器信息失败：请求解析服务出错:入参{$paramMap},返参:{${JsonTools.toString(response)}}")
        // Returns true here and in onError, but false in onNetError; the Callback base class
        // decides what the flag means.
        return true
    }

    override fun onError(throwable: Throwable?): Boolean {
        activity.showErrorFail(activity.mViewModel.getInfoTest,
                IPGUpdateError("按照提示信息解决所有问题后\n重新开始检查！", "服务器无响应", "重新检查"))
        activity.postLog("获取遥测指令失败：返参:{${JsonTools.toString(throwable?.message)}}")
        activity.upLoadFailLog("获取脉冲发生器信息失败：请求解析服务出错:入参{$paramMap},返参:{${JsonTools.toString(throwable?.message)}}")
        return true
    }

    override fun onNetError(): Boolean {
        activity.showErrorFail(activity.mViewModel.getInfoTest, IPGUpdateError("按照提示信息解决所有问题后\n重新开始检查！", "手机网络未连接", "重新检查"))
        activity.postLog("获取遥测指令失败：手机网络未连接")
        activity.upLoadFailLog("获取脉冲发生器信息失败，手机网络未连接：请求解析服务出错:入参{$paramMap}")
        return false
    }
}
