/*
 * Tracks a bounded repeat loop: runLoopTask calls a suspending handler until elapsed time, pass
 * count, cancel or finish ends it. Nothing in the loop advances current or currentLoop, so the
 * handler or other code must call refreshLoopCount, cancel or finish. finish also drops the task
 * from PinsBleTimer by its label.
 */
package com.torvitor.pinsble.utils

class PinsBLELoopTask() {
    var label: String = ""
    var current: Long = 0
    var repeatCount: Int = 0
    var totalTimeout: Long = 0
    var canceled: Boolean = false
    var completion: (() -> Unit)? = null
    var finished: Boolean = false
    var timerHandler: ((Long) -> Unit)? = null
    var loopCount: Int = 0
    var currentLoop: Int = 0
    var currentRepeating: Long = 0


    // 构造函数
    constructor(label: String, timeout: Long, loopCount: Int = 0, timerHandler: ((Long) -> Unit)? = null) : this() {
        this.label = label
        // A timeout of zero or less means no time limit.
        this.totalTimeout = if (timeout > 0) timeout else Long.MAX_VALUE
        if (loopCount > 0) {
            this.loopCount = loopCount
        } else {
            PinsBLELogUtils.share.PinsBLELog("创建循环任务异常：当前没有传入循环次数，取默认次数" +
                    "3")
            this.loopCount = 3
        }
        this.timerHandler = timerHandler
    }

    // 处理循环任务的方法
    suspend fun runLoopTask(eventHandler: suspend () -> Unit) {
        while (current < totalTimeout && currentLoop < loopCount && !canceled && !finished) {
            eventHandler()
        }
    }

    // 取消任务
    fun cancel() {
        canceled = true
    }

    fun finish(){
        finished = true
        PinsBleTimer.shared.removeLoopTask(this.label)
    }

    fun refreshLoopCount() {
        currentLoop += 1

    }

    // 检查条件的辅助函数
    fun checkCondition(): Boolean {
        // A limit above 10 is reset to 3 here, so a loopCount of 15 becomes 3 once this runs.
        if (this.loopCount > 10) {
            this.loopCount = 3
        }
        return (current >= totalTimeout || currentLoop >= this.loopCount || canceled || finished)
    }
}
