/*
 * Four states a single preparation check can be in.
 */
package com.torvitor.gardaza.component.remoteChargeLog

sealed class CheckStates {
    object NoAction : CheckStates()
    object Fail : CheckStates()
    object Success : CheckStates()
    object Checking: CheckStates()
}
