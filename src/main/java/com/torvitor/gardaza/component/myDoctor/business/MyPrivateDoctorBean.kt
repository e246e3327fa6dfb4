/*
 * Holds one record of doctor, hospital, package, time-range, count and assistant fields so it can
 * travel between Android components through a Parcel. writeToParcel flattens the fields in
 * declaration order. The nested Creator rebuilds an instance by reading them back in exactly that
 * order. The companion CREATOR field exposes that Creator where Android's Parcelable unmarshalling
 * looks for it. Adding, removing or reordering a field means changing both methods together, or
 * every later read lands on the wrong value.
 */
package com.torvitor.gardaza.component.myDoctor.business

import android.os.Parcel
import android.os.Parcelable

data class MyPrivateDoctorBean(
    val id: Long,
    val doctor_id: String?,
    val doctor_name: String?,
    val doctor_face_url: String?,
    val office: String?,
    val position: String?,
    val skill: String?,
    val hospital_name: String?,
    val start_time: Long,
    val end_time: Long,
    val inquiry_count: Int,
    val video_count: Int,
    val package_name: String?,
    val package_introduce: String?,
    val createdate: Long,
    val doctor_assistant: Int,
    val doctor_assistant_name: String?,
    val assistant_tel: String?,
    val sign_record_id: Int?,
    val treatment_type: Int?,
) : Parcelable{
    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
    /**
     * flags is ignored, and writeString accepts null, so the nullable String fields need no
     * presence flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeLong(id)
            writeString(doctor_id)
            writeString(doctor_name)
            writeString(doctor_face_url)
            writeString(office)
            writeString(position)
            writeString(skill)
            writeString(hospital_name)
            writeLong(start_time)
            writeLong(end_time)
            writeInt(inquiry_count)
            writeInt(video_count)
            writeString(package_name)
            writeString(package_introduce)
            writeLong(createdate)
            writeInt(doctor_assistant)
            writeString(doctor_assistant_name)
            writeString(assistant_tel)
            // nullable ints are written as a presence flag followed by the value
            sign_record_id?.let {
                // Example: sign_record_id 42 writes 1 then 42, while null writes only 0, so the
                // record is one Int shorter.
                writeInt(1)
                writeInt(it)
            } ?:writeInt(0)
            treatment_type?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
        }
    }

    /**
     * A named class rather than an object, created once and stored in CREATOR.
     */
    class Creator : Parcelable.Creator<MyPrivateDoctorBean> {
        override fun createFromParcel(parcel: Parcel): MyPrivateDoctorBean {
            // Reads must mirror writeToParcel's order. Each nullable Int reads its flag first, then
            // reads a value only when the flag is nonzero.
            return MyPrivateDoctorBean(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        /**
         * Used when an array of these records is unparcelled; every slot starts null.
         */
        override fun newArray(size: Int): Array<MyPrivateDoctorBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MyPrivateDoctorBean> = Creator()
    }
}
