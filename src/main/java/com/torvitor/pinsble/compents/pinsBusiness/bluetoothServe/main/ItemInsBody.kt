/*
 * Carries one instruction frame (header, length, sequence count, timeout, UpdateItem list, CRC,
 * expected receive length, delay, raw bytes and a retry counter) and lets it pass through an
 * Android Parcel. writeToParcel and the Parcel constructor must read and write the fields in
 * exactly the same order, or the values shift into the wrong properties. The CREATOR companion
 * rebuilds instances through that constructor.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import android.os.Parcel
import android.os.Parcelable

data class ItemInsBody(
	val ins_head:Int,
	val ins_length:Int,
	val ins_sequence_cnt:Int,
	val ins_total_timeout:Int,
	val ins_body:List<UpdateItem>,
	val ins_crc:Int,
	val ins_recv_length:Int,
	val ins_delay:Int,
	val ins_array:ByteArray,
	var ins_retry:Int=0
): Parcelable {
	/**
	 * Reads the fields in the same order writeToParcel writes them. createByteArray returns null
	 * if a null array was written, and the !! then throws.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readInt(),
		parcel.readInt(),
		parcel.readInt(),
		parcel.readInt(),
		// item count followed by the items, as written in writeToParcel
		parcel.readInt().let { size ->
			ArrayList<UpdateItem>(size).apply {
				repeat(size) { add(UpdateItem.createFromParcel(parcel)) }
			}
		},
		parcel.readInt(),
		parcel.readInt(),
		parcel.readInt(),
		parcel.createByteArray()!!,
		parcel.readInt()
		) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(ins_head)
		parcel.writeInt(ins_length)
		parcel.writeInt(ins_sequence_cnt)
		parcel.writeInt(ins_total_timeout)
		// The item count goes first so the constructor knows how many UpdateItem records to read
		// before ins_crc.
		parcel.writeInt(ins_body.size)
		ins_body.forEach {
			it.writeToParcel(parcel,flags)
		}
		parcel.writeInt(ins_crc)
		parcel.writeInt(ins_recv_length)
		parcel.writeInt(ins_delay)
		parcel.writeByteArray(ins_array)
		// ins_retry is the only mutable field and is written last, so a frame's retry count is
		// kept when it is parcelled.
		parcel.writeInt(ins_retry)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR :Parcelable.Creator<ItemInsBody>{
		override fun createFromParcel(parcel: Parcel) = ItemInsBody(parcel)

		override fun newArray(size: Int) = arrayOfNulls<ItemInsBody>(size)

	}
}
