/*
 * Maps a business type to a fixed log-type label by matching it against AppBusinessType constants.
 * A null or unmatched type yields an empty string.
 */
package com.torvitor.base_log.logFile

fun getAliyunLogType(businessType: LogBusinessType?): String {
    // when compares by equality, so only these exact constants match.
    return when (businessType) {
        // These two business types share the IpgDiagnostics label, so a label does not identify a
        // single type.
        AppBusinessType.bind_device, AppBusinessType.ipg_check -> {
            "IpgDiagnostics"
        }

        AppBusinessType.remote_control -> {
            "V4RemoteProgram"
        }

        AppBusinessType.ipg_updateipg_update -> {
            "IpgOnlineUpdate"
        }

        AppBusinessType.control_update -> {
            "PatientControllerOnlineUpdate"
        }

        AppBusinessType.ecg_app -> {
            "ECGDataCollect"
        }

        AppBusinessType.eeg_app -> {
            "EEGDataCollect"
        }

        AppBusinessType.charge_app -> {
            "ChargeDataCollect"
        }

        AppBusinessType.request_network -> {
            "RequestNetWork"
        }

        AppBusinessType.pdai_app -> {
            "PdAiLOG"
        }

        AppBusinessType.oss_manager -> {
            "OSS"
        }

        AppBusinessType.ipg_restore_parameters -> {
            "IpgRestoreParameters"
        }

        else -> {
            ""
        }
    }
}
