/*
 * Names two monitor record kinds and pairs each with a fixed integer value, 9 and 10.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

enum class PinsBLEMonitorDataType(val value: Int) {
    //睡眠呼吸波形、刺激时间记录
    SleepBreathingWaveformAndStimulationTimeRecording(9),

    //睡眠呼吸监测记录
    SleepRespirationMonitoringRecord(10),
}
