/*
 * Per-task timer state in milliseconds. The shared timer advances current and currentRepeating,
 * and a timeout of 0 never completes.
 */
package com.torvitor.pinsble.utils

data class PinsBLETimerTask (
    val label: String,
    var timeout: Long = 0L,
    var repeating: Long = 20L,
    var current: Long = 0L,
    var currentRepeating: Long = 0L,
    val timerHandler: ((Long) -> Unit)? = null,
    val completion: (() -> Unit)? = null,
)
