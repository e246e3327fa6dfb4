/*
 * Builds bracketed log messages prefixed with app, business and process names, and sends each one
 * to the LogStorePrinter singleton. A call with a non-default SummaryState is also a step in a
 * timed flow. START clears logList and resets connectDuringTime. Each later step records the
 * milliseconds since the previous step. END_SUCCESS or END_FAIL, once at least two steps are held,
 * posts a summary event with the steps as JSON and the elapsed time between two chosen entries.
 * The flow state lives on the instance, so the steps of one flow must arrive in order on the same
 * object, usually the lazily created `share`.
 */
package com.torvitor.base_log.log

import com.elvishew.xlog.XLog
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_log.logFile.AppBusinessType
import com.torvitor.base_log.logFile.LogInfo
import com.torvitor.base_log.logFile.LogProcessType
import com.torvitor.base_log.logFile.LogStorePrinter
import com.torvitor.base_log.logFile.SummaryLogBean
import com.torvitor.base_log.logFile.SummaryState
import com.torvitor.base_log.logFile.getAliyunLogType

class PinsLogUtils {
    var appType: String? = null
    var businessType: AppBusinessType? = null
    var logProcessType: LogProcessType? = null
    /**
     * Steps of the current flow in arrival order; START clears it and calculateDuration reads
     * entries by index.
     */
    var logList: MutableList<LogInfo> = mutableListOf()
    /**
     * Wall-clock time of the last timed step, used to compute the interval for the next one.
     */
    var connectDuringTime = 0L
    var connennctCount = 0
    var during = 0L

    fun PinsTimeLog(
        message: String,
        info: java.util.LinkedHashMap<String, Any> = LinkedHashMap(),
        summaryState: SummaryState = SummaryState.DEFULT,
        startIndex: Int = 0,
        endIndex: Int = 0,
        logLevel: Int = 2
    ) {
        // With appType "s505", business name "远程" and an empty process name, the message "msg"
        // becomes "[s505-远程-msg]"; with no prefix parts it becomes "[msg]".
        val fullMessage = buildLogPrefix().let { prefix ->
            if (prefix.isNotEmpty()) "[$prefix-$message]" else "[$message]"
        }
        // 计算时间间隔
        if (summaryState != SummaryState.DEFULT) {
            // For START the interval is not recorded here, because handleSummaryLog resets the
            // timer for that state afterwards.
            val currentTimeDuring = System.currentTimeMillis() - connectDuringTime
            // When no millisecond has passed, no interval is added and the timer keeps its old
            // value.
            if (currentTimeDuring > 0 && summaryState != SummaryState.START) {
                // Writes into the caller's map before posting, so the interval appears both in the
                // plain event and in the flow entry.
                info["与上一步时间间隔"] = "${currentTimeDuring}ms"
                connectDuringTime = System.currentTimeMillis()
            }
        }

        // Every call posts the plain event, whatever the summary state.
        PostAliyunLog(fullMessage, info, logLevel)
        if (summaryState != SummaryState.DEFULT) {
            handleCloudLog(fullMessage, info, logLevel, summaryState, startIndex, endIndex)
        }
    }

    private fun handleCloudLog(
        logTime: String,
        info: java.util.LinkedHashMap<String, Any>,
        logType: Int,
        summaryState: SummaryState,
        startIndex: Int,
        endIndex: Int
    ) {
        // 记录日志
        val linkInfo = LinkedHashMap<String, Any>()
        // Info entries are added after "message", so an info key named "message" replaces the
        // text.
        linkInfo["message"] = logTime
        linkInfo.putAll(info)
        // This timestamp is what calculateDuration subtracts.
        val logInfo = LogInfo(linkInfo, System.currentTimeMillis())

        // 处理总结日志
        handleSummaryLog(logInfo, summaryState, startIndex, endIndex, logType)
    }

