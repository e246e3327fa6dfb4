package com.torvitor.gardaza.component.g106RS

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.torvitor.gardaza.R

/**
 * Watches the phone's Bluetooth for the monitor-data read. Bluetooth turned off while the screen
 * still talks to the controller or the IPG ends the run on the connection-failed view.
 */
class BluetoothStateReceiver(private val activity: MonitorDataReadActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
        activity.postLog("手机蓝牙状态变化：$state")
        val status = activity.collectionStatus.rawValue
        if (state == BluetoothAdapter.STATE_OFF
            && status >= MonitorDataReadActivity.MonitorCollectionStatus.CONNECT_PPM.rawValue
            && status <= MonitorDataReadActivity.MonitorCollectionStatus.MONITOR_DATA_READ.rawValue
        ) {
            activity.showNoConnectState(R.id.mUpdatingLl)
        }
    }
}
