/*
 * Runs the device-information step of the update check. It fetches a device instruction from the
 * server, using the production or test endpoint depending on the configured environment. It then
 * runs that instruction through CommandService on the activity's update executor. On success it
 * stores the result and hands control to nextAction; on failure it posts Fail and an error dialog.
 * Progress is reported through mViewModel.deviceInfoTest.
 */
package com.torvitor.gardaza.support.bluetooth.update.chain

import com.torvitor.brasavel.bluetooth.CommandResult
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.base_common.base.Environment
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.gardaza.component.remoteUpdate.CheckState
import com.torvitor.gardaza.component.remoteUpdate.DeviceInfoBean
import com.torvitor.gardaza.component.remoteUpdate.UpdateCheckActivity
import com.torvitor.gardaza.component.remoteUpdate.UpdateError
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils

/**
 * nextAction runs only after the device command succeeds; every failure path posts Fail and stops
 * the chain here.
 */
class DeviceInfoAction(val mActivity: UpdateCheckActivity, val nextAction: IUpdateAction) :
    IUpdateAction {

    override fun action() {
        mActivity.apply {
            mViewModel.deviceInfoTest.postValue(CheckState.Checking)
            // Both endpoints get the same version=V1 map; only the environment check decides which
            // one is called.
            Ant.flyForWholeResponse(
                if (Environment.ProductionEnvironment == RemoteSettingUtils.getEnvironment())
                    apiService.getDevInfoIns(mapOf(Pair("version", "V1")))
                else
                    apiService.getDevInfoInsTest(
                        mapOf(
                            Pair(
                                "version",
                                "V1"
                            )
                        )
                    ),
                object : Callback<DeviceInfoBean>() {
                    override fun onSuccess(data: DeviceInfoBean) {
                        // The command run and the following action are submitted to
                        // mUpdateExecutor, so they execute there rather than inside the network
                        // callback.
                        mUpdateExecutor.submit {
                            //开始检查设备信息
                            val result = CommandResult()
                            // The server's ins_body is the only command sent. The result object is
                            // inspected right after run returns, so doneError reflects this run.
                            CommandService.instance.run(listOf(data.ins_body), 0, result)
                            if (result.doneError()) {
                                //设备信息获取失败
                                mViewModel.deviceInfoTest.postValue(CheckState.Fail)
                                mViewModel.updateError.postValue(
                                    UpdateError(
                                        "获取设备信息失败",
                                        "通信存在干扰或您的设备可能不支持无线更新",
                                        "重试"
                                    )
                                )
                            } else {
                                //保存获取到的设备信息
                                UpdateCheckActivity.mInfoCommandResult = result
                                mViewModel.deviceInfoTest.postValue(CheckState.Success)
                                // This is called from the executor task, so the next step also
                                // starts on mUpdateExecutor.
                                nextAction.action()
                            }
                        }
                    }

                    // A request failure marks the step Fail with a no-server-response dialog
                    // offering retry; the return value is left to the base Callback.
                    override fun onError(throwable: Throwable?): Boolean {
                        mViewModel.deviceInfoTest.postValue(CheckState.Fail)
                        mViewModel.updateError.postValue(UpdateError("服务器无响应", "", "重试"))
                        return super.onError(throwable)
                    }
                })
        }
    }
}
