package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

enum class ChargingStatus(val value: Int, val description: String) {
    CHARGING_STOP(0, "充电停止"),             // 充电停止
    CHARGING_START(1, "S(开始充电)"),             // S(开始充电)
    CHARGING_TRYING(2, "试充"),             // 试充
    CHARGING_STABLE(3, "稳定充电"),             // 稳定充电
    CHARGING_EMERGENCY(4, "强充"),             // 强充
    CHARGING_COMPLETED(5, "充电完成"),             // 充电完成
    CHARGING_STIMULATOR_OVERHEAT(6, "钛壳过温"),             // 钛壳过温
    CHARGING_COIL_OVERHEAT(7, "线圈过温"),             // 线圈过温
    CHARGING_ERROR(8, "充电错误状态"),             // 充电错误状态
    CHARGING_FIRST_COMM_IPG_POWER(9, "S(通信成功)"),             // S(通信成功)
    CHARGING_FULL_POWER(10, "电量满状态"),             // 电量满状态
    CHARGING_FULL_CHARGE(11, "W(全)"),             // W(全)充
    CHARGING_PRE_FULL_CHARGE(12, "预全充电"),             // 预全充电
    CHARGING_WEAK_CHARGE(13, "W(弱充)"),             // W(弱)充
    CHARGING_INCREASE_OVER(14, "S(递增过度)"),          // S(递增过度)
    CHARGING_UPPER_LIMIT_WAIT(15, "S(上限等待)"),       // S(上限等待)
    CHARGING_LIMIT_OUTPUT(16, "S(限制输出)"),           // S(限制输出)
    CHARGING_CONSTANT_VOLTAGE_1(17, "W(恒压1)"),        // W(恒压1)
    CHARGING_CONSTANT_VOLTAGE_2(18, "W(恒压2)"),        // W(恒压2)
    CHARGING_UNDER_VOLTAGE(19, "W(欠压)"),              // W(欠压)
    CHARGING_POS_AS(20, "W(假充)"),                     // W(假充)
    CHARGING_UNKNOWN(106, "未知");           // 未知状态

    // Helper to check if emergency charging is active
    val isEmergency: Boolean
        get() = this == CHARGING_EMERGENCY

    // Static method to find the ChargingStatus by its value
    companion object {
        fun fromValue(value: Int): ChargingStatus {
            for (status in values()) {
                if (status.value == value) {
                    return status
                }
            }
            return CHARGING_UNKNOWN // Default value
        }
    }
}
