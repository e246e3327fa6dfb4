package com.torvitor.pinscomponentremoteprogram.utils

/**
 * localCode is a plain constructor parameter and is not stored; getCurrentLanguageCode takes "zh"
 * from the lowercased name.
 */
enum class LanguageType(localCode: String) {
    ZH("zh"),
    EN("en"),
    RU("ru");

}
