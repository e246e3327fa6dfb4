package com.torvitor.pinsble.utils

// This enum enumerates different types of communication settings
enum class CommunnicationSettingType(val type: Int) {
    PPM(100),
    /// IPG-close safe check
    IPGSafeClose(200),
    /// open safe check
    chargeSafeOpen(300),
    /// close safe check
    chargeSafeClose(400),
    /// Ble connect to IPG only
    BLEOnly(500),
    NONE(0);

    fun getCommunicationSettingTypeName(): String {
        return when (this) {
            PPM -> ""
            IPGSafeClose -> ""
            chargeSafeOpen -> "r803安全认证后门关闭"
            chargeSafeClose -> "r803安全认证后门开启"
            BLEOnly -> ""
            NONE -> ""
        }
    }

    companion object {
        fun getCommunicationSettingType(type: Int): CommunnicationSettingType {
            return values().firstOrNull { it.type == type } ?: NONE
        }
    }
}
