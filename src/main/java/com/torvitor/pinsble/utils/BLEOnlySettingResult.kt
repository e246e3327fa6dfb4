/*
 * Built with no arguments, it is NOT_CONFIGURED with a null setting and a null errorMessage.
 */
package com.torvitor.pinsble.utils

data class BLEOnlySettingResult(
    val state: BLEOnlySettingState = BLEOnlySettingState.NOT_CONFIGURED,
    val setting: BLEOnlySetting? = null,
    val errorMessage: String? = null
)
