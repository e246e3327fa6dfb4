/*
 * Builds the update-check chain for a given type and starts it from its head step.
 */
package com.torvitor.gardaza.support.bluetooth.update.chain

import com.torvitor.gardaza.component.remoteUpdate.UpdateCheckActivity
import kotlin.jvm.JvmStatic

class UpdateChain private constructor() {

    private lateinit var mChainHead: IUpdateAction

    companion object {
        @JvmStatic
        fun buildUpdateChain(type: Int, activity: UpdateCheckActivity): UpdateChain {
            return UpdateChain().apply {
                // Type 2 runs DeviceInfoAction and then UpdateSourceAction; type 3 runs only
                // OkBootAction. Any other type leaves mChainHead unset, so doUpdate throws
                // UninitializedPropertyAccessException.
                when (type) {
                    2 -> {
                        UpdateSourceAction(activity, true).apply {
                            mChainHead = DeviceInfoAction(activity, this)
                        }
                    }
                    3 -> {
                        mChainHead = OkBootAction(activity)
                    }
                }
            }
        }
    }

    fun doUpdate() {
        mChainHead.action()
    }
}
