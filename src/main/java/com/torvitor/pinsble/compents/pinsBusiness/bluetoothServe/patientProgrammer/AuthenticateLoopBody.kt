/*
 * Runs one charger authentication attempt inside a retry loop and decides whether the loop should
 * stop. Each iterate call asks the service to disconnect, reconnect and authenticate the device.
 * On success, or when checkCondition returns true after a failed attempt, it finishes the loop
 * task and passes that attempt's result to the semaphore manager under the bindSecurity type and
 * the device id, which releases the caller waiting in authenticate. A failed attempt that does not
 * meet the condition only refreshes the loop count and leaves the next try to the loop task.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.joinToString
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLELoopTask

internal class AuthenticateLoopBody(
    private val service: PatientProgrammerService,
    private val options: Set<PinsBLEConnectOption>,
    private val device: PinsBLEDevice,
    private val timeout: Long,
    private val loopTask: PinsBLELoopTask
) {
    suspend fun iterate() {
        // 执行安全认证
        val authPatientProgrammer = service.authPatientProgrammer(
            options = options,
            device = device,
            timeout = timeout
        )
        if (authPatientProgrammer.isSuccess) {
            loopTask.finish()
            // Both the success and the give-up branch deliver the attempt's own result, so the
            // waiter gets a failure result when the loop gives up.
            BLESemaphoreBlockingManager.shared.setResult(
                authPatientProgrammer,
                PinsBLESemaphoreType.bindSecurity.description,
                device.deviceId
            )
            PinsBLELogUtils.share.PinsBLELogWaring(
                null, "充电器安全认证成功,结束计时器循环，options: ${options.joinToString()}, ${device.deviceShortInfo()}",
                null, null,null,null,null,
                SummaryState.USE_SUMMARY
            )
        } else {
            // The count is refreshed before checkCondition, so the check already includes this
            // failed attempt.
            loopTask.refreshLoopCount()
            if (loopTask.checkCondition()) {
                loopTask.finish()
                BLESemaphoreBlockingManager.shared.setResult(
                    authPatientProgrammer,
                    PinsBLESemaphoreType.bindSecurity.description,
                    device.deviceId
                )
                PinsBLELogUtils.share.PinsBLELogWaring(
                    null, "充电器安全认证结束，结束计时器循环，options: ${options.joinToString()}, ${device.deviceShortInfo()}",
                    null, null,null,null,null,
                    SummaryState.USE_SUMMARY
                )
            }
        }
    }
}
