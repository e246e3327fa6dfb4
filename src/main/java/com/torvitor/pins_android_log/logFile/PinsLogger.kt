/*
 * A process-wide logger that turns messages and detail maps into entries and hands them to every
 * registered destination that accepts the entry's level. Each public entry point either joins
 * key/value maps onto the message or passes a detail map straight through. All of them end in the
 * private log, which wraps the detail, adds caller context and a timestamp, rewrites timer
 * messages, and dispatches. Separately, logSummary groups entries under a group id in
 * summaryLogMap, numbering each one and timing it against the previous entry. An END state with at
 * least two entries emits one INFO summary and clears the group. Registration, log and logSummary
 * share the object's monitor, so the destination list is never changed while a dispatch iterates
 * it.
 */
package com.torvitor.pins_android_log.logFile

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PinsLogger {

    /**
     * Destinations in registration order; dispatch visits them in this order and sends to each one
     * whose shouldLevelBeLogged accepts the level.
     */
    val destinations = mutableListOf<BaseDestination>()

    /**
     * Start time in milliseconds per timer, keyed by the message text itself, so two timers with
     * the same text share one entry.
     */
    private val timingMap: MutableMap<String, Long> = mutableMapOf()

    /**
     * Group id to the entries recorded so far in that group, oldest first; index and abs in
     * logSummary come from this list's size and last ts.
     */
    var summaryLogMap = mutableMapOf<String, MutableList<LogInfo>>()

    var loghandle: Loghandle? = null

    fun setHandle(loghandle: Loghandle) {

        PinsLogger.loghandle = loghandle
    }

    @Synchronized
    fun addDestination(destination: BaseDestination): Boolean {
        // Duplicates are judged by equals, so registering an equal destination twice returns false
        // and leaves the list unchanged.
        if (destinations.any { it == destination }) return false
        destinations.add(destination)
        return true
    }

    @Synchronized
    fun removeDestination(destination: BaseDestination): Boolean {
        return destinations.remove(destination)
    }

    @Synchronized
    fun removeAllDestinations() {
        destinations.clear()
    }

    /**
     * Both values are set together by setLogServiceTime and stay 0 until it is called.
     */
    var serviceTime: Long = 0

    var duringTime: Long = 0

    fun logVerbose(
        msg: String,
        keys: List<Map<String, Any?>> = listOf(),
        info: LinkedHashMap<String, Any> = linkedMapOf()
    ) {
        // Keys are flattened into the message before logging; the map-only overloads below skip
        // this step.
        logSpliceMessage(
            level = LogLevel.VERBOSE,
            msg = msg,
            keys = keys,
            time = null,
            info = info
        )
    }

    fun logDebug(msg: String, keys: List<Map<String, Any?>> = listOf(), info: LinkedHashMap<String, Any> = linkedMapOf()) {
        logSpliceMessage(
            level = LogLevel.DEBUG,
            msg = msg,
            keys = keys,
            time = null,
            info = info
        )
    }

    fun logInfo(
        msg: String,
        keys: List<Map<String, Any?>> = listOf(),
        info: LinkedHashMap<String, Any> = linkedMapOf(),
        businessType: LogBusinessType? = null,
        logProcessType: LogProcessType? = null,
        stackOffset: Int = 0
    ) {
        logSpliceMessage(
            level = LogLevel.INFO,
            msg = msg,
            keys = keys,
            time = null,
            info = info,
            businessType = businessType,
            logProcessType = logProcessType,
            stackOffset = stackOffset
        )
    }

    fun logWarn(
        msg: String,
        keys: List<Map<String, Any?>> = listOf(),
        info: LinkedHashMap<String, Any> = linkedMapOf(),
        businessType: LogBusinessType? = null,
        logProcessType: LogProcessType? = null,
        stackOffset: Int = 0
    ) {
        logSpliceMessage(
            level = LogLevel.WARN,
            msg = msg,
            keys = keys,
            time = null,
            info = info,
            businessType = businessType,
            logProcessType = logProcessType,
            stackOffset = stackOffset
        )
    }

    fun logError(
        msg: String,
        keys: List<Map<String, Any?>> = listOf(),
        info: LinkedHashMap<String, Any> = linkedMapOf(),
        businessType: LogBusinessType? = null,
        logProcessType: LogProcessType? = null,
        stackOffset: Int = 0
    ) {
        logSpliceMessage(
            level = LogLevel.ERROR,
            msg = msg,
            keys = keys,
            time = null,
            info = info,
            businessType = businessType,
            logProcessType = logProcessType,
            stackOffset = stackOffset
        )
    }

    /**
     * Starts a named timer; the same msg text must be passed to timeLog and timeEnd, since the
     * timer is looked up by that text.
     */
    fun time(level: LogLevel, msg: String, keys: List<Map<String, Any?>> = listOf(), info: LinkedHashMap<String, Any> = linkedMapOf()) {
        logSpliceMessage(level, msg, keys, LogTime.START, info)
    }

    fun timeLog(level: LogLevel, msg: String, keys: List<Map<String, Any?>> = listOf(), info: LinkedHashMap<String, Any> = linkedMapOf()) {
        logSpliceMessage(level, msg, keys, LogTime.LOG, info)
    }

    fun timeEnd(level: LogLevel, msg: String, keys: List<Map<String, Any?>> = listOf(), info: LinkedHashMap<String, Any> = linkedMapOf()) {
        logSpliceMessage(level, msg, keys, LogTime.END, info)
    }

    /**
     * 汇总输出日志的工具方法
     */

    // 内部处理拼接和输出
    fun logSummarySpliceMessage(
        msg: String, keys: List<Map<String, Any?>> = listOf(),
        info: LinkedHashMap<String, Any> = linkedMapOf(),
        logLevel: LogLevel = LogLevel.WARN,
        businessType: LogBusinessType,
        logProcessType: LogProcessType,
        logGroupType: LogGroupType? = null,
        summaryState: SummaryState = SummaryState.USE_SUMMARY,
        timeInterval: Array<Pair<Int, Int>> = emptyArray(),
        stackOffset: Int = 1
    ) {
        // Same key joining as logSpliceMessage; e.g. msg "open" with keys [{a=1, b=2}, {c=null}]
        // becomes "open a: 1, b: 2, c: null", and empty keys leave msg unchanged.
        var message = msg

        if (keys.isNotEmpty()) {
            val concatenatedString = keys.flatMap { keyValuePairs ->
                keyValuePairs.map { (key, value) ->
                    "$key: $value"
                }
            }.joinToString(", ")

            message = "$msg $concatenatedString"
        }

        // Only the message is changed here; grouping, numbering and the summary are all done by
        // logSummary.
        logSummary(message, info, logLevel, businessType, logProcessType, logGroupType, summaryState, timeInterval, stackOffset)
    }

    private fun logSpliceMessage(
        level: LogLevel,
        msg: String, keys: List<Map<String, Any?>> = listOf(),
        time: LogTime?,
        info: LinkedHashMap<String, Any>,
        businessType: LogBusinessType? = null,
        logProcessType: LogProcessType? = null,
        stackOffset: Int = 0
    ) {
        var message = msg

        // Each map contributes its pairs in iteration order, and the maps keep list order; a null
        // value prints as "null".
        if (keys.isNotEmpty()) {
            val concatenatedString = keys.flatMap { keyValuePairs ->
                keyValuePairs.map { (key, value) ->
                    "$key: $value"
                }
            }.joinToString(", ")

            message = "$msg $concatenatedString"
        }
        log(
            level = level,
            msg = message,
            time = time,
            info = info,
            businessType = businessType,
            logProcessType = logProcessType,
            stackOffset = stackOffset
        )
    }

    /**
     * 支持Map格式的方法， 第一重Map的key是info
     */
    fun logVerbose(msg: String, info: LinkedHashMap<String, Any> = linkedMapOf()) {
        // Passes info straight to log, which nests it under "info" unless it already has an "info"
        // or "time_info" key.
        log(
            level = LogLevel.VERBOSE,
            msg = msg,
            time = null,
            info = info
        )
    }

    fun logDebug(msg: String, info: LinkedHashMap<String, Any> = linkedMapOf()) {
        log(
            level = LogLevel.DEBUG,
            msg = msg,
            time = null,
            info = info
        )
    }

    fun logInfo(
        msg: String, info: LinkedHashMap<String, Any> = linkedMapOf(),
        businessType: LogBusinessType? = null,
        logProcessType: LogProcessType? = null,
        stackOffset: Int = 1
    ) {
        log(
            level = LogLevel.INFO,
            msg = msg,
            time = null,
            info = info,
            businessType = businessType,
            logProcessType = logProcessType,
            stackOffset = stackOffset
        )
    }

    fun logWarn(
        msg: String, info: LinkedHashMap<String, Any> = linkedMapOf(),
        businessType: LogBusinessType? = null,
        logProcessType: LogProcessType? = null,
        stackOffset: Int = 1
    ) {
        log(
            level = LogLevel.WARN,
            msg = msg,
            time = null,
            info = info,
            businessType = businessType,
            logProcessType = logProcessType,
            stackOffset = stackOffset
        )
    }

    fun logError(
        msg: String, info: LinkedHashMap<String, Any> = linkedMapOf(),
        businessType: LogBusinessType? = null,
        logProcessType: LogProcessType? = null,
        stackOffset: Int = 1
    ) {
        log(
            level = LogLevel.ERROR,
            msg = msg,
            time = null,
            info = info,
            businessType = businessType,
            logProcessType = logProcessType,
            stackOffset = stackOffset
        )
    }

    fun time(level: LogLevel, msg: String, info: LinkedHashMap<String, Any> = linkedMapOf()) {
        log(level, msg, LogTime.START, info)
    }

    fun timeLog(level: LogLevel, msg: String, info: LinkedHashMap<String, Any> = linkedMapOf()) {
        log(level, msg, LogTime.LOG, info)
    }

    fun timeEnd(level: LogLevel, msg: String, info: LinkedHashMap<String, Any> = linkedMapOf()) {
        log(level, msg, LogTime.END, info)
    }

    fun setLogServiceTime(mServiceTime: Long)  {
        // The gap between the local clock and the given service time, e.g. local 10,000 with
        // service 9,400 gives 600.
        this.serviceTime = mServiceTime
        this.duringTime = System.currentTimeMillis() - mServiceTime
    }


    /**
     * 生成系统集中式日志
     */
    @Synchronized
    fun logSummary(
        message: String, info: LinkedHashMap<String, Any> = linkedMapOf(),
        logLevel: LogLevel = LogLevel.WARN,
        businessType: LogBusinessType,
        logProcessType: LogProcessType,
        logGroupType: LogGroupType? = null,
        summaryState: SummaryState = SummaryState.USE_SUMMARY,
        timeInterval: Array<Pair<Int, Int>> = emptyArray(),
        stackOffset: Int = 0
    ) {

        // These shared settings are overwritten on every summary call, and buildLogPrefix reads
        // businessType from them, so the prefix follows the most recent call.
        PinsLogConfig.logProcessType = logProcessType
        PinsLogConfig.businessType = businessType

        // A non-empty group name wins; otherwise the id comes from the process name, and with
        // neither the id is "", which is still used as a map key.
        val summaryIdentification = // 日志聚合id可以为空， 为空则按照logProcessType的类型生成日志聚合
            (logGroupType?.groupName ?: "").ifEmpty {
                getSummaryIdentification(PinsLogConfig.logProcessType) // 有些只需要状态标识,不需要群组id
            }

        // START discards any earlier entries of the group, so numbering restarts at 0 and
        // durations are measured from this entry.
        if (summaryState == SummaryState.START && summaryLogMap.containsKey(summaryIdentification)) {
            summaryLogMap.remove(summaryIdentification)
        }

        /**
         * 计算数据
         */
        val list = summaryLogMap[summaryIdentification] ?: mutableListOf()
        // The group's first entry has no predecessor, so last_timestamp is 0 and getDuringTime
        // reports abs as "0".
        val last_timestamp = list.lastOrNull()?.ts ?: 0L
        val timestamp = System.currentTimeMillis()
        // Index is the count before this entry is added, so entries are numbered 0, 1, 2 in order.
        val index = list.size
        val abs = getDuringTime(timestamp, last_timestamp)
        val time_info = linkedMapOf<String, Any>(
            "group_id" to summaryIdentification,
            "index" to index,
            "timestamp" to timestamp,
            "last_timestamp" to last_timestamp,
            "abs" to abs
        )


        val reformedMessage = if (summaryIdentification.isNotEmpty()) {
            // E.g. business "pay", group "G", index 2, abs 150 gives "[pay-G]msg[gId-G,2:150]".
            buildLogPrefix(summaryIdentification) + message + "[gId-${summaryIdentification},${index}:${abs}]"
        } else {
            buildLogPrefix(summaryIdentification) + message
        }

        // Because this map already has "info" and "time_info" keys, log copies it as is instead of
        // nesting it again and keeps these time fields.
        val infoMap = linkedMapOf<String, Any>("info" to info, "time_info" to time_info)

        /**
         * 输出日志
         */
        log(
            level = logLevel,
            msg = reformedMessage,
            time = null,
            info = infoMap,
            businessType = businessType,
            logProcessType = logProcessType,
            stackOffset = stackOffset
        )

        /**
         * 生成汇总日志数据
         */
        val logTime = System.currentTimeMillis()
        // Uses a fresh clock read, so its ts can be a little later than the timestamp sent in
        // time_info.
        val logInfo = LogInfo("", logTime)
        if (businessType == AppBusinessType.send_command_time) {
            logInfo.extendInfo["message"] = message
        }
        logInfo.extendInfo["abs"] = abs
        // The detail map is handed on so a summary can add its totals to the same time_info entry.
        handleSummaryLog(logInfo, summaryState, summaryIdentification, timeInterval, infoMap)


    }


    @Synchronized
    private fun log(
        level: LogLevel,
        msg: String,
        time: LogTime?,
        info: LinkedHashMap<String, Any>,
        businessType: LogBusinessType? = null,
        logProcessType: LogProcessType? = null,
        stackOffset: Int = 0
    ) {
        // Only non-null types replace the shared settings, so calls without them keep the previous
        // business and process.
        if (logProcessType != null) {
            PinsLogConfig.logProcessType = logProcessType
        }
        if (businessType != null) {
            PinsLogConfig.businessType = businessType
        }

        val mutableInfo = LinkedHashMap<String, Any>()

        // E.g. {"user": 5} becomes {"info": {"user": 5}}, while {"info": ..., "time_info": ...}
        // from logSummary is copied key by key.
        val shouldPutInfoAgain = !info.containsKey("info") && !info.containsKey("time_info")
        if (shouldPutInfoAgain) {
            mutableInfo["info"] = info
        } else {
            mutableInfo.putAll(info)
        }

        // Context is computed fresh for every entry and replaces any "context" key the caller
        // passed.
        mutableInfo["context"] = getContext()

        val timestamp = System.currentTimeMillis()

        // Entries without their own time details still carry the moment they were logged.
        if (!mutableInfo.containsKey("time_info")) {
            val now_info = linkedMapOf<String, Any>("timestamp" to timestamp)
            mutableInfo["time_info"] = now_info
        }

        // The message is rewritten only for timer calls; the same detail map goes to every
        // destination.
        dispatch(level, reformTimeMsg(level, msg, time, mutableInfo, businessType, logProcessType), mutableInfo)
    }

    private fun reformTimeMsg(
        level: LogLevel,
        msg: String,
        time: LogTime?,
        info: LinkedHashMap<String, Any>,
        businessType: LogBusinessType? = null,
        logProcessType: LogProcessType? = null
    ): String {
        // If the time is not set, return the msg as is
        if (time == null) {
            // Plain log calls have no timer state and keep their message unchanged.
            return msg
        }

        // Get the time interval from timingMap
        val msgTime = timingMap[msg]

        return when (time) {
            LogTime.START -> {
                // If the msg already exists in the timingMap, end the previous timing before restarting it
                if (msgTime != null) {
                    // A repeated START first ends the running timer through timeEnd, which enters
                    // log again on the same thread; the monitor is reentrant, so the "took" entry
                    // is emitted before the timer restarts.
                    timeEnd(level, msg, info)
                }
                // Record the timestamp of the msg
                timingMap[msg] = System.currentTimeMillis()
                msg.toString()
            }

            LogTime.LOG -> {
                // Return the message with the current time interval
                if (msgTime != null) {
                    val endTime = System.currentTimeMillis()
                    // E.g. started at 1,000 and read at 1,250 gives "msg cost 250 ms"; the timer
                    // keeps running.
                    val interval = endTime - msgTime
                    "$msg cost $interval ms"
                } else msg.toString()
            }

            LogTime.END -> {
                // Calculate the time interval and remove the msg from the timingMap
                if (msgTime != null) {
                    val endTime = System.currentTimeMillis()
                    // Milliseconds are turned into seconds with three decimals, e.g. 1,234 ms
                    // gives "msg took 1.234s".
                    val duringTime = (endTime - msgTime) / 1000.0
                    // Remove the msg from the timingMap
                    timingMap.remove(msg);
                    // Return the final time interval
                    val formattedDuringTime = String.format("%.3f", duringTime)
                    "$msg took ${formattedDuringTime}s"
                } else {

                    // An END without a matching START emits a separate ERROR entry and then logs
                    // the original message unchanged.
                    logError(
                        msg = "$msg time not found",
                        businessType = businessType ?: AppBusinessType.Default,
                        logProcessType = logProcessType ?: DefaultLogProcessType.Default,
                        stackOffset = 1
                    )
                    // If no previous time record is found, return the message as is
                    msg.toString()
                }
            }
        }
    }

    private fun getStack(): String {
        // Joins every frame of the current stack, one per line.
        val stackTrace = Throwable().stackTrace
        return stackTrace.joinToString(separator = "\n") { it.toString() }
    }

    fun getContext(): LinkedHashMap<String, Any> {
        val context = LinkedHashMap<String, Any>()
        context["thread"] = Thread.currentThread().name
        // Frame 0 is this method, which the package check below skips, so the walk moves outward
        // toward the caller.
        val stackTrace = Throwable().stackTrace

        var offset = 0
        while (offset < stackTrace.size) {
            val element = stackTrace[offset]
            // 跳过 PinsLogger 和 Kotlin 内部方法
            val className = element.className
            var shouldSkip = false

            // 检查类中是否有 LogSkip 注解
            try {
                // A class that cannot be loaded is judged by its name prefixes alone.
                val clazz = Class.forName(className)
                if (clazz.isAnnotationPresent(LogSkip::class.java)) {
                    shouldSkip = true
                }
            } catch (e: Exception) {
                // ignore
            }

            // The first frame outside this library, Kotlin and Java and not marked LogSkip is
            // taken as the caller.
            if (!shouldSkip &&
                !className.startsWith("com.torvitor.pins_android_log") &&
                !className.startsWith("kotlin.") &&
                !className.startsWith("java.")
            ) {
                break
            }
            offset++
        }

        // 提取有效的调用者信息
        if (offset < stackTrace.size) {
            // If every frame was skipped, only the thread name is returned.
            val caller = stackTrace[offset]
            context["file_name"] = caller.className
            context["func"] = caller.methodName
            context["file_line"] = caller.lineNumber.toString()
            context["page_path"] = getFormattedStack()
        }

        return context
    }

    private fun getSummaryIdentification(mLogProcessType: LogProcessType?): String {
        var summaryIdentification = ""
        val logProcessType = mLogProcessType
        if (logProcessType != null) {
            val name = logProcessType.processName
            // An empty process name yields an empty id, leaving the group under the "" key.
            summaryIdentification = if (name.isEmpty()) {
                ""
            } else {
                "${name}流程"
            }
        }
        return summaryIdentification
    }

    private fun getThreadName(): String {
        val thread = Thread.currentThread()
        // E.g. a non-daemon thread with id 12 named "main" gives "t-12-main"; a daemon thread
        // gives "daemon-" plus its name.
        return if (thread.isDaemon) "daemon-${thread.name}" else "t-${thread.id}-${thread.name}"
    }

    private fun formatDateTime(timestamp: Long): String {
        // A colon, not a dot, separates seconds from milliseconds, e.g. "2024/01/05 09:03:07:042".
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.getDefault())
        return simpleDateFormat.format(Date(timestamp))
    }


    /**
     * The caller holds the object's monitor, so the list cannot be changed while it is iterated.
     */
    private fun dispatch(logLevel: LogLevel, message: String, info: LinkedHashMap<String, Any>) {
        val applicableDestinations = destinations.filter { it.shouldLevelBeLogged(logLevel) }
        applicableDestinations.forEach { it.send(logLevel, message, info) }
    }

    fun getDuringTime(timestamp: Long, lastTimestamp: Long): String {
        // Zero stands for no previous entry, so the gap becomes "0" instead of the full timestamp.
        return if (lastTimestamp == 0L) {
            "0"
        } else {
            (timestamp - lastTimestamp).toString()
        }
    }

    private fun handleSummaryLog(
        logInfo: LogInfo,
        summaryState: SummaryState,
        summaryIdentification: String,
        timeIntervalList: Array<Pair<Int, Int>> = emptyArray(),
        logDetail: LinkedHashMap<String, Any>,
    ) {
        // The new entry is added before the END check, so it counts toward the two-entry minimum
        // and the totals.
        val list = summaryLogMap[summaryIdentification] ?: mutableListOf()
        list.add(logInfo)
        summaryLogMap[summaryIdentification] = list

        // An END with fewer than two entries emits nothing and leaves the group in the map, so
        // later calls with the same id keep adding to it.
        if ((summaryState == SummaryState.END_SUCCESS || summaryState == SummaryState.END_FAIL) && list.size >= 2) {
            val time_info = logDetail["time_info"] as LinkedHashMap<String, Any>
            time_info["group_id"] = summaryIdentification
            time_info["success"] = (summaryState.stateName)
            // Must come before calculateDuration below, which removes the group from
            // summaryLogMap.
            time_info["duration"] = (calculateDurationMap(summaryIdentification, timeIntervalList))
            // The list object stays in time_info after the group is removed from the map.
            time_info["log_list"] = (list)
            val summaryName = "${summaryIdentification}汇总"
            val message =
                buildLogPrefix(summaryName) +
                        "${summaryState.stateName}[gId-${summaryName}," +
                        "${calculateDuration(summaryIdentification)}]"
            logDetail["time_info"] = time_info

            // Sent at INFO whatever level the triggering entry used.
            dispatch(LogLevel.INFO, message, logDetail)
        }
    }

    @Synchronized
    fun calculateDuration(message: String): String {
        // E.g. ts values 1,000, 1,200 and 1,750 give "0-2:750ms"; with fewer than two entries the
        // result is "0ms".
        val list = summaryLogMap[message] ?: mutableListOf()
        val ret = if (list.size >= 2) {
            val duration = list.last().ts - list[0].ts
            "0-${list.size - 1}:$duration" + "ms"
        } else {
            "0ms"
        }
        // Always clears the group, even when no duration could be computed.
        summaryLogMap.remove(message)
        return ret
    }

    private fun calculateDurationMap(
        summaryIdentification: String,
        timeInterval: Array<Pair<Int, Int>> = emptyArray(),
    ): JsonObject {
        val list = summaryLogMap[summaryIdentification] ?: mutableListOf()
        val result = JsonObject()

        // Each pair names two entry indexes and yields end ts minus start ts under the key
        // "start-end".
        for (interval in timeInterval) {
            val (startIndex, endIndex) = interval

            // Check if indices are valid
            if (startIndex in 0 until list.size &&
                endIndex in 0 until list.size &&
                startIndex != endIndex
            ) {

                val start = list[startIndex]
                val end = list[endIndex]
                val duration = end.ts - start.ts
                result.addProperty("${startIndex}-${endIndex}", duration.toString())
            }
        }

        // The whole span is added only when no pairs were given, not when every given pair was
        // invalid.
        if (list.size >= 2 && timeInterval.isEmpty()) {
            val duration = list.last().ts - list[0].ts
            result.addProperty("0-${list.size - 1}", duration.toString())
        }

        return result
    }


    /**
     * E.g. business "pay" with group "G" gives "[pay-G]", "pay" alone gives "[pay]", and neither
     * gives "".
     */
    fun buildLogPrefix(groupId: String = ""): String {
        val list = mutableListOf<String>()
        val businessType = PinsLogConfig.businessType
        if (businessType?.businessName?.isNotEmpty() == true) {
            list.add(businessType.businessName)
        }
        if (groupId.isNotEmpty()) {
            list.add(groupId)
        }
        val mes = list.joinToString("-")
        return if (mes.isNotEmpty()) "[$mes]" else ""
    }

}
