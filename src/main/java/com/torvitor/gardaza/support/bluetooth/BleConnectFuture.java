/*
 * Polls a BluetoothService until its state is CONNECT_SUCCESS or a deadline passes, calling
 * reconnect() between reads. The deadline counts from the startTime given to the constructor, not
 * from the get() call. A future created long before get() may therefore make only one pass. The
 * loop also ends, giving CONNECT_TIMEOUT, once CommandService.instance reports that it is no
 * longer running.
 */
package com.torvitor.gardaza.support.bluetooth;

import com.torvitor.gardaza.utils.ThreadUtils;

/**
 * 蓝牙连接Future
 *
 */
public class BleConnectFuture {
    /**
     * 等待蓝牙连接超时时长，毫秒
     */
    final static int BLE_CONNECT_TIMEOUT = 20000;
    /**
     * 检查连接状态的间隔毫秒
     */
    final static int BLE_CONNECT_DELAY = 200;
    BluetoothService bluetoothService;
    long startTime;

    public BleConnectFuture(BluetoothService bluetoothService, long startTime) {
        this.bluetoothService = bluetoothService;
        this.startTime = startTime;
    }

    public BluetoothState get() {
        return this.get(BLE_CONNECT_TIMEOUT);
    }

    public BluetoothState get(long timeout) {
        long max = startTime + timeout;
        do {
            BluetoothState bluetoothState = bluetoothService.getBluetoothState();
            // A null state goes straight to the loop condition, with no sleep and no reconnect.
            if (bluetoothState != null) {
                // Each pass with a non-success state waits 200 ms, reads the state again and
                // calls reconnect() only if it is still not a success.
                if (bluetoothState != BluetoothState.CONNECT_SUCCESS) {
                    //稍微等待一下
                    ThreadUtils.sleep(BLE_CONNECT_DELAY);
                    bluetoothState = bluetoothService.getBluetoothState();
                    if (bluetoothState != BluetoothState.CONNECT_SUCCESS) {
                        bluetoothService.reconnect();
                    }
                }
                if (bluetoothState == BluetoothState.CONNECT_SUCCESS) {
                    //连接成功，判断起搏器是否可连接
                    boolean canPulsrConnect = bluetoothService.isPulserConnetion();
                    // When the pulser check passes, the state is read again after 200 ms. If it
                    // has dropped, the loop reconnects and starts over instead of returning. When
                    // the check fails, CONNECT_SUCCESS is returned at once.
                    if (canPulsrConnect) {
                        ThreadUtils.sleep(BLE_CONNECT_DELAY);
                        if (bluetoothService.getBluetoothState() != BluetoothState.CONNECT_SUCCESS) {
                            ThreadUtils.sleep(BLE_CONNECT_DELAY);
                            bluetoothService.reconnect();
                            continue;
                        }
                    }
                    return bluetoothState;
                }
                ThreadUtils.sleep(BLE_CONNECT_DELAY);
            }
        } while (System.currentTimeMillis() < max && CommandService.instance.isRunning());
        return BluetoothState.CONNECT_TIMEOUT;
    }
}
