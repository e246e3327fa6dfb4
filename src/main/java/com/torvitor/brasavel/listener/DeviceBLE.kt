/*
 * Integer tags that separate a remote-controller link (1) from an IPG link (2).
 */
package com.torvitor.brasavel.listener

object DeviceBLE {

    /**
     * 遥控器蓝牙连接
     */
    const val controllerDevice = 1

    /**
     * IPG蓝牙连接
     */
    const val IPGDevice = 2

}
