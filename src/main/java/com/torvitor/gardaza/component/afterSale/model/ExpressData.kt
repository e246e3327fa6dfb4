/*
 * Describes one shipment for an after-sale case, with its tracking number and the sender and
 * receiver contacts. It implements Parcelable so instances can travel between Android components.
 * The parcel constructor must read fields in exactly the order writeToParcel writes them: four
 * ints, seven strings, one long, then one string.
 */
package com.torvitor.gardaza.component.afterSale.model

import android.os.Parcel
import android.os.Parcelable

data class ExpressData(
    val id: Int,
    val affter_sale_id: Int,
    val order_type: Int,
    val sign_receive: Int,
    //快递单号
    val mail_no: String,

    val sender_contact: String,
    val sender_tel: String,
    val sender_address: String,

    val receive_contact: String,
    val receive_tel: String,
    val receive_address: String,

    val createdate: Long,
    val createuserid: String
) : Parcelable {
    /**
     * readString() can return null, and toString() turns a null into the text "null". Every String
     * field therefore comes back non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readLong(),
        parcel.readString().toString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(affter_sale_id)
        parcel.writeInt(order_type)
        parcel.writeInt(sign_receive)
        parcel.writeString(mail_no)
        parcel.writeString(sender_contact)
        parcel.writeString(sender_tel)
        parcel.writeString(sender_address)
        parcel.writeString(receive_contact)
        parcel.writeString(receive_tel)
        parcel.writeString(receive_address)
        parcel.writeLong(createdate)
        parcel.writeString(createuserid)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the static CREATOR field when rebuilding instances from a Parcel. Naming the
     * companion object CREATOR supplies that field.
     */
    companion object CREATOR : Parcelable.Creator<ExpressData> {
        override fun createFromParcel(parcel: Parcel): ExpressData {
            return ExpressData(parcel)
        }

        /**
         * Every slot starts as null, and the framework fills the slots afterwards.
         */
        override fun newArray(size: Int): Array<ExpressData?> {
            return arrayOfNulls(size)
        }
    }
}
