/*
 * Callback that receives a progress fraction and a remaining-time value.
 */
package com.torvitor.gardaza.component.g106RS

interface EEGProportionListener {
    fun onUpdate(proportion: Float, remainTime: Long)
}
