package com.torvitor.pinsble.utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * One clock for all timeouts and polls of the library. Every tick adds the elapsed time to each
 * task; a task calls its timerHandler each time its repeating interval has passed, and its
 * completion once its timeout is reached, after which it is dropped. Tasks may share a label (the
 * scan adds its clock and its deadline under one); removeTask drops all tasks of that label.
 */
class PinsBleTimer private constructor() {

    companion object {
        const val TICK_MS = 10L
        val shared: PinsBleTimer by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { PinsBleTimer() }
    }

    private val tasks = java.util.concurrent.CopyOnWriteArrayList<PinsBLETimerTask>()
    private val loopTasks = ConcurrentHashMap<String, PinsBLELoopTask>()
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "PinsBleTimer").apply { isDaemon = true } }
    private var ticking: ScheduledFuture<*>? = null

    fun appendTask(task: PinsBLETimerTask) {
        tasks.add(task)
        start()
    }

    fun removeTask(label: String) {
        tasks.removeAll { it.label == label }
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
        for (task in tasks) {
            task.current += TICK_MS
            task.currentRepeating += TICK_MS
            if (task.currentRepeating >= task.repeating) {
                task.currentRepeating = 0
                runCatching { task.timerHandler?.invoke(task.current) }
            }
            if (task.timeout > 0 && task.current >= task.timeout && tasks.remove(task)) {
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
