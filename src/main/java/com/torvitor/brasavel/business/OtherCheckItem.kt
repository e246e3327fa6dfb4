/*
 * Holds an offset and value pair, parcelled as two ints, offset first.
 */
package com.torvitor.brasavel.business

import android.os.Parcel
import android.os.Parcelable

data class OtherCheckItem(val offset:Int,val value:Int):Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(offset)
        parcel.writeInt(value)
    }

    companion object CREATOR : Parcelable.Creator<OtherCheckItem> {
        override fun createFromParcel(parcel: Parcel): OtherCheckItem {
            // Argument order follows the write order, offset then value.
            return OtherCheckItem(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<OtherCheckItem?> {
            return arrayOfNulls(size)
        }
    }
}