    //处理一个节点的总结日志上传
    private fun handleSummaryLog(
        logInfo: LogInfo,
        summaryState: SummaryState,
        startIndex: Int,
        endIndex: Int,
        logType: Int
    ) {
        // 重置计时器
        if (summaryState == SummaryState.START) {
            // Steps sent before any START are appended to whatever the list already holds.
            logList.clear()
            connectDuringTime = System.currentTimeMillis()
        }

        logList.add(logInfo)

        // An END with fewer than two entries only appends. The list is not cleared after an END,
        // so later steps keep accumulating until the next START.
        if ((summaryState == SummaryState.END_SUCCESS || summaryState == SummaryState.END_FAIL) && logList.size >= 2) {
            val duration = calculateDuration(startIndex, endIndex)
            val summaryMessage = buildSummaryMessage(duration)

            val paramsMap = LinkedHashMap<String, Any>(
                hashMapOf(
                    "logDetail" to (JsonTools.toString(
                        SummaryLogBean(
                            if (summaryState == SummaryState.END_SUCCESS) "成功" else "失败",
                            logList,
                            duration
                        )
                    ))
                )
            )

            LogStorePrinter.getInstance()
                .putEvent(summaryMessage, paramsMap, logType, getAliyunLogType(businessType))
        }
    }

    /**
     * Given four entries: start 0 and end 2 gives entry 2 time minus entry 0 time, labelled
     * "index:0-2". The default end 0, or any end of 4 or more, measures to the last entry,
     * labelled "index:0-3".
     */
    private fun calculateDuration(startIndex: Int, endIndex: Int): String {
        return if (endIndex > 0 && endIndex < logList.size) {
            "index:$startIndex-$endIndex,时间间隔：${logList[endIndex].logTime - logList[startIndex].logTime}ms"
        } else {
            val totalTime = logList.last().logTime - logList[startIndex].logTime
            "index:$startIndex-${logList.size - 1},时间间隔：${totalTime}ms"
        }
    }

    /**
     * Appends "结束：" and the duration to the prefix, or returns the duration alone when there is no
     * prefix.
     */
    private fun buildSummaryMessage(duration: String): String {
        return buildLogPrefix().let { prefix ->
            if (prefix.isNotEmpty()) "${prefix}结束：${duration}" else duration
        }
    }

    private fun printConsoleLog(
        logTime: String,
        info: LinkedHashMap<String, String>,
        logType: Int
    ) {
        val log = StringBuilder().apply {
            append(logTime)
            info.forEach { (k, v) ->
                append(" ${k}=$v")
            }
        }.toString()

        // Level 2 maps to info, 3 to warn and 4 to error; any other value logs at debug.
        when (logType) {
            2 -> XLog.i(log)
            3 -> XLog.w(log)
            4 -> XLog.e(log)
            else -> XLog.d(log)  // 默认使用 debug 级别
        }
    }

    /**
     * Null or empty parts are skipped and the rest are joined with "-", giving "" when all are
     * missing.
     */
    private fun buildLogPrefix(): String {
        return buildList {
            appType?.takeIf { it.isNotEmpty() }?.let(::add)
            businessType?.businessName?.takeIf { it.isNotEmpty() }?.let(::add)
            logProcessType?.processName?.takeIf { it.isNotEmpty() }?.let(::add)
        }.joinToString("-")
    }

    private fun PostAliyunLog(
        logTime: String,
        info: java.util.LinkedHashMap<String, Any> = LinkedHashMap(),
        logType: Int
    ) {
        // An empty map goes through the putEvent overload that takes no parameters map.
        if (info.isEmpty()) {
            LogStorePrinter.getInstance().putEvent(
                logTime,
                logType,
                getAliyunLogType(businessType)
            )
        } else {
            LogStorePrinter.getInstance().putEvent(
                logTime,
                info,
                logType,
                getAliyunLogType(businessType)
            )
        }
    }

    companion object {
        val share: PinsLogUtils by lazy {
            PinsLogUtils()
        }
    }
}
