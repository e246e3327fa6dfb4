/*
 * Sends Bluetooth log entries to PinsLogger, either at a chosen level or as summary entries, and
 * records timing for each command sent and answered. Every call can update the stored stage and
 * business type, which later calls reuse. Command records live in one list. A send creates a new
 * record under a running index, and the matching response completes that record. commandsLogOutput
 * turns the whole list into one multi-line warning, then calls clearLogs, so the next send starts
 * again at index 1.
 */
package com.torvitor.pinsble.utils

import com.torvitor.pins_android_log.logFile.AppBusinessType
import com.torvitor.pins_android_log.logFile.LogBusinessType
import com.torvitor.pins_android_log.logFile.LogLevel
import com.torvitor.pins_android_log.logFile.LogProcessType
import com.torvitor.pins_android_log.logFile.LogSkip
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pins_android_log.logFile.SummaryState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@LogSkip
class PinsBLELogUtils {

    companion object {
        /**
         * The instance is created on first access, and that creation is synchronized. The mutable
         * fields below have no locking of their own.
         */
        val share by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PinsBLELogUtils()
        }
    }

    /// 蓝牙阶段
    var logProcessType: LogProcessType = CommunicationType.Default

    /**
     * The business type is kept between calls. Once a call passes a non-null businessType, every
     * later entry carries it until another call replaces it.
     */
    var businessType: LogBusinessType = AppBusinessType.Default

    /// 连接次数
    var connennctCount: Int = 0

    /// 指令序号
    private var commandsIndex = 0

    /// 指令日志数据
    private var commandsLogData: MutableList<Map<String, Any>> = mutableListOf()

    /// 上报日志
    @LogSkip
    fun PinsBLELog(
            function: String? = null,
            event: String = "null",
            logInfo: Map<String, Any?>? = null,
            businessType: LogBusinessType? = null,
            bluetoothCommunicationType: LogProcessType? = null,
            threadInfo: String? = Thread.currentThread().name,
            logLevel: LogLevel? = LogLevel.INFO,
            summaryState: SummaryState = SummaryState.DEFULT,
            startIndex: Int = 0,
            endIndex: Int = 0,
            sendLog: Boolean = true,
            stackOffset: Int = 1,
            msg: String? = null,
            message: String? = null
    ) {
        // The message text, under either name, is what the entry shows when given.
        val event = msg ?: message ?: event
        // 重置 蓝牙阶段
        if (summaryState == SummaryState.END_FAIL || summaryState == SummaryState.END_SUCCESS) {
            // An END summary resets the stage before the explicit stage is applied below. A call
            // that passes both an END state and a stage therefore keeps the stage it passed.
            logProcessType = CommunicationType.Default
        }



        // 如果调用时明确指定了 businessType，则使用指定值
        if (businessType != null) {
            this.businessType = businessType
        }
        if (bluetoothCommunicationType != null) {
            logProcessType = bluetoothCommunicationType
        }

        // 构造 logInfo，若无已有内容则初始化
        val resultLogInfo = LinkedHashMap<String, Any>()

        // The result map holds non-null values, so each null value becomes the string "null".
        // LinkedHashMap keeps the caller's key order.
        if (logInfo != null && logInfo.isNotEmpty()) {
            resultLogInfo.putAll(logInfo.mapValues { it.value ?: "null" })
        }

        // Any summary state other than DEFULT goes to logSummary at WARN, and logLevel is ignored.
        // For example, an error call with END_FAIL is still written as a WARN summary.
        if (summaryState != SummaryState.DEFULT){

            // 统计日志
            PinsLogger.logSummary(
                message = event,
                info = resultLogInfo,
                businessType = this.businessType,
                logProcessType = logProcessType,
                logLevel = LogLevel.WARN,
                summaryState = summaryState,
                stackOffset =  stackOffset
            )
        } else {
            // A null logLevel, or any level not listed here, falls through to INFO. The DEBUG
            // branch passes only the message and info, without business type, stage or
            // stackOffset.
            when (logLevel) {
                LogLevel.DEBUG -> {
                    PinsLogger.logDebug(msg = event, info = resultLogInfo)
                }

                LogLevel.INFO -> {
                    PinsLogger.logInfo(msg = event,
                        info = resultLogInfo,
                        businessType = this.businessType,
                        logProcessType = logProcessType,
                        stackOffset =  stackOffset)
                }

                LogLevel.WARN -> {
                    PinsLogger.logWarn(
                        msg = event,
                        info = resultLogInfo,
                        businessType = this.businessType,
                        logProcessType = logProcessType,
                        stackOffset =  stackOffset
                    )
                }

                LogLevel.ERROR -> {
                    PinsLogger.logError(
                        msg = event,
                        info = resultLogInfo,
                        businessType = this.businessType,
                        logProcessType = logProcessType,
                        stackOffset =  stackOffset
                    )
                }

                else -> {
                    PinsLogger.logInfo(
                        msg = event,
                        info = resultLogInfo,
                        businessType = this.businessType,
                        logProcessType = logProcessType,
                        stackOffset =  stackOffset
                    )
                }
            }

        }

    }

    // ✅ 封装 Warning
    @LogSkip
    fun PinsBLELogWaring(
        function: String? = null,
        event: String = "null",
        logInfo: Map<String, Any?>? = null,
        businessType: LogBusinessType? = null,
        bluetoothCommunicationType: LogProcessType? = null,
        threadInfo: String? = Thread.currentThread().name,
        logLevel: LogLevel? = LogLevel.WARN,
        summaryState: SummaryState = SummaryState.DEFULT,
        startIndex: Int = 0,
        endIndex: Int = 0,
        sendLog: Boolean = true,
        msg: String? = null,
        message: String? = null
    ) {
        // The wrapper passes stackOffset 3, where direct PinsBLELog calls default to 1. An
        // explicit null logLevel still becomes WARN here, not the INFO fallback it would get in
        // PinsBLELog.
        PinsBLELog(function,  event,  logInfo,  businessType,  bluetoothCommunicationType,  threadInfo,
            logLevel ?: LogLevel.WARN,  summaryState,  startIndex,  endIndex,  sendLog,
            3, msg, message
        )
    }

    // ✅ 封装 Error
    @LogSkip
    fun PinsBLELogError(
        function: String? = null,
        event: String = "null",
        logInfo: Map<String, Any?>? = null,
        businessType: LogBusinessType? = null,
        bluetoothCommunicationType: LogProcessType? = null,
        threadInfo: String? = Thread.currentThread().name,
        logLevel: LogLevel? = LogLevel.ERROR,
        summaryState: SummaryState = SummaryState.DEFULT,
        startIndex: Int = 0,
        endIndex: Int = 0,
        sendLog: Boolean = true,
        msg: String? = null,
        message: String? = null
    ) {
        PinsBLELog(function,  event,  logInfo,  businessType,  bluetoothCommunicationType,  threadInfo,
            logLevel ?: LogLevel.ERROR,  summaryState,  startIndex,  endIndex,  sendLog,
            3, msg, message
        )
    }

    // ✅ 封装 Debug
    fun PinsBLELogDebug(
        function: String? = null,
        event: String = "null",
        logInfo: Map<String, Any?>? = null,
        businessType: LogBusinessType? = null,
        bluetoothCommunicationType: LogProcessType? = null,
        threadInfo: String? = Thread.currentThread().name,
        logLevel: LogLevel? = LogLevel.DEBUG,
        summaryState: SummaryState = SummaryState.DEFULT,
        startIndex: Int = 0,
        endIndex: Int = 0,
        sendLog: Boolean = true,
        msg: String? = null,
        message: String? = null
    ) {
        PinsBLELog(function,  event,  logInfo,  businessType,  bluetoothCommunicationType,  threadInfo,
            logLevel ?: LogLevel.DEBUG,  summaryState,  startIndex,  endIndex,  sendLog,
            3, msg, message
        )
    }

    // MARK: - 指令日志记录

    /// 指令信息存储
    @LogSkip
    fun appendCommandInfo(isSendStep: Boolean, commandType: String, commandInfo: Map<String, Any>) {
        // This command type is never recorded, whether it is a send or a response.
        if (commandType == "openBLEForIPGResponse") return

        var commandIndex = -1
        // The search matches only the record whose index equals the current counter, which is the
        // most recent send. For example, send A (index 1), then send B (index 2), then a response
        // for A: the search finds nothing, so a warning is logged and the response is dropped.
        val existingData = commandsLogData.indexOfFirst { it["command_name"] as? String == commandType && it["index"] as? Int == commandsIndex }

        val mergedData = mutableMapOf<String, Any>()

        // The counter is raised before it is stored, so the first command after a clear gets index
        // 1. Each send adds a new record, even when the command name repeats.
        if (isSendStep) {
            commandsIndex++
            mergedData["index"] = commandsIndex
            mergedData["command_name"] = commandType
            // Times are epoch seconds as a Double, with the milliseconds kept as the fraction.
            mergedData["send_timeInterval"] = System.currentTimeMillis() / 1000.0
        } else {
            if (existingData == -1) {
                PinsBLELogWaring(event = "未找到指令发送信息")
                return
            } else {
                commandIndex = existingData
                // The existing send record is copied, so the response keeps the send fields and
                // adds its own. Example: send at 100.250 and receive at 100.730 give time_differ
                // 0.480.
                mergedData.putAll(commandsLogData[commandIndex])
                val receiveTime = System.currentTimeMillis() / 1000.0
                mergedData["rec_timeInterval"] = receiveTime
                val sendTime = mergedData["send_timeInterval"] as? Double
                if (sendTime != null) {
                    mergedData["time_differ"] = receiveTime - sendTime
                }
            }
        }

        // The caller's fields are merged last, so a key such as time_differ in commandInfo
        // overwrites the computed value.
        mergedData.putAll(commandInfo)

        // A response replaces its record in place. A send appends a new record at the end.
        if (commandIndex >= 0) {
            commandsLogData[commandIndex] = mergedData
        } else {
            commandsLogData.add(mergedData)
        }
    }


    /// 输出指令日志信息
    fun commandsLogOutput(message: String, success: Boolean = true) {
        var logInfo = ""
        var lastCommandInfo: Map<String, Any>? = null

        commandsLogData.forEachIndexed { index, currentCommandInfo ->
            val indexStr = (currentCommandInfo["index"] as? Int ?: -1).let { String.format("%02d", it) }
            logInfo += "第${indexStr}条指令 "
            logInfo += "【${transformCommandType(currentCommandInfo["command_name"] as? String ?: "")}】"
            // A command with no response yet has no time_differ, so it shows -1.000s.
            // String.format uses the default locale, so the decimal separator can differ between
            // devices.
            logInfo += "指令耗时: ${String.format("%.03f", currentCommandInfo["time_differ"] as? Double ?: -1.0)}s "

            // The answer-code flag is printed only when commandInfo supplied it as a Boolean. The
            // CRC flag on the next line is always printed and defaults to false.
            if (currentCommandInfo["shoule_validate_answer_code"] is Boolean) {
                logInfo += "是否校验应答码: ${currentCommandInfo["shoule_validate_answer_code"]} "
            }
            logInfo += "是否校验CRC: ${currentCommandInfo["shoule_validate_crc"] as? Boolean ?: false} "
            if (currentCommandInfo["crc_validate"] is Boolean) {
                logInfo += "CRC校验结果: ${currentCommandInfo["crc_validate"]} "
            }

            // The gap is measured from the previous command's receive time to this command's send
            // time. For example, 100.73 then 101.00 prints 0.27s. It is skipped when the previous
            // command was never answered.
            if (index > 0) {
                val lastTimeInterval = lastCommandInfo?.get("rec_timeInterval") as? Double
                val currentTimeInterval = currentCommandInfo["send_timeInterval"] as? Double
                if (lastTimeInterval != null && currentTimeInterval != null) {
                    logInfo += "与上一条指令结束间隔: ${String.format("%.02f", currentTimeInterval - lastTimeInterval)}s "
                }
            }

            if (currentCommandInfo["send_timeInterval"] is Double) {
                logInfo += "指令开始时间: ${formatTime(currentCommandInfo["send_timeInterval"] as Double)} "
            }
            if (currentCommandInfo["rec_timeInterval"] is Double) {
                logInfo += "指令结束时间: ${formatTime(currentCommandInfo["rec_timeInterval"] as Double)} "
            }

            logInfo += "\n"
            lastCommandInfo = currentCommandInfo
        }

        // 添加总体汇总信息
        var finalLogInfo = "汇总-$message-${if (success) "成功" else "失败"}"
        // The total time runs from the first send to the last receive. It is left out if the last
        // command has no response. With an empty list, only the header line is written.
        val firstCommand = commandsLogData.firstOrNull()
        val lastCommand = commandsLogData.lastOrNull()

        if (firstCommand != null && lastCommand != null) {
            val firstSendInterval = firstCommand["send_timeInterval"] as? Double
            val lastRecInterval = lastCommand["rec_timeInterval"] as? Double

            if (firstSendInterval != null && lastRecInterval != null) {
                val totalInterval = lastRecInterval - firstSendInterval
                finalLogInfo += " 总耗时 ${String.format("%.03f", totalInterval)}"
            }
        }
        finalLogInfo += "\n$logInfo"


        // The report goes out through the warning wrapper, so it is logged at WARN unless a
        // summary state applies.
        PinsBLELogWaring(function = "", event = finalLogInfo )

        // 清除指令日志数据
        clearLogs()
    }

    /// logs 清楚
    fun clearLogs() {
        // The counter goes back to 0, so the next send is numbered 1 again.
        commandsIndex = 0
        commandsLogData.clear()
    }

    /// 时间戳转字符串
    private fun formatTime(timestamp: Double): String {
        // A new formatter is built for each call, so no formatter instance is shared between calls
        // or threads.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.getDefault())
        dateFormat.timeZone = TimeZone.getDefault()
        // Seconds are converted to milliseconds before formatting. Any fraction below one
        // millisecond is dropped by toLong.
        return dateFormat.format(Date((timestamp * 1000).toLong()))
    }

    /// 指令转化
    private fun transformCommandType(commandType: String): String {
        // Known command names map to readable labels for the report. Any other name is returned
        // unchanged.
        return when (commandType) {
            "securityAuth_Random" -> "安全认证"
            "#openBleForIpg_safe_for108R" -> "激活IPG蓝牙"
            "#prehandshake-for-fetch-simutlator-type" -> "预握手"
            "#shakehand-for-fetch-simutlator-type" -> "握手"
            "#GetProtocalMetaInfo" -> "获取协议元数据"
            else -> commandType
        }
    }
}
