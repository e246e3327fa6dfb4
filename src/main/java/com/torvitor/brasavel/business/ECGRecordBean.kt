/*
 * Holds one ECG record's identifiers, device details and collection fields, and lets Android pass
 * it between components through a Parcel. writeToParcel writes all fourteen fields in declaration
 * order. CREATOR.createFromParcel calls the secondary constructor, which reads them back in that
 * same order.
 */
package com.torvitor.brasavel.business

import android.os.Parcel
import android.os.Parcelable

data class ECGRecordBean(
    val id: Int,
    val id1: Int,
    val patient_id: String,

    val real_id: Int,
    val product_type: Int,
    val device_info: String?,
    val product_model: Int,
    val product_sn: String,
    val collect_date: Long,
    val file_url: String?,

    var project_type: Int = 1, // 采样波形 0-实测波形，1-随机派发的3min波形，2-已经的波形文件
    var collect_end_date: Long = 0,// 标注采样结束时间
    var collect_duration: Int = 0, //采样时长，单位秒
    var data_size: Int = 0, //采样数据大小

) : Parcelable {
    /**
     * Reads values by position only, so each read must match the type and place of its write in
     * writeToParcel. The !! on patient_id and product_sn throws if a null string was read, while
     * device_info and file_url accept null.
     */
    constructor(parcel: Parcel) : this(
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

    /**
     * The parcel carries no field names, so adding or reordering a field means changing this
     * method and the parcel constructor together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(id1)
        parcel.writeString(patient_id)

        parcel.writeInt(real_id)
        parcel.writeInt(product_type)
        parcel.writeString(device_info)
        parcel.writeInt(product_model)
        parcel.writeString(product_sn)
        parcel.writeLong(collect_date)
        parcel.writeString(file_url)

        parcel.writeInt(project_type)
        parcel.writeLong(collect_end_date)
        parcel.writeInt(collect_duration)
        parcel.writeInt(data_size)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires the name CREATOR. newArray returns a null-filled array of the requested
     * size.
     */
    companion object CREATOR : Parcelable.Creator<ECGRecordBean> {
        override fun createFromParcel(parcel: Parcel): ECGRecordBean {
            return ECGRecordBean(parcel)
        }

        override fun newArray(size: Int): Array<ECGRecordBean?> {
            return arrayOfNulls(size)
        }
    }
}
