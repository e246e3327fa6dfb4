/*
 * Binds each scanned BluetoothDeviceInfo into an item_bind_final row, showing its name and a radio
 * icon. convert reads the saved programmer address for every row it binds, so a changed address
 * shows once rows are rebound.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.support.bluetooth.pojo.BluetoothDeviceInfo

class BluetoothListAdapter(val mContext: Context) :
    BaseQuickAdapter<BluetoothDeviceInfo, BaseViewHolder>(
        R.layout.item_bind_final
    ) {

    override fun convert(holder: BaseViewHolder, item: BluetoothDeviceInfo) {
        val sIv = holder.getView<ImageView>(R.id.iv_radio)
        val sTv = holder.getView<TextView>(R.id.mNameTv)
        val mSelectTv = holder.getView<TextView>(R.id.mSelectTv)
        // A null saved address is turned into an empty string, and an empty address marks no row.
        var mac = SpTools.getString("KEY_PROGRAMER_MAC")
        if (mac == null) {
            mac = ""
        }
        // Mark the device whose address matches the saved programmer
        if (mac.isNotEmpty() && mac == item.device.address) {
            sIv.setImageResource(R.drawable.icon_bind_controller_open)
        } else {
            sIv.setImageResource(R.mipmap.icon_radio_unselected)
        }
        // Devices with no name are shown as PINS.
        if (item.name.isNullOrEmpty()) {
            sTv.text = "PINS"
        } else {
            sTv.text = item.name
        }
    }
}
