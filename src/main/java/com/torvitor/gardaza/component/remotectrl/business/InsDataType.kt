/*
 * Holds fixed command name strings that tell requests apart; telemetry_parameter's value is the
 * CmdType carried by InsDataDemo's start_collect and telemetry samples.
 */
package com.torvitor.gardaza.component.remotectrl.business

object InsDataType {
    const val start_collect = "StartGather"
    const val stop_collect = "StopGather"
    const val collect_end = "NotifyGatherEnd"
    const val life_time = "LIFETIME"
    const val telemetry_parameter = "Telemetry"
    const val setting_eeg_parameter = "SetGatherParam"
    const val setting_acceleration_parameter = "SetSpeedGatherParam"
    const val read_acceleration_parameter = "GetSpeedGatherParam"
    const val enterParamSetMode = "EnterParamSetMode"
    const val enterGatherMode = "EnterGatherMode"
    const val current_group = "GetCurrentGroup"
}
