/*
 * Describes one gift record, including its courier code, tracking number and receiver, and lets it
 * travel in an Android Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so adding or moving a field means changing both in step.
 */
package com.torvitor.gardaza.component.myGift.business

import android.os.Parcel
import android.os.Parcelable

data class MyGiftBean(
    val id:Int,
    val gift_name: String,//赠品名称
    val status: Int,
    val express_abbr: String?,
    val express_code: String?,//物流单号
    val count: Int,//数量
    val img_url: String?,//赠品图片
    val gift_describe: String?,
    val address: String, //寄送地址
    val gift_id: Int,
    val receiver_tel: String?,
    val createdate: Long,
    val receiver_name: String?,

) : Parcelable {
    /**
     * gift_name and address are read with !!, so a parcel that held null for either throws a
     * NullPointerException, while the other strings may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(gift_name)
        parcel.writeInt(status)
        parcel.writeString(express_abbr)
        parcel.writeString(express_code)
        parcel.writeInt(count)
        parcel.writeString(img_url)
        parcel.writeString(gift_describe)
        parcel.writeString(address)
        parcel.writeInt(gift_id)
        parcel.writeString(receiver_tel)
        // createdate is paired with readLong on the other side, and a mismatched width on either
        // side would misalign the read of receiver_name.
        parcel.writeLong(createdate)
        parcel.writeString(receiver_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyGiftBean> {
        override fun createFromParcel(parcel: Parcel): MyGiftBean {
            return MyGiftBean(parcel)
        }

        override fun newArray(size: Int): Array<MyGiftBean?> {
            return arrayOfNulls(size)
        }
    }
}
