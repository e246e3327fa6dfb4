/*
 * Lists the three charger notification kinds, each tied to the integer code held in rawValue, and
 * gives each one a display name through noticeName. The when has no else branch, so a new constant
 * also needs a name branch.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer

enum class PLSPatientProgrammerNotificationType(
    val rawValue: Int,
) {
    batteryLevelNotificationConst(0x40),// 充电器电池电量通知
    chargingStatusNotificationConst(0x41),// 充电状态信息通知
    chargingDetailsNotificationConst(0x42);// 充电测试信息通知

    // 获取名称
    val noticeName: String
        get() {
            return when (this) {
                batteryLevelNotificationConst -> "充电器电池电量通知"// 充电器电池电量通知
                chargingStatusNotificationConst -> "充电状态信息通知"// 充电状态信息通知
                chargingDetailsNotificationConst -> "充电测试信息通知"// 充电测试信息通知
            }
        }
}
