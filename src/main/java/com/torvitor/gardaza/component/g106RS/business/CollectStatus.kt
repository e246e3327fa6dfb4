/*
 * Four integer codes, 0 to 3, for collection state.
 */
package com.torvitor.gardaza.component.g106RS.business

object CollectStatus {
    const val NO_COLLECT = 0
    const val ON_GOING = 1
    const val RESTART_COLLECT = 2
    const val FAIL = 3
}
