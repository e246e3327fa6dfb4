/*
 * Describes one upgrade step as data and carries it between Android components through a Parcel.
 * writeToParcel writes every field in a fixed order, with the other_check list written as a count
 * followed by each entry, and CREATOR reads them back positionally in that same order to rebuild
 * an instance. equals, hashCode and toString are overridden so both byte arrays are compared,
 * hashed and printed by content. recv_length, retry_cnt and restart_cnt are the only mutable
 * fields.
 */
package com.torvitor.brasavel.business

import android.os.Parcel
import android.os.Parcelable

data class UpdateItem(
        val index: Int,                 //索引
        val name: String,               //升级项目名称
        val description: String,        //升级项目说明
        val length: Int,                //所需接收数据的长度
        val content: ByteArray,         //升级信息内容
        var recv_length: Int,           //已接收数据长度
        val recv_timeout: Int,          //接收超时等待时间
        var retry_cnt: Int,             //重试次数
        var restart_cnt: Int,           //重启次数

        val delay: Int,
        val restart_index: Int,
        val crc_check:Int,
        val other_check: List<OtherCheckItem>,
        val ins_content: ByteArray?,      //指令组内容
        val res: Int          //完成状态 是否成功完成 以及失败原因

) : Parcelable {
    override fun describeContents(): Int = 0
    /**
     * This write order is the wire format: createFromParcel reads by position, so adding, removing
     * or reordering a write without the same change there shifts every later field.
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
        // The count goes first so the reader knows how many OtherCheckItem records follow; each
        // entry then writes its fields inline, with no class name, rather than as a nested
        // Parcelable.
        parcel.writeInt(other_check.size)
        for (odu in other_check) {
            odu.writeToParcel(parcel, flags)
        }
        // ins_content may be null; writeByteArray records a length of -1 for null, and
        // createByteArray then returns null, so nullness survives the round trip.
        parcel.writeByteArray(ins_content)
        parcel.writeInt(res)
    }

    /**
     * Written by hand because a data class compares ByteArray properties by reference, so two
     * items decoded from identical bytes would otherwise be unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateItem) return false

        if (index != other.index) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (length != other.length) return false
        // byte arrays are compared by content
        if (!content.contentEquals(other.content)) return false
        if (recv_length != other.recv_length) return false
        if (recv_timeout != other.recv_timeout) return false
        if (retry_cnt != other.retry_cnt) return false
        if (restart_cnt != other.restart_cnt) return false
        if (delay != other.delay) return false
        if (restart_index != other.restart_index) return false
        if (crc_check != other.crc_check) return false
        if (other_check != other.other_check) return false
        // Both null counts as equal, exactly one null as unequal, and otherwise the contents are
        // compared.
        if (ins_content != null) {
            if (other.ins_content == null) return false
            if (!ins_content.contentEquals(other.ins_content)) return false
        } else if (other.ins_content != null) return false
        if (res != other.res) return false

        return true
    }

    /**
     * Mirrors equals field by field with the usual 31 multiplier, using contentHashCode for the
     * arrays so equal items hash alike; a null ins_content contributes 0.
     */
    override fun hashCode(): Int {
        var result = index
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + length
        result = 31 * result + content.contentHashCode()
        result = 31 * result + recv_length
        result = 31 * result + recv_timeout
        result = 31 * result + retry_cnt
        result = 31 * result + restart_cnt
        result = 31 * result + delay
        result = 31 * result + restart_index
        result = 31 * result + crc_check
        result = 31 * result + other_check.hashCode()
        result = 31 * result + (ins_content?.contentHashCode() ?: 0)
        result = 31 * result + res
        return result
    }

    override fun toString(): String {
        return "UpdateItem(index=$index, name=$name, description=$description, length=$length, content=${content.contentToString()}, recv_length=$recv_length, recv_timeout=$recv_timeout, retry_cnt=$retry_cnt, restart_cnt=$restart_cnt, delay=$delay, restart_index=$restart_index, crc_check=$crc_check, other_check=$other_check, ins_content=${ins_content?.contentToString()}, res=$res)"
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpdateItem> {
            override fun createFromParcel(parcel: Parcel): UpdateItem {
                val index = parcel.readInt()
                val name = parcel.readString()
                val description = parcel.readString()
                val length = parcel.readInt()
                val content = parcel.createByteArray()
                val recvLength = parcel.readInt()
                val recvTimeout = parcel.readInt()
                val retryCnt = parcel.readInt()
                val restartCnt = parcel.readInt()
                val delay = parcel.readInt()
                val restartIndex = parcel.readInt()
                val crc_check = parcel.readInt()
                val otherCheckSize = parcel.readInt()
                val otherCheck = mutableListOf<OtherCheckItem>()
                // With a count of 0 the loop is skipped and other_check becomes an empty list.
                for (i in 0 until otherCheckSize) {
                    otherCheck.add(OtherCheckItem.CREATOR.createFromParcel(parcel))
                }
                val insContent = parcel.createByteArray()
                val res = parcel.readInt()

                // name, description and content are non-null properties, so a null read for any of
                // them throws a NullPointerException here instead of producing an item.
                return UpdateItem(
                    index, name!!, description!!, length, content!!, recvLength, recvTimeout,
                    retryCnt, restartCnt, delay, restartIndex, crc_check, otherCheck, insContent, res
                )
            }

            override fun newArray(size: Int): Array<UpdateItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
