/*
 * Holds one tracking entry, a station description and a time, and makes it Parcelable by writing
 * both strings and reading them back in the same order.
 */
package com.torvitor.gardaza.component.myGift.business

import android.os.Parcel
import android.os.Parcelable

data class TracesList(
    /**
     * 描述
     */
    val AcceptStation: String,
    /**
     * 时间
     */
    val AcceptTime: String,
): Parcelable {
    /**
     * Lower-case getters for Java callers under these JVM names; they return the constructor
     * values unchanged.
     */
    @get:JvmName("acceptStation") val acceptStation get() = AcceptStation
    @get:JvmName("acceptTime") val acceptTime get() = AcceptTime

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(AcceptStation)
        parcel.writeString(AcceptTime)
    }

    companion object CREATOR: Parcelable.Creator<TracesList> {
        override fun createFromParcel(parcel: Parcel): TracesList {
            // Reads in the order writeToParcel wrote; a null string fails the !! check.
            return TracesList(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TracesList?> {
            return arrayOfNulls(size)
        }
    }
}
