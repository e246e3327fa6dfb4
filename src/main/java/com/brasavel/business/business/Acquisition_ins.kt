/*
 * Holds one acquisition instruction and moves it across Android Parcels. The instruction carries a
 * byte payload, receive settings, and nested sequence and check lists. writeToParcel flattens
 * every field in a fixed order, and the nested Creator rebuilds the object by reading that same
 * order back, so any added, removed or reordered field must change on both sides together.
 */
package com.brasavel.business.business

import android.os.Parcel
import android.os.Parcelable

data class Acquisition_ins(
    val description: String,
    val index: Int,
    private val content: ByteArray,
    val crc: Int,
    val head: Int,
    val sequence_body: List<Sequence_body>,
    val restart_cnt: Int,
    val recv_length: Int,
    val delay: Int,
    val length: Int,
    val sequence_cnt: Int,
    val recv_timeout: Int,
    var retry_cnt: Int,
    val other_check: List<OtherCheck>,
    val crc_check: Int,
    val name: String,
    val restart_index: Int,
    val recv_head:ByteArray
                       ):Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Acquisition_ins> = Creator()
    }

    class Creator : Parcelable.Creator<Acquisition_ins> {
        /**
         * Each read must match the type and position of its write in writeToParcel, because one
         * mismatch shifts every later value. The non-null assertions throw if a string or byte
         * array arrives as null.
         */
        override fun createFromParcel(parcel: Parcel): Acquisition_ins {
            // Lists are written as a size followed by the bare elements
            return Acquisition_ins(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.createByteArray()!!,
                parcel.readInt(),
                parcel.readInt(),
                List(parcel.readInt()) { Sequence_body.CREATOR.createFromParcel(parcel) },
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                List(parcel.readInt()) { OtherCheck.CREATOR.createFromParcel(parcel) },
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.createByteArray()!!
            )
        }

        override fun newArray(size: Int): Array<Acquisition_ins?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeInt(index)
        parcel.writeByteArray(content)
        parcel.writeInt(crc)
        parcel.writeInt(head)
        // The count goes first so the reader knows how many Sequence_body records to rebuild. With
        // two elements, the parcel holds 2 and then each element's fields inline, with no
        // per-element marker.
        parcel.writeInt(sequence_body.size)
        sequence_body.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(restart_cnt)
        parcel.writeInt(recv_length)
        parcel.writeInt(delay)
        parcel.writeInt(length)
        parcel.writeInt(sequence_cnt)
        parcel.writeInt(recv_timeout)
        // retry_cnt is mutable, so the value sent is whatever it holds at the moment of writing.
        parcel.writeInt(retry_cnt)
        parcel.writeInt(other_check.size)
        other_check.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(crc_check)
        parcel.writeString(name)
        parcel.writeInt(restart_index)
        // This is the last value, matching the final createByteArray call in the reader, so
        // nothing may be appended after it on one side only.
        parcel.writeByteArray(recv_head)

    }
}
