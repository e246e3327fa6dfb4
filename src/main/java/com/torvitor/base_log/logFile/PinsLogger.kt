/*
 * Routes log calls to a registered list of destinations. Each entry is tagged with the calling
 * thread, method, file and line taken from the current stack, plus a TimeInfo timestamp. Named
 * timers in timingMap pair time, timeLog and timeEnd calls by their message text, and rewrite the
 * message with the elapsed time. logSummary records timestamped entries per group id in
 * summaryLogMap, and each call logs the gap since the previous entry. An END_SUCCESS or END_FAIL
 * state, on a group with at least two entries, emits one aggregated entry with per-interval
 * durations and then drops the group. The business and process types last passed in are kept in
 * PinsLogConfig and feed the bracketed prefix.
 */
package com.torvitor.base_log.logFile

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PinsLogger {
    /**
     * Public and mutable. addDestination skips any destination equal to one already present, so
     * equality of BaseDestination decides duplicates. dispatch walks this list in insertion order.
     */
    val destinations: MutableList<BaseDestination> = mutableListOf()

    /** 添加日志输出目的地 */
    @Synchronized
    fun addDestination(destination: BaseDestination): Boolean {
        if (destinations.none { it == destination }) {
            destinations.add(destination)
            return true
        }
        return false
    }

    /** 移除指定日志输出目的地 */
    @Synchronized
    fun removeDestination(destination: BaseDestination): Boolean {
        return destinations.remove(destination)
    }

    /** 移除所有日志输出目的地 */
    @Synchronized
    fun removeAllDestinations() {
        destinations.clear()
    }

    /**
     * Start times in epoch milliseconds, keyed by the message text itself, so two timers with the
     * same msg share one slot.
     */
    private val timingMap: MutableMap<String, Long> = mutableMapOf()
    /**
     * Per group id, the entries recorded by logSummary in call order. The first and last entries
     * bound the total duration, and a group is removed once calculateDuration runs for it.
     */
    var summaryLogMap: MutableMap<String, MutableList<LogInfo>> = mutableMapOf()

    // MARK: - 快速默认日志函数

    fun logVerbose(msg: String, info: LinkedHashMap<String, Any> = linkedMapOf()) {
        log(LogLevel.VERBOSE, msg, null, info = info)
    }

    /**
     * The verbose and debug helpers pass no business or process type, so PinsLogConfig keeps
     * whatever an earlier call set.
     */
    fun logDebug(msg: String, info: LinkedHashMap<String, Any> = linkedMapOf()) {
        log(LogLevel.DEBUG, msg, null, info = info)
    }

    /**
     * A non-zero stackOffset moves the reported caller further down the stack, for code that wraps
     * these helpers in its own function.
     */
    fun logInfo(msg: String, info: LinkedHashMap<String, Any> = linkedMapOf(),  businessType: LogBusinessType? = null, logProcessType: LogProcessType? = null, stackOffset: Int = 0) {
        log(LogLevel.INFO, msg, null, info = info, businessType = businessType, logProcessType = logProcessType, stackOffset = stackOffset)
    }

    fun logWarn(msg: String, info: LinkedHashMap<String, Any> = linkedMapOf(),  businessType: LogBusinessType? = null, logProcessType: LogProcessType? = null, stackOffset: Int = 0) {
        log(LogLevel.WARN, msg, null, info = info, businessType = businessType, logProcessType = logProcessType, stackOffset = stackOffset)
    }

    fun logError(msg: String, info: LinkedHashMap<String, Any> = linkedMapOf(),  businessType: LogBusinessType? = null, logProcessType: LogProcessType? = null, stackOffset: Int = 0) {
        log(LogLevel.ERROR, msg, null, info = info, businessType = businessType, logProcessType = logProcessType, stackOffset = stackOffset)
    }

    //MARK: - 时间记录函数
    /** 开始计时 */
    fun time(level: LogLevel, msg: String, info: LinkedHashMap<String, Any> = linkedMapOf()) {
        // Starting a timer whose message is already running first ends the old one, so its "took"
        // line is emitted before this start line.
        log(level, msg, LogTime.START, info = info)
    }

    /** 记录当前的时间间隔 */
    fun timeLog(level: LogLevel, msg: String, info: LinkedHashMap<String, Any> = linkedMapOf()) {
        log(level, msg, LogTime.LOG, info = info)
    }

    /** 结束计时 */
    fun timeEnd(level: LogLevel, msg: String, info: LinkedHashMap<String, Any> = linkedMapOf()) {
        log(level, msg, LogTime.END, info = info)
    }

    //MARK: - Summary
    /**
     * 输出同一事件在特定生命周期内的耗时
     *
     * @param message 日志内容
     * @param info 自定义参数（此时不能放时间戳相关信息）
     * @param logLevel 输出日志的优先级
     * @param businessType 当涉及到的跨端业务类型
     * @param logProcessType 当涉及到的业务流程打点分类
     * @param logGroupType 基于这个分类类型的流程日志归档
     * @param summaryState 流程控制参数
     * @param timeInterval 要计算的时间间隔，为空时，取：第一个输出日志与最后一个输出日志之间的耗时
     * @param stackOffset 回溯 stack 查询记录
     */
    @Synchronized
    fun logSummary(message: String, info: LinkedHashMap<String, Any> = linkedMapOf(), logLevel: LogLevel = LogLevel.INFO, businessType: LogBusinessType, logProcessType: LogProcessType, logGroupType: LogGroupType? = null, summaryState: SummaryState = SummaryState.USE_SUMMARY, timeInterval: Array<Pair<Int, Int>> = arrayOf(), stackOffset: Int = 0) {
        // These writes are global: the prefix of this and later summary lines uses them, and they
        // persist for other callers.
        PinsLogConfig.logProcessType = logProcessType
        PinsLogConfig.businessType = businessType

        // An explicit group name wins. Otherwise the id is derived from the process name, or is
        // empty when the process has no name.
        var summaryIdentification: String = logGroupType?.groupName ?: ""
        if (summaryIdentification.isEmpty()) {
            summaryIdentification = getSummaryIdentification(PinsLogConfig.logProcessType)
        }

        // 如果重新开始记录同一个跨端业务流程，先进行数据清理
        if (summaryState == SummaryState.START && summaryLogMap.containsKey(summaryIdentification)) {
            summaryLogMap.remove(summaryIdentification)
        }

        // index is the position this entry will take, and the gap is measured from the last stored
        // entry. With one entry stored at 1000 and now 1250, index is 1 and value is 250ms, while
        // a group's first entry gets 0ms.
        val logList = summaryLogMap[summaryIdentification] ?: mutableListOf()
        val lastLog = logList.lastOrNull()
        val lastTimestamp = lastLog?.logTime ?: 0L
        val currentTimestamp = System.currentTimeMillis()
        val index = logList.size
        val during = getDuringTime(currentTimestamp, lastTimestamp)
        val timeInfo = linkedMapOf(
            "gId" to summaryIdentification,
            "index" to index,
            "timestamp" to currentTimestamp,
            "lastTimestamp" to lastTimestamp,
            "value" to during
        )

        // For the second entry of group G the suffix reads [gId-G,1:250ms]. The prefix built here
        // already ends with the group id.
        val outputLog = if (summaryIdentification.isNotEmpty()) {
            this.buildLogPrefix(summaryIdentification) + message + "[gId-$summaryIdentification,$index:$during]"
        } else {
            this.buildLogPrefix(summaryIdentification) + message
        }

        // Supplying TimeInfo here makes log keep it instead of adding its own timestamp, and
        // selects the deeper stack index.
        val summaryInfo = linkedMapOf<String, Any>().apply {
            putAll(info)
            put("TimeInfo", timeInfo)
        }

        log(logLevel, outputLog, null, info = summaryInfo, businessType = businessType, logProcessType = logProcessType, stackOffset = stackOffset)

        // The stored copy leaves TimeInfo out, so logList in the final summary carries only the
        // caller's fields and each entry's logTime.
        val logInfo = linkedMapOf<String, Any>().apply {
            putAll(info)
        }
        handleSummaryLog(
            logInfo = LogInfo(logInfo, currentTimestamp),
            summaryState = summaryState,
            summaryIdentification = summaryIdentification,
            timeIntervalList = timeInterval
        )
    }


    // MARK: - 具体的日志处理逻辑
    @Synchronized
    private fun log(level: LogLevel, msg: String, time: LogTime?, info: LinkedHashMap<String, Any>, businessType: LogBusinessType? = null, logProcessType: LogProcessType? = null, stackOffset: Int = 0) {
        // Only non-null types overwrite the shared config, so the quick helpers leave it
        // unchanged.
        logProcessType?.let { PinsLogConfig.logProcessType = it }
        businessType?.let { PinsLogConfig.businessType = it }

        // 调用栈深度：补充 TimeInfo 与否决定调用者所在层级
        val step: Int
        // step counts frames from the top of Thread.getStackTrace down to the caller. A map
        // already holding TimeInfo or logList is taken to have come through logSummary, one frame
        // deeper, hence 7 instead of 6. The first branch writes TimeInfo into the map the caller
        // passed in.
        if (!info.containsKey("logList") && !info.containsKey("TimeInfo")) {
            info["TimeInfo"] = linkedMapOf("timestamp" to System.currentTimeMillis())
            step = 6
        } else {
            step = 7
        }

        val codeInfo = getCodeInfo(step, stackOffset)

        // Fields from info are added after the code location, so a caller key such as func or
        // thread replaces the stack-derived value.
        val finalInfo: LinkedHashMap<String, Any> = linkedMapOf(
            "thread" to getThreadName(),
            "func" to codeInfo.first,
            "fileLine" to codeInfo.second,
            "fileName" to codeInfo.third,
        )
        finalInfo.putAll(info)
        // For timer calls this may emit other lines first, either an implicit end or a not-found
        // error, so those reach destinations before this one.
        val reformedMsg = reformTimeMsg(
            level = level,
            msg = msg,
            time = time,
            info = info,
            businessType = businessType,
            logProcessType = logProcessType
        )

        dispatch(level, reformedMsg, finalInfo)
    }

    private fun reformTimeMsg(level: LogLevel, msg: String, time: LogTime?, info: LinkedHashMap<String, Any>, businessType: LogBusinessType? = null, logProcessType: LogProcessType? = null): String {
        if (time == null) return msg

        val startTime = timingMap[msg]
        return when (time) {
            LogTime.START -> {
                // Restarting a live timer logs its end through the normal path, which also removes
                // the old start before the new start is stored.
                if (startTime != null) {
                    timeEnd(level, msg, info = info)
                }
                timingMap[msg] = System.currentTimeMillis()
                msg
            }
            LogTime.LOG -> {
                if (startTime != null) {
                    // LOG leaves the timer running; cost is whole milliseconds since the start.
                    msg + " cost ${System.currentTimeMillis() - startTime} ms"
                } else {
                    msg
                }
            }
            LogTime.END -> {
                if (startTime != null) {
                    // A timer started at 1000 and ended at 2534 gives 1.534s. The format uses the
                    // default locale, so the decimal mark can differ. Removing the entry means a
                    // second timeEnd for the same msg reports not found.
                    val cost = (System.currentTimeMillis() - startTime)/1000.0
                    timingMap.remove(msg)
                    val costStr = String.format("%.3f", cost)
                    msg + " took ${costStr}s"
                } else {
                    // When no types were given, the defaults are passed to logError and therefore
                    // also become the shared config.
                    logError("$msg time not found",businessType = businessType ?: AppBusinessType.Default, logProcessType = logProcessType ?: DefaultLogProcessType.Default)
                    msg
                }
            }
        }
    }
    private fun getStack(): String {
        val stackTrace = Throwable().stackTrace
        return stackTrace.joinToString(separator = "\n") { it.toString() }
    }

    /**
     * Returns the method name, line number and file name of the frame at index plus stackOffset,
     * or three empty strings when the stack is shallower than that.
     */
    private fun getCodeInfo(index: Int, stackOffset: Int):Triple<String, String, String>{
        val stackTraceElement = Thread.currentThread().stackTrace
        val ix = index + stackOffset
        if (stackTraceElement.size <= ix){
            return Triple("", "", "")
        }
        val caller = stackTraceElement[ix]
        val className = caller.className
        val methodName = caller.methodName
        val fileName = caller.fileName ?: ""
        val lineNumber = caller.lineNumber.toString()
        return Triple(methodName, lineNumber, fileName)
    }

    private fun getSummaryIdentification(mLogProcessType: LogProcessType?): String {
        // A process with a non-empty name gives that name followed by a fixed suffix; an unnamed
        // process gives an empty id.
        var res = mLogProcessType?.processName ?: ""
        if (res.isEmpty()) {
            return ""
        }
        res += "流程"
        return res
    }

    private fun getThreadName(): String {
        val threadCurrent = Thread.currentThread()
        val threadName = StringBuilder()
        // Daemon threads show only their name. Others get their id too, so thread 12 named main
        // becomes t-12-main.
        if (threadCurrent.isDaemon) {
            threadName.append("daemon-")
        } else {
            threadName.append("t-").append(threadCurrent.id).append('-')
        }
        threadName.append(threadCurrent.name)
        return threadName.toString()
    }

    private fun formatDateTime(timestamp: Long): String {
        val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.getDefault())
        return formatter.format(Date(timestamp))
    }

    private fun dispatch(level: LogLevel, msg: String, info: LinkedHashMap<String, Any>) {
        // Each destination decides by level whether to take the entry; filter builds a new list
        // before any send.
        destinations.filter {
            it.shouldLevelBeLogged(level)
        }.forEach {
            it.send(level, msg, info = info)
        }
    }

    fun getDuringTime(timestamp: Long, lastTimestamp: Long): String {
        // A last timestamp of 0 marks the first entry of a group, which always reports 0ms.
        if (lastTimestamp == 0L) return "0ms"
        val time = timestamp - lastTimestamp
        return "${time}ms"
    }

    private fun handleSummaryLog(logInfo: LogInfo, summaryState: SummaryState, summaryIdentification: String, timeIntervalList: Array<Pair<Int, Int>> = arrayOf()) {
        // The entry is appended before the end check, so the final entry counts toward the
        // durations.
        val currentSummaryList = summaryLogMap[summaryIdentification] ?: mutableListOf()

        currentSummaryList.add(logInfo)
        summaryLogMap[summaryIdentification] = currentSummaryList

        if (summaryState == SummaryState.END_SUCCESS || summaryState == SummaryState.END_FAIL) {
            // With fewer than two entries no summary is sent and the list stays in summaryLogMap,
            // so later calls with the same id keep appending to it.
            if (currentSummaryList.size < 2) {
                return
            }

            val summaryInfo = linkedMapOf<String, Any>()
            summaryInfo["gId"] = summaryIdentification
            summaryInfo["success"] = summaryState.stateName
            // durationMap is computed before calculateDuration below, because that call removes
            // the group from summaryLogMap. logList still holds the list reference after the
            // removal.
            summaryInfo["durationMap"] = calculateDurationMap(summaryIdentification, timeInterval = timeIntervalList)
            summaryInfo["logList"] = currentSummaryList

            val msg = "$summaryIdentification" + "汇总"
            // Three entries at 1000, 1250 and 1600 give a bracket ending in 0-2:600ms.
            val outputLog = this.buildLogPrefix(msg) + "${summaryState.stateName}[gId-$msg,${calculateDuration(summaryIdentification)}]"

            // Sent straight to dispatch at INFO regardless of the requested level, so it carries
            // no thread or caller fields.
            dispatch(LogLevel.INFO, outputLog, summaryInfo)
        }
    }

    @Synchronized
    fun calculateDuration(message: String): String {
        // Removes the group in both branches, so this ends the group whether or not a duration
        // could be computed.
        val summaryMsgList = summaryLogMap[message] ?: mutableListOf()
        if (summaryMsgList.size >= 2) {
            val start = summaryMsgList.first()
            val end = summaryMsgList.last()
            val during = end.logTime - start.logTime
            val duringStr = "${during}ms"
            summaryLogMap.remove(message)
            // 返回首尾打点之间的耗时
            return "0-${summaryMsgList.size - 1}:${duringStr}"
        }
        summaryLogMap.remove(message)
        return "0ms"
    }

    private fun calculateDurationMap(summaryIdentification: String, timeInterval: Array<Pair<Int, Int>> = arrayOf()): JsonObject {
        val summaryMsgList = summaryLogMap[summaryIdentification] ?: mutableListOf()

        val durationMap = JsonObject()
        for (pair in timeInterval){
            val left = pair.first
            val right = pair.second
            // A pair is skipped when left is out of range, when right is at or past the end, or
            // when both are equal.
            if (left < 0 || left >= summaryMsgList.size || right >= summaryMsgList.size || left == right) continue
            // Pair (0,2) over entries at 1000, 1250 and 1600 adds key 0-2 with value 600ms.
            val during = summaryMsgList[right].logTime - summaryMsgList[left].logTime
            durationMap.addProperty("$left-$right", "${during}ms")
        }
        // 如果：没有计算固定点的需求，且至少有2个打点，则取 首-尾 的时间差
        if (summaryMsgList.size >= 2 && timeInterval.isEmpty()) {
            // The whole-span entry is added only when no pairs were asked for, even if every
            // requested pair was skipped.
            val during = summaryMsgList.last().logTime - summaryMsgList.first().logTime
            durationMap.addProperty("0-${summaryMsgList.size - 1}", "${during}ms")
        }

        return durationMap
    }

    fun buildLogPrefix(groupId: String = ""): String {
        val parts = mutableListOf<String>()
        // Non-empty business name, process name and groupId are joined by dashes, so A, B and C
        // give [A-B-C]. With none of them the prefix is empty.
        PinsLogConfig.businessType?.businessName
            ?.takeIf { it.isNotEmpty() }
            ?.let { parts.add(it) }
        PinsLogConfig.logProcessType?.processName
            ?.takeIf { it.isNotEmpty() }
            ?.let { parts.add(it) }
        if (groupId.isNotEmpty()) {
            parts.add(groupId)
        }
        val joined = parts.joinToString("-")
        return if (joined.isNotEmpty()) "[$joined]" else ""
    }
}
