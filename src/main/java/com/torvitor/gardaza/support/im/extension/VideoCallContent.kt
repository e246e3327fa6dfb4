/*
 * Parcelable data for a video call notice: a module code, notice text, channel, and the doctor's
 * id, name, hospital and face URL.
 */
package com.torvitor.gardaza.support.im.extension

import android.os.Parcel
import android.os.Parcelable

data class VideoCallContent (
    val module: Int,
    val notice: String?,
    val channel: String?,
    val doctor_id: String? = "",
    val doctor_name: String? = "",
    val doctor_hospital: String? = "",
    val doctor_face_url: String? = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoCallContent> =
            object : Parcelable.Creator<VideoCallContent> {
                override fun createFromParcel(parcel: Parcel): VideoCallContent {
                    // Reads in exactly the order writeToParcel writes, one int then six strings;
                    // changing the order on either side would put values into the wrong fields.
                    // Doctor fields written as null come back null, not as the empty-string
                    // defaults.
                    return VideoCallContent(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
                }

                override fun newArray(size: Int): Array<VideoCallContent?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        // Returns 0 because no special contents such as file descriptors are flagged.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(module)
        dest.writeString(notice)
        dest.writeString(channel)
        dest.writeString(doctor_id)
        dest.writeString(doctor_name)
        dest.writeString(doctor_hospital)
        dest.writeString(doctor_face_url)
    }
}
