/*
 * Owns at most one PairRequestReceiver, registered on the shared application context for
 * pairing-request and bond-state broadcasts. startListening does nothing while a receiver is held.
 * stopListening unregisters the receiver and clears it, so listening can start again.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter
import android.os.Build

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE

/**
 * 配对请求管理器
 * 负责统一管理 PairRequestReceiver 的注册/注销生命周期
 */
class PairRequestManager() {

    private var pairRequestReceiver: PairRequestReceiver? = null

    /**
     * 开始监听配对请求
     * 注册 PairRequestReceiver 广播接收器
     */
    fun startListening() {
        // A repeated start returns early instead of registering a second receiver.
        if(this.pairRequestReceiver != null) {
            return
        }

        // 创建接收器
        pairRequestReceiver = PairRequestReceiver()

        // 构建 IntentFilter
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        }

        // From API 33 the receiver is registered as not exported, so other apps cannot send these
        // actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PinsBLE.shared.application?.registerReceiver(pairRequestReceiver, filter,
                Context.RECEIVER_NOT_EXPORTED)
        } else {
            // If application is null, nothing gets registered, but the field still holds the
            // receiver, so later starts return early.
            PinsBLE.shared.application?.registerReceiver(pairRequestReceiver, filter)
        }
    }

    /**
     * 停止监听配对请求
     * 注销 PairRequestReceiver 广播接收器
     */
    fun stopListening() {
        pairRequestReceiver?.let { receiver ->
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException. It is ignored so the field is still cleared.
                PinsBLE.shared.application?.unregisterReceiver(receiver)
            }catch (e: IllegalArgumentException) {
                // 接收器未注册，忽略异常
            }
            pairRequestReceiver = null
        }
    }
}
