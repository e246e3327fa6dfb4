package com.torvitor.pinscomponentremoteprogram.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The module's display language. It follows the device locale (Chinese, Russian, else English)
 * unless the module is locked to Chinese; wrapContext applies the lock to a screen's context.
 */
object RemoteLanguage {

    /** The module does not lock its language: screens follow the device locale. */
    @JvmStatic
    val isLockedChinese: Boolean = false

    @JvmStatic
    fun currentLocale(context: Context): Locale {
        val locales = context.resources.configuration.locales
        return if (locales.isEmpty) Locale.getDefault() else locales[0]
    }

    @JvmStatic
    fun resolveLanguage(context: Context): LanguageType {
        return when (currentLocale(context).language) {
            "zh" -> LanguageType.ZH
            "ru" -> LanguageType.RU
            else -> LanguageType.EN
        }
    }

    @JvmStatic
    fun wrapContext(newBase: Context): Context {
        if (!isLockedChinese) return newBase
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(Locale.SIMPLIFIED_CHINESE)
        return newBase.createConfigurationContext(config)
    }
}
