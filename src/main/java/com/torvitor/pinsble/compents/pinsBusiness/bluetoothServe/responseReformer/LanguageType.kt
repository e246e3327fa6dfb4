/*
 * Holds the language code strings for Chinese, English and Russian.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer

object LanguageType {
    const val ZH = "zh" // 中文
    const val EN = "en" // 英文
    const val RU = "ru" // 俄文
}
