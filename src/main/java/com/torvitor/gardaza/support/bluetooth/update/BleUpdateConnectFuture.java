/*
 * Polls the update service's Bluetooth state until it reports CONNECT_SUCCESS or a deadline
 * counted from the given start time passes. Each poll that is not a success sleeps and calls
 * reconnect.
 */
package com.torvitor.gardaza.support.bluetooth.update;

import com.torvitor.gardaza.support.bluetooth.BluetoothState;
import com.torvitor.gardaza.utils.ThreadUtils;

public class BleUpdateConnectFuture {
    /**
     * Milliseconds slept between polls and before a reconnect. The default deadline is 20000 ms
     * after startTime.
     */
    static final int BLE_CONNECT_DELAY = 200;
    static final int BLE_CONNECT_TIMEOUT = 20000;

    BluetoothUpdateService bluetoothService;
    long startTime;

    public BleUpdateConnectFuture(BluetoothUpdateService bluetoothService, long startTime) {
        this.bluetoothService = bluetoothService;
        this.startTime = startTime;
    }

    public BluetoothState get() {
        return get(BLE_CONNECT_TIMEOUT);
    }

    /**
     * The deadline is startTime plus timeout, not now plus timeout, so a future created 5000 ms
     * ago with the 20000 ms default has 15000 ms left. The do-while still polls once even if the
     * deadline has already passed.
     */
    public BluetoothState get(long timeout) {
        long endTime = startTime + timeout;
        do {
            BluetoothState state = bluetoothService.getBluetoothState();
            // A null state is polled again at once, with no sleep and no reconnect.
            if (state != null) {
                if (state != BluetoothState.CONNECT_SUCCESS) {
                    ThreadUtils.sleep(BLE_CONNECT_DELAY);
                    if (state != BluetoothState.CONNECT_SUCCESS) {
                        bluetoothService.reconnect();
                    }
                }
                if (state == BluetoothState.CONNECT_SUCCESS) {
                    // A pulser connection waits one more delay before success is returned.
                    if (bluetoothService.isPulserConnection()) {
                        ThreadUtils.sleep(BLE_CONNECT_DELAY);
                        if (state != BluetoothState.CONNECT_SUCCESS) {
                            ThreadUtils.sleep(BLE_CONNECT_DELAY);
                            bluetoothService.reconnect();
                        } else {
                            return state;
                        }
                    } else {
                        return state;
                    }
                } else {
                    ThreadUtils.sleep(BLE_CONNECT_DELAY);
                }
            }
        } while (System.currentTimeMillis() < endTime);
        return BluetoothState.CONNECT_TIMEOUT;
    }
}
