/*
 * Starts the authentication retry loop for one device. run resets the shared log counter
 * connennctCount to zero and builds a single AuthenticateLoopBody from the same service, options,
 * device, timeout and loop task. It then hands control to the loop task, which calls iterate for
 * each pass; the body ends the loop by calling finish on that same task.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLELoopTask

/**
 * 蓝牙认证重试机制
 * @property loopTask PinsBLELoopTask
 * @property service 外设服务
 * @property options Connect动作的传入选项
 * @property device 外设设备供了初始化BLE连接时使用
 * @property timeout 超时时间
 */
internal class AuthenticateLoopRunner(
    private val loopTask: PinsBLELoopTask,
    private val service: PatientProgrammerService,
    private val options: Set<PinsBLEConnectOption>,
    private val device: PinsBLEDevice,
    private val timeout: Long
) {

    /**
     * 开始循环执行
     * @return Unit
     */
    suspend fun run() {
        PinsBLELogUtils.share.connennctCount = 0
        val body = AuthenticateLoopBody(
            service = service,
            options = options,
            device = device,
            timeout = timeout,
            loopTask = loopTask
        )
        // 开始循环执行
        loopTask.runLoopTask {
            // Every pass reuses the body built above, so all attempts share one loop task and one
            // set of inputs.
            body.iterate()
        }
    }
}
