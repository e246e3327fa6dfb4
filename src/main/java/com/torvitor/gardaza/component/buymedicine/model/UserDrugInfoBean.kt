/*
 * Holds a patient's drug-purchase profile so it can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * or the values shift into the wrong fields. Each nullable Int is written as a 0/1 presence flag,
 * and the value follows only when the flag is 1.
 */
package com.torvitor.gardaza.component.buymedicine.model

import android.os.Parcel
import android.os.Parcelable

data class UserDrugInfoBean(
    val id: Int,
    val patient_id: String,
    val patient_name: String,
    val id_card: String,
    val diagnosis_type: Int?,
    val diagnosis: String,
    val allergy_type: Int?,
    val allergy: String,
    val gender: Int,
    val age: Int?,
    val pres_cert: String,
    val sex: String,
    val modifiable: Int,
    val remark: String,
) : Parcelable {
    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * readers look up.
     */
    companion object CREATOR : Parcelable.Creator<UserDrugInfoBean> {
        override fun createFromParcel(parcel: Parcel): UserDrugInfoBean {
            return UserDrugInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<UserDrugInfoBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields back in writeToParcel's order. For diagnosis_type, allergy_type and age it
     * reads a flag first: 0 gives null and reads nothing more, while any other flag means the next
     * Int is the value. For example, age 42 is stored as 1 then 42, and a missing age is stored as
     * a single 0. Each readString is forced with !!, so a null string in the parcel throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    ) {

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(patient_id)
        parcel.writeString(patient_name)
        parcel.writeString(id_card)
        // Writing 1 before the value tells the reader to consume one more Int. The smart cast lets
        // diagnosis_type be written as a plain Int.
        if (diagnosis_type == null)parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(diagnosis_type)
        }
        parcel.writeString(diagnosis)
        if (allergy_type == null)parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(allergy_type)
        }
        parcel.writeString(allergy)
        parcel.writeInt(gender)
        if (age == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(age)
        }
        parcel.writeString(pres_cert)
        parcel.writeString(sex)
        parcel.writeInt(modifiable)
        parcel.writeString(remark)
    }
}
