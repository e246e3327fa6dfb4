/*
 * Lists three setting states; NOT_CONFIGURED is the default state of BLEOnlySettingResult.
 */
package com.torvitor.pinsble.utils

enum class BLEOnlySettingState {
    NOT_CONFIGURED,
    INVALID,
    CONFIGURED
}
