/*
 * Pairs an offset with a value and passes them through an Android Parcel as two ints. The Parcel
 * constructor reads them in the same order writeToParcel writes them.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import android.os.Parcel
import android.os.Parcelable

data class OtherCheckItem(
	val offset:Int,
	val value:Int
):Parcelable{
	/**
	 * Swapping either read would silently exchange offset and value.
	 */
	constructor(parcel: Parcel): this(
		parcel.readInt(),
		parcel.readInt()
	)
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(offset)
		parcel.writeInt(value)
	}

	companion object CREATOR: Parcelable.Creator<OtherCheckItem>{
		override fun createFromParcel(parcel: Parcel): OtherCheckItem {
			return OtherCheckItem(parcel)
		}

		override fun newArray(size: Int): Array<OtherCheckItem?> {
			return arrayOfNulls<OtherCheckItem>(size)
		}

	}
}
