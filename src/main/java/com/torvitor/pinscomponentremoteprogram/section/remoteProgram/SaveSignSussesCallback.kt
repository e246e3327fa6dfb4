/*
 * Callback that ignores the response: both error handlers return true and success does nothing.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse

internal class SaveSignSussesCallback : Callback<Any>() {
    override fun onError(throwable: Throwable): Boolean {
        return true
    }

    override fun onAppError(response: HttpResponse<Any>): Boolean {
        return true
    }

    override fun onSuccess(data: Any) {
    }
}
