/*
 * Callback through which an implementer receives a CommandResult.
 */
package com.torvitor.gardaza.component.remoteDataECG

import com.torvitor.brasavel.bluetooth.CommandResult

interface ECGHeartListener {
    fun getCommontResult(mCommandResult: CommandResult)
}
