/*
 * Takes a Long tick and ignores it, so invoking it does nothing.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

object DiscoverServiceTick : (Long) -> Unit {
    override fun invoke(tick: Long) {
    }
}
