package com.torvitor.pins_android_log.logFile

/**
 * 跳过日志输出
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class LogSkip
