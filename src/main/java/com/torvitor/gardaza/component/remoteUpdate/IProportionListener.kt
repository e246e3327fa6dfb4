/*
 * Callback that reports a Float proportion together with an integer currentIndex.
 */
package com.torvitor.gardaza.component.remoteUpdate

interface IProportionListener {
    fun onUpdate(proportion: Float, currentIndex: Int)
}
