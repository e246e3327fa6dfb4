/*
 * Names the communication stages reported as progress, from connecting the charger to IPG
 * telemetry. Each stage has a Chinese label.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator

enum class ProcessType(process: String) {
    connect_charger("正在连接充电器"),
    determine_ipg_model("正在确定脉冲发生器型号"),
    activate_ipg_bluetooth("正在激活脉冲发生器蓝牙"),
    connect_ipg("正在连接脉冲发生器"),
    ipg_safety_certification("正在进行安全认证"),
    ipg_telemetry("正在进行遥测");

    /**
     * Returns the stage label. For example, connect_charger gives "正在连接充电器", meaning connecting to
     * the charger.
     */
    fun getProssName(): String {
        return when (this) {
            connect_charger -> "正在连接充电器"
            determine_ipg_model -> "正在确定脉冲发生器型号"
            activate_ipg_bluetooth -> "正在激活脉冲发生器蓝牙"
            connect_ipg -> "正在连接脉冲发生器"
            ipg_safety_certification -> "正在进行安全认证"
            ipg_telemetry -> "正在进行遥测"
            else -> {"通信中..."}
        }
    }
}
