/*
 * Four singleton states; being sealed, a when over them can be exhaustive.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

sealed class RemoteCheckState {
    object NoAction : RemoteCheckState()
    object Checking : RemoteCheckState()
    object Fail : RemoteCheckState()
    object Success : RemoteCheckState()
}
