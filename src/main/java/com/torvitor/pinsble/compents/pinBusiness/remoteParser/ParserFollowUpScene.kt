/*
 * Builds the extra arguments for self-check pre-parsing. The map holds the caller source, which is
 * 3 for Android and 4 for iOS, and the current time in milliseconds, each under a fixed string
 * key.
 */
package com.torvitor.pinsble.compents.pinBusiness.remoteParser

/**
 * 预解析公共参数
 */
object ParserFollowUpScene {

    /**
     * 额外参数：当前时间（毫秒）
     */
    const val EXTEND_ARGS_NOW_KEY = "now"

    /**
     * 额外参数：调用来源
     */
    const val EXTEND_ARGS_PINS_SOURCE_KEY = "PinsSource"

    /**
     * 额外参数：调用来源 - 安卓
     */
    const val PINS_SOURCE_PATIENT_ANDROID = 3

    /**
     * 额外参数：调用来源 - iOS
     */
    const val PINS_SOURCE_PATIENT_IOS = 4


    /**
     * 自检待解析参数
     * @param pinsSource 调用来源[PINS_SOURCE_PATIENT_ANDROID], [PINS_SOURCE_PATIENT_IOS] 默认为ANDROID
     */
    fun ipgSelfCheck(pinsSource: Int = PINS_SOURCE_PATIENT_ANDROID): Map<String, Any> {
        // The time is read on every call, so build the map just before it is used. mapOf returns a
        // read-only map.
        return mapOf(Pair(EXTEND_ARGS_PINS_SOURCE_KEY, pinsSource),
            Pair(EXTEND_ARGS_NOW_KEY, System.currentTimeMillis()))
    }

}
