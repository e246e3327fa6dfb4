/*
 * Empty callback for failure-log uploads that ignores success and completion.
 */
package com.torvitor.gardaza.component.lifeClock

import com.torvitor.network.Callback

class UpLoadFailLogCallback : Callback<Any>() {
    override fun onSuccess(data: Any?) {

    }

    override fun onComplete() {

    }
}
