/*
 * Sealed hierarchy of four singleton states, so a when over it can cover every case without an
 * else branch.
 */
package com.torvitor.gardaza.component.remoteUpdate

sealed class CheckState {
    object Checking : CheckState()
    object Success : CheckState()
    object Fail : CheckState()
    object NoAction : CheckState()
}
