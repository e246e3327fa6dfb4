/*
 * Callback that is handed a record map to upload.
 */
package com.torvitor.pins_android_log.logFile

/**
 * 上传日志文件回调
 */
interface Loghandle {
    fun upLoadLog(data: Map<String, Any?>)
}
