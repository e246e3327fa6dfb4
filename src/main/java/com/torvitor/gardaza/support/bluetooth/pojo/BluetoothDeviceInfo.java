/*
 * Holds one BLE scan result (device, scan record and signal strength) with a display name, and
 * sorts results strongest signal first.
 */
package com.torvitor.gardaza.support.bluetooth.pojo;

import android.bluetooth.BluetoothDevice;

import android.bluetooth.le.ScanRecord;

public class BluetoothDeviceInfo implements  Comparable {
    BluetoothDevice device;
    ScanRecord record;
    int rssi;
    String name;
    public BluetoothDeviceInfo(BluetoothDevice device, ScanRecord record, int rssi) {
        this.device = device;
        this.record = record;
        this.rssi = rssi;
        this.name = device.getName();
        // A device with no name is shown as PINS, and Pins_C701 in any letter case is shown as
        // PINS_C701/C732.
        if(name==null||name.isEmpty()){
            this.name="PINS";
        }
        if ("Pins_C701".equalsIgnoreCase(name)){
            name="PINS_C701/C732";
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public ScanRecord getRecord() {
        return record;
    }

    public int getRssi() {
        return rssi;
    }

    public String getName() {
        if(this.name==null||name.isEmpty())
            return "PINS";
        return name;
    }

    @Override
    public int compareTo(Object o) {
        BluetoothDeviceInfo another = ((BluetoothDeviceInfo) o);
        // Compares the other's rssi with this one, so the higher rssi sorts first: -40 comes
        // before -70. An argument that is not a BluetoothDeviceInfo throws ClassCastException.
        return Integer.valueOf(another.getRssi()).compareTo(rssi);
    }

}
