/*
 * Defines a fourteen-field record that can pass between Android components as a Parcelable.
 * writeToParcel writes the fields in declaration order. The private Parcel constructor, reached
 * through CREATOR.createFromParcel, reads them back in exactly that order, so the two sequences
 * must always change together. Both Date fields go through Java serialization instead of primitive
 * writes.
 */
package com.torvitor.gardaza.component.medicine.business

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class RelateInfo(
    val id: Int,
    val patient_id: String,
    val doctor_id: Int,
    val doctor_replay: Int,
    val assistant_id: Int,
    val order_id: String,
    val type: Int,
    val price: Int,
    val content: String,
    val question: String,
    val start_time: Date,
    val end_time: Date,
    val status: Int,
    val introduce_tgype: Int
):Parcelable{

    /**
     * Each read must match writeToParcel type for type and position for position. The !! makes a
     * null string in the parcel throw here instead of yielding a null field. Each serialized Date
     * is cast back to Date.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readSerializable() as Date,
        parcel.readSerializable() as Date,
        parcel.readInt(),
        parcel.readInt()
    )
    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeInt(id)
        parcel.writeString(patient_id)
        parcel.writeInt(doctor_id)
        parcel.writeInt(doctor_replay)
        parcel.writeInt(assistant_id)
        parcel.writeString(order_id)
        parcel.writeInt(type)
        parcel.writeInt(price)
        parcel.writeString(content)
        parcel.writeString(question)
        parcel.writeSerializable(start_time)
        parcel.writeSerializable(end_time)
        parcel.writeInt(status)
        parcel.writeInt(introduce_tgype)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RelateInfo> {
        override fun createFromParcel(parcel: Parcel): RelateInfo {
            return RelateInfo(parcel)
        }

        override fun newArray(size: Int): Array<RelateInfo?> {
            return arrayOfNulls(size)
        }
    }
}
