/*
 * Holds one acquisition instruction's settings, a private byte array and nested Sequence_body and
 * OtherCheck lists, and flattens them into an Android Parcel and back. writeToParcel writes each
 * field in constructor order. The nested Creator rebuilds the object by reading in that same
 * order. The public CREATOR field is the Creator that Android uses to recreate instances,
 * including when ECGReadInsBean reads them.
 */
package com.torvitor.gardaza.component.remoteDataECG.business

import android.os.Parcel
import android.os.Parcelable
import com.brasavel.business.business.Sequence_body

data class Acquisition_ins(
    val description : String,
    val index : Int,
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
    val recv_head: ByteArray
):Parcelable{


    /**
     * Returning 0 reports that the flattened form holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the read order in Creator.createFromParcel; moving, adding or
     * dropping a write without the matching read shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(description)
        parcel.writeInt(index)
        parcel.writeByteArray(content)
        parcel.writeInt(crc)
        parcel.writeInt(head)
        // Each list is written as its size followed by each element's own fields, so two
        // Sequence_body entries give the count 2 and then two element blocks. The reader takes
        // that count and calls the element creator that many times.
        parcel.writeInt(sequence_body.size)
        sequence_body.forEach {
            it.writeToParcel(parcel,flags)
        }
        parcel.writeInt(restart_cnt)
        parcel.writeInt(recv_length)
        parcel.writeInt(delay)
        parcel.writeInt(length)
        parcel.writeInt(sequence_cnt)
        parcel.writeInt(recv_timeout)
        parcel.writeInt(retry_cnt)
        parcel.writeInt(other_check.size)
        other_check.forEach {
            it.writeToParcel(parcel,flags)
        }
        parcel.writeInt(crc_check)
        parcel.writeString(name)
        parcel.writeInt(restart_index)
        // writeByteArray stores a length before the bytes, which lets createByteArray read an
        // array of any length back here and for content.
        parcel.writeByteArray(recv_head)
    }

    class Creator : Parcelable.Creator<Acquisition_ins> {
        override fun createFromParcel(source: Parcel): Acquisition_ins {
            // The !! calls throw if a string or array reads back null; values written by
            // writeToParcel from these non-null fields read back non-null.
            return Acquisition_ins(
                source.readString()!!,
                source.readInt(),
                source.createByteArray()!!,
                source.readInt(),
                source.readInt(),
                List(source.readInt()){
                    Sequence_body.CREATOR.createFromParcel(source)
                },
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                List(source.readInt()){
                    OtherCheck.CREATOR.createFromParcel(source)
                },
                source.readInt(),
                source.readString()!!,
                source.readInt(),
                source.createByteArray()!!,
            )

        }

        override fun newArray(size: Int): Array<Acquisition_ins?> {
            return arrayOfNulls(size)
        }

    }

    companion object{

        @JvmField
        val CREATOR: Parcelable.Creator<Acquisition_ins> = Creator()
    }

}
