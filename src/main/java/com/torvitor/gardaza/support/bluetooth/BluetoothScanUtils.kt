/*
 * Checks whether a BLE device with a given MAC address is in range by running a legacy LE scan for
 * a set time, then reporting 0 (not seen) or 1 (seen). The adapter, target address and found flag
 * live in companion fields, so every call shares them and a new init overwrites them. init resets
 * the flag and stores the address. If Bluetooth, location services and both location permissions
 * are all in place, it starts the scan and posts a delayed stop that reports the flag; otherwise
 * it reports 0 at once.
 */
package com.torvitor.gardaza.support.bluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import androidx.core.app.ActivityCompat
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.gardaza.utils.BluetoothUtils

class BluetoothScanUtils {
    companion object {
        var bluetoothAdapter: BluetoothAdapter? = null
        var mListerner: ((flag: Int) -> Unit)? = null
        var bind_device_enter_remote_program = 0//记录是否扫描到设备；（为0，未搜索到，为1搜索到）
        var macAddress: String = ""

        public fun init(
            context: Context,
            deviceId: String,
            timeOut: Long,
            mListener: (flag: Int) -> Unit
        ) {

            // The handler is bound to the context's main looper, so the timeout callback runs on
            // the main thread.
            val mHandler = Handler(context.mainLooper)
            bind_device_enter_remote_program = 0
            macAddress = deviceId
            // An empty deviceId skips scanning and reports 0 straight away.
            if (macAddress.isNotEmpty()) {

                if (checkController(context)) {
                    val bluetoothManager =
                        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                    bluetoothAdapter = bluetoothManager.adapter
                    bluetoothAdapter?.startLeScan(leScanCallback)
                    //因为蓝牙搜索需要时间，这个时间到达后，把搜到的结果反回调给用户
                    mHandler.postDelayed({
                        // Even if stopping the scan throws, the listener still gets the flag, so
                        // the caller hears back after the timeout.
                        try {
                            bluetoothAdapter?.stopLeScan(leScanCallback)
                            mListener.invoke(bind_device_enter_remote_program)
                        } catch (e: Exception) {
                            mListener.invoke(bind_device_enter_remote_program)
                        }
                    }, timeOut)
                } else mListener.invoke(bind_device_enter_remote_program)
            } else mListener.invoke(bind_device_enter_remote_program)
        }

        val leScanCallback =
            BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
                if (device.address == macAddress) {
                    // The address must match exactly, letter case included, before the flag turns
                    // to 1 and mListerner is invoked if it is set.
                    bind_device_enter_remote_program = 1
                    mListerner?.invoke(bind_device_enter_remote_program)
                }
            }

        //判断GPS定位和蓝牙是否打开
        private fun checkController(context: Context): Boolean {
            // The context is cast to Activity, so passing any other kind of context throws
            // ClassCastException.
            return BluetoothUtils.isBluetoothEnabled(context as Activity)
                    && SystemTools.isLocationOpen(context)
                    && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
