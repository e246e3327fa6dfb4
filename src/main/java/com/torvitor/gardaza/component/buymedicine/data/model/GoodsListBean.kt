/*
 * Holds one goods entry's id, count and price and flattens it to a Parcel. Writing and reading
 * must follow the same order, with each nullable Int led by a presence flag.
 */
package com.torvitor.gardaza.component.buymedicine.data.model

import android.os.Parcel
import android.os.Parcelable

data class GoodsListBean(
    val goods_id: Int?,
    val count: Int,
    val goods_price: Int?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Flag 0 marks null and no value follows, so a null id takes one int slot and a set id
        // takes two.
        if (goods_id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(goods_id)
        }
        dest.writeInt(count)
        if (goods_price == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(goods_price)
        }
    }

    companion object CREATOR : Parcelable.Creator<GoodsListBean> {
        /**
         * Arguments run in write order, so each flag is read right before its value.
         */
        override fun createFromParcel(parcel: Parcel) = GoodsListBean(
            goods_id = if (parcel.readInt() == 0) null else parcel.readInt(),
            count = parcel.readInt(),
            goods_price = if (parcel.readInt() == 0) null else parcel.readInt(),
        )

        override fun newArray(size: Int): Array<GoodsListBean?> {
            return arrayOfNulls(size)
        }
    }
}
