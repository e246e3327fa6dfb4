package com.torvitor.gardaza.support.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 特征值变化时的处理器
 */
public interface CharacteristicChangeListener {
    /**
     * 特征值变化
     * @param gatt
     * @param characteristic
     * @return true, 表示处理了这个回调，false表示未处理
     */
    boolean onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
