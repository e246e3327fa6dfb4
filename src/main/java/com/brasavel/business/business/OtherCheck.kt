/*
 * Holds an offset/value pair that can be passed through an Android Parcel. writeToParcel writes
 * offset and then value as ints, and the Creator reads them back in that same order.
 */
package com.brasavel.business.business

import android.os.Parcel
import android.os.Parcelable

data class OtherCheck(val offset: Int, val value: Int) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(offset)
        parcel.writeInt(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<OtherCheck> {
        override fun createFromParcel(parcel: Parcel): OtherCheck {
            // Arguments are evaluated left to right, so the first readInt fills offset, matching
            // the write order.
            return OtherCheck(
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<OtherCheck?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OtherCheck> = Creator()
    }
}
