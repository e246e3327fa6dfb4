/*
 * Carries the result of a user-info check, its status, birthday, sex and message, as a Parcelable.
 * The four strings are written in declaration order and read back in that same order. sex is the
 * only mutable field, and whatever value it holds when writeToParcel runs is what gets written.
 */
package com.torvitor.gardaza.component.buymedicine.model

import android.os.Parcel
import android.os.Parcelable

data class UserInfoCheckBean(
    val status: String,
    val birthday: String,
    var sex: String,
    val msg: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<UserInfoCheckBean> {
        override fun createFromParcel(parcel: Parcel): UserInfoCheckBean {
            return UserInfoCheckBean(parcel)
        }

        override fun newArray(size: Int): Array<UserInfoCheckBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The read order must match writeToParcel. Each readString is forced with !!, so a null string
     * in the parcel throws instead of producing an empty field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(birthday)
        parcel.writeString(sex)
        parcel.writeString(msg)
    }

}
