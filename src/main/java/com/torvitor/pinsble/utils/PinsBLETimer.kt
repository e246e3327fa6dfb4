package com.torvitor.pinsble.utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * One clock for all timeouts and polls of the library. Every tick adds the elapsed time to each
 * task; a task calls its timerHandler each time its repeating interval has passed, and its
 * completion once its timeout is reached, after which it is dropped. A task added under a label
 * that is already present replaces the older one.
 */
class PinsBleTimer private constructor() {

    companion object {
        const val TICK_MS = 10L
        val shared: PinsBleTimer by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { PinsBleTimer() }
    }

    private val tasks = ConcurrentHashMap<String, PinsBLETimerTask>()
    private val loopTasks = ConcurrentHashMap<String, PinsBLELoopTask>()
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "PinsBleTimer").apply { isDaemon = true } }
    private var ticking: ScheduledFuture<*>? = null

    fun appendTask(task: PinsBLETimerTask) {
        tasks[task.label] = task
        start()
    }

    fun removeTask(label: String) {
        tasks.remove(label)
    }

    fun appendLoopTask(task: PinsBLELoopTask) {
        loopTasks[task.label] = task
        start()
    }

    fun removeLoopTask(label: String) {
        loopTasks.remove(label)
    }

    fun removeAllTask() {
        tasks.clear()
        loopTasks.clear()
    }

    @Synchronized
    private fun start() {
        if (ticking == null) {
            ticking = executor.scheduleAtFixedRate({ tick() }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS)
        }
    }

    private fun tick() {
        for ((label, task) in tasks) {
            task.current += TICK_MS
            task.currentRepeating += TICK_MS
            if (task.currentRepeating >= task.repeating) {
                task.currentRepeating = 0
                runCatching { task.timerHandler?.invoke(task.current) }
            }
            if (task.timeout > 0 && task.current >= task.timeout && tasks[label] === task) {
                tasks.remove(label)
                runCatching { task.completion?.invoke() }
            }
        }
        for ((label, loop) in loopTasks) {
            loop.current += TICK_MS
            loop.currentRepeating += TICK_MS
            runCatching { loop.timerHandler?.invoke(loop.current) }
            if (loop.checkCondition()) {
                loopTasks.remove(label)
                runCatching { loop.completion?.invoke() }
            }
        }
    }
}
