package com.torvitor.gardaza.utils

/**
 * app_version and bind_device_enter_remote_program have no defaults, so callers must always pass
 * them.
 */
data class RemoteBaseInfo(
    val account: String = "",
    val source: String = "",
    val patient_pinsmed_id: Int = 0,
    val doctor_pinsmded_id: Int = 0,
    val app_version: String,
    val app_system_permission: String = "",
    val phone_model: String = "",
    val phone_os: String = "",
    var bind_device: String = "",
    var bind_device_enter_remote_program: Int
)
