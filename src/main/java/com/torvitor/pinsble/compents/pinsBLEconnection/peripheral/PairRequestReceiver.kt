/*
 * Answers Bluetooth pairing requests without user input and tracks bond state. onReceive routes
 * each action to a handler. handlePairingRequest drops requests that arrive within 500 ms of the
 * last handled one, locks on the device address, replies according to the pairing variant, and
 * aborts the broadcast on success. handleBondStateChanged releases the lock once that device
 * reaches bonded or none. Both state fields live in the companion object, so every receiver
 * instance shares the debounce and the lock.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable

import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * 蓝牙配对请求广播接收器
 * - 功能：系统级拦截配对请求并静默完成配对
 */
class PairRequestReceiver : BroadcastReceiver() {

    // 防抖时间戳
    companion object {
        /**
         * Time of the last request that passed the debounce. It starts at 0, so the first request
         * always passes.
         */
        private var lastHandledTime = 0L
        /**
         * Address of the device currently pairing, with null meaning unlocked. It is cleared on a
         * failed reply, on an exception, or on a bonded or none state for the same address.
         */
        private var pairingDeviceAddress: String? = null
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        PinsBLELogUtils.share.PinsBLELog(msg = "action=${action}")

        when {
            action == BluetoothDevice.ACTION_BOND_STATE_CHANGED -> handleBondStateChanged(intent)
            action == BluetoothDevice.ACTION_PAIRING_REQUEST ->  handlePairingRequest(intent)
        }
    }

    private fun handleBondStateChanged(intent: Intent) {
        @Suppress("DEPRECATION")
        val bondDevice = intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE)!! as BluetoothDevice

        // Bonding leaves the lock held. States other than bonding, bonded and none are logged as a
        // failure and leave the lock unchanged.
        when (bondDevice.bondState) {
            BluetoothDevice.BOND_BONDING -> {
                PinsBLELogUtils.share.PinsBLELog(msg = "正在配对")
            }
            BluetoothDevice.BOND_BONDED -> {
                PinsBLELogUtils.share.PinsBLELog(msg = "配对成功")
                // 释放防重锁
                if (bondDevice.address == pairingDeviceAddress) {
                    pairingDeviceAddress = null
                }
            }
            BluetoothDevice.BOND_NONE -> {
                PinsBLELogUtils.share.PinsBLELog(msg = "已解除配对")
                // 释放防重锁
                if (bondDevice.address == pairingDeviceAddress) {
                    pairingDeviceAddress = null
                }
            }
            else -> {
                PinsBLELogUtils.share.PinsBLELog(msg = "配对失败")
            }
        }
    }

    private fun handlePairingRequest(intent: Intent) {
        val currentTime = System.currentTimeMillis()

        // 获取设备信息
        @Suppress("DEPRECATION")
        val bondDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return

        val deviceAddress = bondDevice.address ?: return

        // 防抖检查
        if (currentTime - lastHandledTime < 500) {
            PinsBLELogUtils.share.PinsBLELog(msg = "【防抖】忽略重复广播")
            return
        }

        // 标记处理时间
        lastHandledTime = currentTime

        // 防重检查
        if (pairingDeviceAddress == deviceAddress) {
            PinsBLELogUtils.share.PinsBLELog(msg = "【防重】已处理该设备配对请求")
            return
        }

        // 标记配对中
        pairingDeviceAddress = deviceAddress

        // Any exception from the reply, including reflection failures, releases the lock so a
        // later request can retry.
        try {
            // 获取配对类型
            val pairingVariant = intent.getIntExtra(
                BluetoothDevice.EXTRA_PAIRING_VARIANT,
                Int.MIN_VALUE
            )

            PinsBLELogUtils.share.PinsBLELog(msg = "【蓝牙】收到配对请求" +
                    "[类型:$pairingVariant, 设备:$deviceAddress]")

            // 根据配对类型自动确认
            val success: Boolean = when (pairingVariant) {
                // Replies with a fixed PIN, and the Boolean from setPin decides success.
                BluetoothDevice.PAIRING_VARIANT_PIN -> {
                    // PIN码配对
                    val pin = "123456"
                    val result = bondDevice.setPin(pin.toByteArray())
                    PinsBLELogUtils.share.PinsBLELog(msg = "PIN模式结果:$result")
                    result
                }

                // 数值比对
                BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION -> {
                    // 交由系统弹窗，由用户核对数值后确认
                    val result = false
                    PinsBLELogUtils.share.PinsBLELog(msg = "数值比对模式结果:$result")
                    result
                }

                else -> {
                    // 其他类型
                    val result = setPairingConfirmation(bondDevice)
                    PinsBLELogUtils.share.PinsBLELog(msg = "默认配对模式结果:$result")
                    result
                }
            }

            // 根据结果处理
            if (success) {
                // Aborting keeps later receivers from getting the request. If it throws, the error
                // is only logged and the lock stays held until a bond-state change.
                try {
                    // 阻止系统显示配对弹窗
                    abortBroadcast()
                    PinsBLELogUtils.share.PinsBLELog(msg = "【成功】阻止系统弹窗")
                } catch (e: Exception) {
                    PinsBLELogUtils.share.PinsBLELogError(msg = "阻止弹窗失败: ${e.message}")
                }
            } else {
                // 失败，解锁允许其他设备
                pairingDeviceAddress = null
            }

        } catch (e: Exception) {
            // 发生异常，解锁
            pairingDeviceAddress = null
            PinsBLELogUtils.share.PinsBLELogError(msg = "配对异常: ${e.message}")
        }
    }

    /**
     * Calls setPairingConfirmation(true) by reflection on the device's runtime class and returns
     * its Boolean result. A null device gives false, and reflection exceptions propagate to the
     * caller's catch.
     */
    private fun setPairingConfirmation(btDevice: BluetoothDevice?): Boolean {
        if (btDevice == null) return false

        return btDevice::class.java.getDeclaredMethod(
            "setPairingConfirmation",
            Boolean::class.java
        ).invoke(btDevice, true) as Boolean
    }
}
