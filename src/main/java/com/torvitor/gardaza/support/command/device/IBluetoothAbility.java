/*
 * Contract for checking whether Bluetooth is present and opening it, which returns a String.
 */
package com.torvitor.gardaza.support.command.device;

public interface IBluetoothAbility {
    boolean hasBluetooth();
    String openBluetooth();
}
