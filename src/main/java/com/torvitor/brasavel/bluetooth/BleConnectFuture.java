/*
 * Polls a BluetoothService until its link reports CONNECT_SUCCESS, calling reconnect() between
 * checks. It gives up when the deadline passes or CommandService stops running, and the deadline
 * is counted from the start time passed to the constructor. Once the link is up and the service
 * reports a pulser connection, the state is checked again after 200 ms, so a link that has just
 * dropped is reconnected rather than returned. After giving up, the service's finish state decides
 * between CONNECT_FOBBID and CONNECT_TIMEOUT.
 */
package com.torvitor.brasavel.bluetooth;

import com.torvitor.brasavel.utils.ThreadUtils;

public class BleConnectFuture {
    /**
     * This 20 s window is counted from startTime, not from the call to get(), so any time spent
     * before get() shortens the wait.
     */
    static final int BLE_CONNECT_TIMEOUT = 20 * 1000;
    static final int BLE_CONNECT_DELAY = 200;

    BluetoothService bluetoothService;
    long startTime;

    int connectCount = 0;

    public BleConnectFuture(BluetoothService bluetoothService, long startTime) {
        this.bluetoothService = bluetoothService;
        this.startTime = startTime;
    }

    public BluetoothState get() {
        // get() resets the attempt counter to 1, so the log numbers the first reconnect as attempt
        // 2; get(long) keeps counting from the current value.
        connectCount = 1;
        return get(BLE_CONNECT_TIMEOUT);
    }

    public BluetoothState get(long timeout) {
        long timeoutTime = startTime + timeout;
        do {
            BluetoothState bluetoothState = bluetoothService.getBluetoothState();
            if (bluetoothState != null) {//首先等待【蓝牙】建立ok
                if (bluetoothState != BluetoothState.CONNECT_SUCCESS) {//比方说没连上
                    ThreadUtils.sleep(BLE_CONNECT_DELAY);//延时200ms
                    // The state is read again after the 200 ms pause, so a link that finished
                    // connecting meanwhile skips the reconnect. If the link is still down, 1 s
                    // passes before reconnect(), and the stale state then falls through to the
                    // else branch for another 200 ms pause.
                    bluetoothState = bluetoothService.getBluetoothState();
                    if (bluetoothState != BluetoothState.CONNECT_SUCCESS) {
                        bluetoothService.postLog("蓝牙通信-体外设备重连前延时1s");
                        ThreadUtils.sleep(1000);
                        connectCount++;
                        bluetoothService.addLogList("loop", "第" + connectCount + "次连接", true);
                        bluetoothService.reconnect();//再次连接下
                    }
                }
                //连接成功，验证距离脉冲器的连接状态
                if (bluetoothState == BluetoothState.CONNECT_SUCCESS) {
                    if (bluetoothService.isPulserConnetion()) {
                        ThreadUtils.sleep(BLE_CONNECT_DELAY);//延时200ms
                        if (bluetoothService.getBluetoothState() != BluetoothState.CONNECT_SUCCESS) {//检查体外设备状态
                            ThreadUtils.sleep(BLE_CONNECT_DELAY);//延时200ms
                            bluetoothService.reconnect();//再次连接
                            // continue jumps to the loop condition, so the deadline and running
                            // checks still apply before the next poll.
                            continue;
                        }
                    }
                    return bluetoothState;
                } else {
                    ThreadUtils.sleep(BLE_CONNECT_DELAY);//延时200ms
                }
            }
        } while (System.currentTimeMillis() < timeoutTime && CommandService.instance.isRunning());

        //超时后按最终状态区分禁止连接与超时
        if (bluetoothService.bluetoothFinishState != null) {
            BluetoothState bluetoothState = bluetoothService.bluetoothFinishState;
            if (bluetoothState == BluetoothState.CONNECT_FIRST_SUCCESS
                    || bluetoothState == BluetoothState.CONNECT_FOBBID) {
                return BluetoothState.CONNECT_FOBBID;
            }
        }
        return BluetoothState.CONNECT_TIMEOUT;
    }
}
