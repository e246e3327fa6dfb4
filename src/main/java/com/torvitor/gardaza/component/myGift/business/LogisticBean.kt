/*
 * Carries a shipment's tracking result and writes it to, or reads it from, an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. The trace
 * list is stored as a count followed by each TracesList, which is written by its own writeToParcel
 * and read back through its CREATOR.
 */
package com.torvitor.gardaza.component.myGift.business

import android.os.Parcel
import android.os.Parcelable

data class LogisticBean(
    val LogisticCode:String,
    val ShipperCode:String,
    val Traces:List<TracesList>,
    val State:Int,
    val Success:Boolean,
    val courier:String,
    val courierPhone:String,
    val updateTime:String,
    val takeTime:String,
    val Reason:String?
): Parcelable {
    /**
     * These are lowercase aliases for the capitalized fields. Without the JvmName, the getter for
     * success would also compile to getSuccess and clash with the one for Success.
     */
    @get:JvmName("success") val success get() = Success
    @get:JvmName("state") val state get() = State
    @get:JvmName("traces") val traces get() = Traces
    @get:JvmName("reason") val reason get() = Reason

    /**
     * Every string except the last is read with !!, so a null written for any of them fails here
     * with a NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        // count followed by the traces, as written by writeToParcel
        List(parcel.readInt()) { TracesList.CREATOR.createFromParcel(parcel) },
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(LogisticCode)
        parcel.writeString(ShipperCode)
        parcel.writeInt(Traces.size)
        for (item in Traces){
            item.writeToParcel(parcel, flags)
        }
        parcel.writeInt(State)
        // Booleans go in as 1 or 0 and are read back by comparing with 0.
        parcel.writeInt(if (Success) 1 else 0)
        parcel.writeString(courier)
        parcel.writeString(courierPhone)
        parcel.writeString(updateTime)
        parcel.writeString(takeTime)
        parcel.writeString(Reason)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LogisticBean> {
        override fun createFromParcel(parcel: Parcel): LogisticBean {
            return LogisticBean(parcel)
        }

        override fun newArray(size: Int): Array<LogisticBean?> {
            return arrayOfNulls(size)
        }
    }
}
