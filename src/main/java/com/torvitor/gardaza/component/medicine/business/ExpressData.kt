/*
 * Carries a courier's abbreviation, name and code, and implements Parcelable so instances can be
 * passed through an Android Parcel.
 */
package com.torvitor.gardaza.component.medicine.business

import android.os.Parcel
import android.os.Parcelable

data class ExpressData(
    var express_abbr: String?,
    var express_name: String?,
    var express_code: String?
):Parcelable{

    /**
     * Reads the three strings back in the order writeToParcel writes them; reordering either side
     * swaps fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(express_abbr)
        parcel.writeString(express_name)
        parcel.writeString(express_code)
    }

    /**
     * Android looks up CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ExpressData> {
        override fun createFromParcel(parcel: Parcel): ExpressData {
            return ExpressData(parcel)
        }

        override fun newArray(size: Int): Array<ExpressData?> {
            return arrayOfNulls(size)
        }
    }
}
