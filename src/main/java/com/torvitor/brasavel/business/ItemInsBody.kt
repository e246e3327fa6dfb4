/*
 * Holds one command body and makes it Parcelable so it can travel inside an Android Parcel, with a
 * nested list of UpdateItem entries and a raw byte array. writeToParcel and
 * CREATOR.createFromParcel must stay in exactly the same field order, because a Parcel keeps no
 * field names.
 */
package com.torvitor.brasavel.business

import android.os.Parcel
import android.os.Parcelable

data class ItemInsBody(
    val ins_head: Int,
    val ins_length: Int,
    val ins_sequence_cnt: Int,
    val ins_total_timeout: Int,
    val ins_body: List<UpdateItem>,
    val ins_crc: Int,
    val ins_recv_length: Int,
    val ins_delay: Int,
    val ins_array: ByteArray,
    var ins_retry: Int=0
): Parcelable {

    /**
     * contentToString prints the byte values instead of the array's identity hash.
     */
    override fun toString(): String {
        return "ItemInsBody(ins_head=$ins_head, ins_length=$ins_length, ins_sequence_cnt=$ins_sequence_cnt, ins_total_timeout=$ins_total_timeout, ins_body=$ins_body, ins_crc=$ins_crc, ins_recv_length=$ins_recv_length, ins_delay=$ins_delay, ins_array=${ins_array.contentToString()}, ins_retry=$ins_retry)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ins_head)
        parcel.writeInt(ins_length)
        parcel.writeInt(ins_sequence_cnt)
        parcel.writeInt(ins_total_timeout)
        // The list is written as its size followed by each item, so the reader knows how many
        // UpdateItem records to read back.
        parcel.writeInt(ins_body.size)
        ins_body.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(ins_crc)
        parcel.writeInt(ins_recv_length)
        parcel.writeInt(ins_delay)
        parcel.writeByteArray(ins_array)
        parcel.writeInt(ins_retry)
    }

    companion object CREATOR : Parcelable.Creator<ItemInsBody> {
        override fun createFromParcel(parcel: Parcel): ItemInsBody {
            // Reads the four ints, then the count and that many items, then the remaining fields,
            // matching the write order; the !! throws if the parcel holds a null array.
            return ItemInsBody(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), mutableListOf<UpdateItem>().apply { repeat(parcel.readInt()) { add(UpdateItem.CREATOR.createFromParcel(parcel)) } }, parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.createByteArray()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<ItemInsBody?> {
            return arrayOfNulls(size)
        }
    }
}
