/*
 * Callback interface notified with a Bluetooth profile and a DeviceBLE.
 */
package com.torvitor.brasavel.listener

import android.bluetooth.BluetoothProfile

interface BLEConnectListener {
    fun onUpdate(state: BluetoothProfile, device: DeviceBLE)
}
