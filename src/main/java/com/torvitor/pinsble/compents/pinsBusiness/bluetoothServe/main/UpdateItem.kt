/*
 * Describes one UpdateItem and carries it across Android Parcels. Equality, hashing and text
 * output are written by hand so that both byte arrays count by their contents rather than by
 * reference. writeToParcel and CREATOR.createFromParcel work as a pair. Fields are written and
 * read in one fixed order, and the other_check list is stored as a count followed by that many
 * nested OtherCheckItem records.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import android.os.Parcel
import android.os.Parcelable

/**
 * recv_length, retry_cnt and restart_cnt are var fields that can change after construction, and
 * equals and hashCode use them, so an instance's hash changes when they do.
 */
data class UpdateItem(
    val index: Int,
    val name: String,
    val description: String,
    val length: Int,
    val content: ByteArray,
    var recv_length: Int,
    val recv_timeout: Int,
    var retry_cnt: Int,
    var restart_cnt: Int,
    val delay:Int,
    val restart_index: Int,
    val crc_check: Int,
    val other_check: List<OtherCheckItem>,
    val ins_content: ByteArray?,
    val res: Int): Parcelable {
    /**
     * Zero means no special contents, such as file descriptors, are flagged.
     */
    override fun describeContents(): Int = 0

    /**
     * Checks the same fields that hashCode combines, so the two stay consistent; a field added to
     * one must be added to the other.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is UpdateItem) {
            return false
        }

        if (index != other.index) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (description != other.description) {
            return false
        }
        if (length != other.length) {
            return false
        }

        // Byte arrays are compared by content
        if (!content.contentEquals(other.content)) {
            return false
        }

        if (recv_length != other.recv_length) {
            return false
        }
        if (recv_timeout != other.recv_timeout) {
            return false
        }

        if (retry_cnt != other.retry_cnt) {
            return false
        }
        if (restart_cnt != other.restart_cnt) {
            return false
        }

        if (delay != other.delay) {
            return false
        }

        if (restart_index != other.restart_index) {
            return false
        }

        if (crc_check != other.crc_check) {
            return false
        }

        if (other_check != other.other_check) {
            return false
        }

        // This contentEquals accepts nulls: two null arrays count as equal, while one null and one
        // non-null array do not.
        if (!ins_content.contentEquals(other.ins_content)) {
            return false
        }
        if (res != other.res) {
            return false
        }
        return true
    }
    override fun hashCode(): Int {
        // Starts from index and folds in each field with the multiply-by-31 step, in the order
        // equals checks them. Arrays use content hashes, and a null ins_content adds 0.
        var hash = index
        hash = 31 * hash + name.hashCode()
        hash = 31 * hash + description.hashCode()
        hash = 31 * hash + length
        hash = 31 * hash + content.contentHashCode()
        hash = 31 * hash + recv_length
        hash = 31 * hash + recv_timeout
        hash = 31 * hash + retry_cnt
        hash = 31 * hash + restart_cnt

        hash = 31 * hash + delay
        hash = 31 * hash + restart_index
        hash = 31 * hash + crc_check
        hash = 31 * hash + other_check.hashCode()
        hash = 31 * hash + (ins_content?.contentHashCode() ?: 0)
        hash = 31 * hash + res

        return hash
    }

    /**
     * contentToString prints byte values, such as [1, 2], instead of an array identity.
     */
    override fun toString(): String {
        return "UpdateItem(index=$index, name=$name, description=$description, length=$length, content=${content.contentToString()}, recv_length=$recv_length, recv_timeout=$recv_timeout, retry_cnt=$retry_cnt, restart_cnt=$restart_cnt, delay=$delay, restart_index=$restart_index, crc_check=$crc_check, other_check=$other_check, ins_content=${ins_content?.contentToString()}, res=$res)"
    }

    /**
     * This write order is the format: createFromParcel reads the same fields in the same order, so
     * a change made here but not there shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeInt(length)
        parcel.writeByteArray(content)
        parcel.writeInt(recv_length)
        parcel.writeInt(recv_timeout)
        parcel.writeInt(retry_cnt)
        parcel.writeInt(restart_cnt)
        parcel.writeInt(delay)
        parcel.writeInt(restart_index)
        parcel.writeInt(crc_check)
        // The count goes first so the reader knows how many nested records follow; for example,
        // two checks write 2 and then two OtherCheckItem records.
        parcel.writeInt(other_check.size)
        for (item in other_check) {
            item.writeToParcel(parcel, flags)
        }
        // A null ins_content is written as a null array, and createByteArray returns null for it.
        parcel.writeByteArray(ins_content)
        parcel.writeInt(res)
    }

    /**
     * The companion named CREATOR becomes the static CREATOR field that Android looks up to
     * rebuild parcelled instances.
     */
    companion object CREATOR : Parcelable.Creator<UpdateItem> {
        override fun createFromParcel(parcel: Parcel): UpdateItem {
            val index = parcel.readInt()
            // Throws if the parcel holds a null string here; writeToParcel only writes non-null
            // names.
            val name = parcel.readString()!!
            val description = parcel.readString()!!
            val length = parcel.readInt()
            val content = parcel.createByteArray()!!
            val recv_length = parcel.readInt()
            val recv_timeout = parcel.readInt()
            val retry_cnt = parcel.readInt()
            val restart_cnt = parcel.readInt()
            val delay = parcel.readInt()
            val restart_index = parcel.readInt()
            val crc_check = parcel.readInt()
            val other_check_size = parcel.readInt()
            // Presized from the stored count; each loop pass reads one nested record.
            val other_check = ArrayList<OtherCheckItem>(other_check_size)
            for (i in 0 until other_check_size) {
                other_check.add(OtherCheckItem.CREATOR.createFromParcel(parcel))
            }
            val ins_content = parcel.createByteArray()
            val res = parcel.readInt()
            return UpdateItem(index, name, description, length, content, recv_length, recv_timeout, retry_cnt, restart_cnt, delay, restart_index, crc_check, other_check, ins_content, res)
        }

        override fun newArray(size: Int): Array<UpdateItem?> {
            return arrayOfNulls(size)
        }
    }
}
