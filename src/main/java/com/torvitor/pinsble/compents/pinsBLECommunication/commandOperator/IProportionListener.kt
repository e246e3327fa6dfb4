/*
 * Callback for progress updates: a fraction, the current index and the total index.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator

interface IProportionListener {
    /**
     * 更新进度
     * Update Progress
     * @param proportion
     */
    fun onUpdate(proportion: Float, currentIndex: Int, totalIndex: Int = 0, processType:ProcessType? = null)

}
