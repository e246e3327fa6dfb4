/*
 * Process-wide mutable logging settings in one singleton: source and environment labels, optional
 * business and process types, and context maps for device, build, user, module and page.
 */
package com.torvitor.pins_android_log.logFile

object PinsLogConfig {

  var source: String = "Android"

  var env: String = "null"

  // 可空
  var businessType: LogBusinessType? = null

  // 可空
  var logProcessType: LogProcessType? = null

  // 设备信息
  var deviceInfo: Map<String, Any> = mutableMapOf()

  // app/barui版本信息
  var appBuildInfo: Map<String, Any> = mutableMapOf()

  // 用户信息
  var userInfo: Map<String, Any> = mutableMapOf()

  // 颗粒信息
  var moduleInfo: Map<String, Any> = mutableMapOf()

  // 页面信息
  var pageInfo: Map<String, Any> = mutableMapOf()
}
