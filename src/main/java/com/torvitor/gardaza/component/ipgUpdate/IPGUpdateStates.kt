/*
 * Closed set of four singleton states; both tele report mappers post Fail.
 */
package com.torvitor.gardaza.component.ipgUpdate

sealed class IPGUpdateStates {
    object NoAction : IPGUpdateStates()
    object Checking : IPGUpdateStates()
    object Fail : IPGUpdateStates()
    object Success : IPGUpdateStates()
}
