package com.torvitor.brasavel.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvitor.base_log.log.LogUtils;

/**
 * Receives BluetoothAdapter.ACTION_STATE_CHANGED and logs the adapter turning on or off. It is
 * held in Singleton.bluetoothStatusReceiver, which the remote screens unregister when they end.
 */
public class BluetoothStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) return;
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            LogUtils.log("蓝牙已打开");
        } else if (state == BluetoothAdapter.STATE_OFF) {
            LogUtils.log("蓝牙已关闭");
        }
    }
}
