/*
 * Reads the bound controller from PinsBLE.shared.bindDevice and gates Bluetooth work on the
 * phone's bond list and adapter state. checkBluetoothStatus first calls isBluetoothDeviceBonded.
 * That function looks for the controller's address among bonded devices and, for some device
 * types, tries unpairDevice. A dialog pointing to Bluetooth settings appears only when that unpair
 * does not take effect. Only after that is the adapter checked for being on. getDeviceName picks a
 * charger or programmer string from the given type, falling back to the bound device's type and
 * then to PINS.
 */
package com.torvitor.pinscomponentremoteprogram.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.text.Html
import androidx.core.app.ActivityCompat
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import java.lang.reflect.Method

class BluetoothUtils {
    companion object {
        /// 控制器名称
        fun getControllerName(): String {
            val bindDevice = PinsBLE.shared.bindDevice ?: return ""
            // Gives an empty string when no device is bound; otherwise the raw originName goes
            // through showDeviceName.
            return showDeviceName(bindDevice.originName)
        }

        /// 控制器Mac
        fun getControllerMac(): String {
            val bindDevice = PinsBLE.shared.bindDevice ?: return ""
            return bindDevice.deviceId
        }

        /// 检查蓝牙状态
        fun checkBluetoothStatus(activity: Activity): Boolean {
            // 蓝牙配对检测
            val bluetoothManager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val adapter = bluetoothManager.adapter
            // The bond check runs first, and each failing check shows its own dialog and returns
            // false, so one call shows at most one dialog and true means both checks passed.
            if (isBluetoothDeviceBonded(activity)) {
                // The dialog's action opens the system Bluetooth settings, where the user can
                // remove the pairing by hand.
                AlertDialog.showDialog(activity, activity.getString(R.string.controller_is_occupied)) {
                    activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                    true
                }
                return false
            }

            if (!adapter.isEnabled) {
                // The flags overload of Html.fromHtml needs API 24 (N); the test is strictly
                // greater than N, so API 24 itself still takes the older single-argument call.
                AlertDialog.showDialog(activity,
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
                        Html.fromHtml(activity.getString(R.string.bluetooth_open_info), Html.FROM_HTML_MODE_LEGACY)
                    else
                        Html.fromHtml(activity.getString(R.string.bluetooth_open_info))
                ) {
                    true
                }
                return false
            }
            return true
        }

        /// 判断指定蓝牙是否配对
        @SuppressLint("MissingPermission")
        fun isBluetoothDeviceBonded(activity: Activity): Boolean {
            val bluetoothManager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val adapter = bluetoothManager.adapter

            // Without BLUETOOTH_CONNECT (Android 12 and later) the bonded list is not read and the
            // controller counts as not bonded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(activity,Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
            val bondedDevices = adapter.bondedDevices
            val device = PinsBLE.shared.bindDevice
            val controllerMac = device?.deviceId ?: ""
            for (bluetoothDevice in bondedDevices) {
                if (bluetoothDevice.address == controllerMac) {
                    // 如果是新型充电器不走此处拦截逻辑
                    val disableUnbind =
                        device != null && device.type?.isNewChargerOrProgrammer() == false

                    // disableUnbind is true only for a non-null device whose type is non-null and
                    // not a new charger or programmer. A null type makes the comparison false, so
                    // that match is skipped like a new charger and the loop goes on.
                    if (!disableUnbind) {
                        continue
                    }
                    PinsLogger.logInfo("【注意】患者控制器已配对：${bluetoothDevice.name} - $controllerMac")
                    // A successful unpair counts as not bonded, so the caller may proceed; only a
                    // failed unpair reports the controller as occupied. This call can block the
                    // caller for about 200 ms.
                    if (unpairDevice(bluetoothDevice)) {
                        PinsLogger.logInfo("控制器成功解除蓝牙配对")
                        return false
                    } else {
                        return true
                    }
                }
            }
            return false
        }

        // 判断蓝牙是否开启
        fun isBluetoothEnabled (activity: Activity): Boolean {
            val bluetoothManager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val adapter = bluetoothManager.adapter
            return adapter.isEnabled
        }

        // 解除配对
        @SuppressLint("PrivateApi")
        fun unpairDevice(device: BluetoothDevice): Boolean {
            try {
                // removeBond is looked up by reflection on the device object. Any failure in
                // lookup or invocation is swallowed, and the polling below alone decides the
                // result.
                val m: Method = device.javaClass.getMethod("removeBond")
                m.invoke(device)
            } catch (e: Exception) {
            }

            // 判断配对
            for (i in 0 until 10) {
                // Polls at most 10 times, 20 ms apart, for about 200 ms in total on the calling
                // thread; returns true at the first poll whose state is BOND_NONE.
                SystemClock.sleep(20)
                if (device.bondState == BluetoothDevice.BOND_NONE) {
                    return true
                }
            }
            // Reached only when none of the ten polls read BOND_NONE.
            return false
        }

        /// 获取操作设备名称
        fun getDeviceName(context: Context, deviceType: PinsBLEDeviceType? = null, use_big: Boolean = false): String {
            // For example, with no argument and no bound device the type falls back to PINS, which
            // yields a charger string.
            val type = deviceType ?: PinsBLE.shared.bindDevice?.type ?: PinsBLEDeviceType.PINS

            // PINS and any type that supports recharge both map to the charger names, and every
            // other type maps to the programmer names. In each case use_big selects the _big
            // variant.
            return context.getString(if (type == PinsBLEDeviceType.PINS) {
                if (use_big) R.string.device_name_charger_big else R.string.device_name_charger
            } else if (type.supportRecharge()) {
                if (use_big) R.string.device_name_charger_big else R.string.device_name_charger
            } else {
                if (use_big) R.string.device_name_programmer_big else R.string.device_name_programmer
            })
        }
    }
}
