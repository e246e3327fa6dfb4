/*
 * Carries one coupon record between Android components by writing its fields to a Parcel and
 * reading them back through CREATOR. writeToParcel and createFromParcel must handle the fields in
 * the same order and with matching types, because Parcel data has no field names; reordering
 * either side silently shifts values into the wrong fields.
 */
package com.torvitor.gardaza.component.coupon

import android.os.Parcel
import android.os.Parcelable

data class CouponBean(
    val createdate: Long,
    val id: Int,
    val name: String,
    val doctor_name: String?,
    val type: Int,
    val status: Int,
    val cond_module: Int,
    val cond_limit_price: Int,
    val cond_start_date: Long,
    val cond_end_date: Long,
    val description: String,
    val target_type: Int,
    val target_id: String?,
    val special_price: Int,
    val subtitle: String,
    val android_url: String?,
    val expiration_time: Long
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CouponBean> = Creator()
    }

    class Creator : Parcelable.Creator<CouponBean> {
        override fun createFromParcel(parcel: Parcel): CouponBean {
            return CouponBean(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<CouponBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no special content flags are reported.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(createdate)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(doctor_name)
        parcel.writeInt(type)
        parcel.writeInt(status)
        parcel.writeInt(cond_module)
        parcel.writeInt(cond_limit_price)
        parcel.writeLong(cond_start_date)
        parcel.writeLong(cond_end_date)
        parcel.writeString(description)
        parcel.writeInt(target_type)
        parcel.writeString(target_id)
        parcel.writeInt(special_price)
        parcel.writeString(subtitle)
        parcel.writeString(android_url)
        parcel.writeLong(expiration_time)
    }
}
