/*
 * Holds one ECG record's ids, device details, collection times and file URL, and makes it
 * Parcelable so it can be passed between Android components. writeToParcel and
 * Creator.createFromParcel must list the same fields in the same order, each with a matching read
 * and write type.
 */
package com.torvitor.gardaza.component.remoteDataECG.business

import android.os.Parcel
import android.os.Parcelable

data class ECGRecordBean(
    val id: Int,
    val id1: Int,
    val patient_id: String,
    val real_id: Int,
    val product_type: Int,// 产品类型
    val device_info: String?,
    val product_model: Int,
    val product_sn: String,
    val collect_date: Long,
    val file_url: String?,
    // 项目类型
    var project_type: Int = 1,
    var collect_end_date: Long = 0,
    var collect_duration: Int = 0,
    var data_size: Int = 0,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ECGRecordBean> = Creator()
    }

    class Creator : Parcelable.Creator<ECGRecordBean> {
        override fun createFromParcel(parcel: Parcel): ECGRecordBean {
            // Reads follow writeToParcel's order one to one; patient_id and product_sn use !! so a
            // null there throws, while device_info and file_url stay nullable.
            return ECGRecordBean(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),

                parcel.readString(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ECGRecordBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(id1)
        parcel.writeString(patient_id)
        parcel.writeInt(real_id)
        parcel.writeInt(product_type)
        parcel.writeString(device_info)
        parcel.writeInt(product_model)
        parcel.writeString(product_sn)
        // Long fields must be read back with readLong; a type mismatch would shift every later
        // value.
        parcel.writeLong(collect_date)
        parcel.writeString(file_url)
        parcel.writeInt(project_type)
        parcel.writeLong(collect_end_date)
        parcel.writeInt(collect_duration)
        parcel.writeInt(data_size)

    }
}
