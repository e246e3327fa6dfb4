/*
 * Pairs an integer offset with an integer value and makes the pair Parcelable; writeToParcel
 * writes offset then value, and createFromParcel reads them back in that same order.
 */
package com.torvitor.gardaza.component.remoteDataECG.business

import android.os.Parcel
import android.os.Parcelable

data class OtherCheck(
    val offset: Int,
    val value: Int
) : Parcelable {


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OtherCheck> = Creator()
    }

    class Creator : Parcelable.Creator<OtherCheck> {
        override fun createFromParcel(parcel: Parcel): OtherCheck {
            // The argument order matches the write order; swapping it would silently exchange
            // offset and value.
            return OtherCheck(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<OtherCheck?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(offset)
        parcel.writeInt(value)
    }
}
