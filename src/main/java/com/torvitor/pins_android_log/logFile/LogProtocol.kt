/*
 * Maps a business type to the name of its Aliyun log type; any other type gives an empty string.
 */
package com.torvitor.pins_android_log.logFile

/**
 * 获取对应的阿里云logType类型
 * @param businessType LogBusinessType
 * @return String
 */
fun getAliyunLogType(businessType: LogBusinessType): String {
    // Matching is by equality with the listed AppBusinessType values, so other LogBusinessType
    // implementations fall through to "".
    return when (businessType) {
        // bind_device and ipg_check share one log type.
        AppBusinessType.bind_device, AppBusinessType.ipg_check -> "IpgDiagnostics"
        AppBusinessType.remote_control -> "V4RemoteProgram"
        AppBusinessType.ipg_updateipg_update -> "IpgOnlineUpdate"
        AppBusinessType.control_update -> "PatientControllerOnlineUpdate"
        AppBusinessType.ecg_app -> "ECGDataCollect"
        AppBusinessType.eeg_app -> "EEGDataCollect"
        AppBusinessType.charge_app -> "ChargeDataCollect"
        AppBusinessType.request_network -> "RequestNetWork"
        AppBusinessType.pdai_app -> "PdAiLOG"
        AppBusinessType.oss_manager -> "OSS"
        AppBusinessType.ipg_restore_parameters -> "IpgRestoreParameters"
        else -> {
            ""
        }
    }
}
