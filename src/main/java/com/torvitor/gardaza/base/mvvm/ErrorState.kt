/*
 * Failure event: the fragments map level 2 to a dialog, level 1 to a toast, and other levels to a
 * throttled toast.
 */
package com.torvitor.gardaza.base.mvvm

class ErrorState(val level: Int = 0, val message: String?) : RequestActionEvent()
