/*
 * Shows one row per scanned BLE device and marks the row whose device is the one currently bound
 * in the shared PinsBLE instance. For each item, convert first works out an effective device type
 * from the name and the reported type. It then compares the device id and that type with
 * pinsBLE.bindDevice to pick the bound or unbound radio icon.
 */
package com.torvitor.pinscomponentremoteprogram.section.deviceBinding

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE

class BluetoothListAdapter constructor(val pinsBLE: PinsBLE) : BaseQuickAdapter<PinsBLEDevice, BaseViewHolder>(R.layout.item_bind_final, null) {

    override fun convert(holder: BaseViewHolder, item: PinsBLEDevice) {
        val radioImage = holder.getView<ImageView>(R.id.iv_radio)
        val nameText = holder.getView<TextView>(R.id.mNameTv)
        val selectText = holder.getView<TextView>(R.id.mSelectTv)
        val bindDevice = pinsBLE.bindDevice

        //设备类型确认：名称含JoinPins按R802处理，类型为pins时通过名称重新获取具体型号
        var deviceType = if (item.name.contains("JoinPins")) {
            PinsBLEDeviceType.R802
        } else {
            item.deviceType
        }

        // A generic PINS type is narrowed using the device name; if getPinsBLEDeviceType returns
        // null, the type stays PINS.
        if (deviceType == PinsBLEDeviceType.PINS) {
            deviceType = PinsBLEDeviceType.getPinsBLEDeviceType(item.name) ?: PinsBLEDeviceType.PINS
            PinsLogger.logWarn("绑定设备列表，当前设备类型为pins,重新确认设备型号，deviceType: ${deviceType.name}")
        }

        nameText.text = item.name
        // A row counts as bound only when both deviceId and the resolved type match, so the same
        // id with a different resolved type shows as unbound; with no bound device every row is
        // unbound.
        if (bindDevice != null && bindDevice.deviceId == item.deviceId && bindDevice.type == deviceType) {
            //已绑定
            radioImage.setImageResource(com.torvitor.pinsble.R.drawable.icon_bind_controller_open)
        } else {
            //未绑定
            radioImage.setImageResource(com.torvitor.pinsble.R.mipmap.icon_radio_unselected)
        }
    }

}
