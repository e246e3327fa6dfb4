/*
 * Callback that receives a GATT connection and the characteristic whose value changed, and returns
 * a boolean to its caller.
 */
package com.torvitor.brasavel.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicChangeListener {
    boolean onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
