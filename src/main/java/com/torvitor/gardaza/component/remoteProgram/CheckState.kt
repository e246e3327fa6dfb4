/*
 * Models one check's progress: not started, running, failed or succeeded.
 */
package com.torvitor.gardaza.component.remoteProgram

sealed class CheckState{
    object NoAction : CheckState()
    object Checking:CheckState()
    object Fail:CheckState()
    object Success:CheckState()
}
