/*
 * Binds each BluetoothBean in the list to an item_update_search row, showing its name and its
 * address.
 */
package com.torvitor.gardaza.component.remoteUpdate

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R

class UpdateDeviceAdapter : BaseQuickAdapter<BluetoothBean, BaseViewHolder>(R.layout.item_update_search) {

    override fun convert(holder: BaseViewHolder, item: BluetoothBean) {
        holder.setText(R.id.mNameTv,item.name)
            .setText(R.id.mMacTv,item.address)
    }
}
