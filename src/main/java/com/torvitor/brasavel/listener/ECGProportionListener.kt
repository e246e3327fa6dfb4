/*
 * Implementers receive each update as a Float proportion plus an Int index.
 */
package com.torvitor.brasavel.listener

/**
 * description ECG串口ECG占比回调
 */
interface ECGProportionListener {

    fun onUpdate(proportion: Float,currentIndex:Int)

}
