/*
 * Carries seventeen fields, sixteen ints and one byte array, and makes them parcelable so the
 * whole set can cross an Android Parcel. writeToParcel writes the fields in constructor order. The
 * Creator rebuilds the object by reading in that same order, so both sides must keep the same
 * field order.
 */
package com.brasavel.business.business

import android.os.Parcel
import android.os.Parcelable

data class Sequence_body(
    val other_check4_offset: Int,
    val index: Int,
    val other_check3_value: Int,
    val other_check2_offset: Int,
    val delay: Int,
    val dest_dev: Int,
    val other_check1_value: Int,
    val length: Int,
    val other_check4_value: Int,
    val recv_timeout: Int,
    val other_check3_offset: Int,
    var retry_cnt: Int,
    val other_check2_value: Int,
    var ins_content: ByteArray,
    val crc_check: Int,
    val recv_length: Int,
    val other_check1_offset: Int,
) :Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(other_check4_offset)
        parcel.writeInt(index)
        parcel.writeInt(other_check3_value)
        parcel.writeInt(other_check2_offset)
        parcel.writeInt(delay)
        parcel.writeInt(dest_dev)
        parcel.writeInt(other_check1_value)
        parcel.writeInt(length)
        parcel.writeInt(other_check4_value)
        parcel.writeInt(recv_timeout)
        parcel.writeInt(other_check3_offset)
        parcel.writeInt(retry_cnt)
        parcel.writeInt(other_check2_value)
        // writeByteArray stores the array length before the bytes, so createByteArray can rebuild
        // the array from this exact position in the stream.
        parcel.writeByteArray(ins_content)
        parcel.writeInt(crc_check)
        parcel.writeInt(recv_length)
        parcel.writeInt(other_check1_offset)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Sequence_body> {
        override fun createFromParcel(parcel: Parcel): Sequence_body {
            // Each read consumes the next value in the stream. Adding, removing or reordering a
            // field here without the same change in writeToParcel shifts every later field. The !!
            // throws if a null array was read where ins_content belongs.
            return Sequence_body(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.createByteArray()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Sequence_body?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sequence_body> = Creator()
    }
}
