/*
 * A single update-check step; action() starts it and any following step.
 */
package com.torvitor.gardaza.support.bluetooth.update.chain

interface IUpdateAction {
    fun action()
}
