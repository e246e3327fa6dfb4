/*
 * Carries one doctor record for a remote-consultation list across Android process or component
 * boundaries. writeToParcel flattens the fields into a Parcel in declaration order, and Creator
 * rebuilds the object by reading them back in that same order. The nullable sign_time and
 * timeset_id are each preceded by a 0/1 presence flag.
 */
package com.torvitor.gardaza.component.remoteProgram.business

import android.os.Parcel
import android.os.Parcelable

/**
 * 可直接远程医生
 */
data class DirectRemoteBean(
        var doctor_id: Int, //医院表中的id
        var face_url: String, // 医生头像
        var doctor_name: String, // 医生名字
        var on_line: Boolean, // 是否在线
        var appointment_date: Long, // 绑定时间
        var sign_time: Long?, // 预约时间
        var appointment_time: String?, //预约时间段
        var hospital_name: String?, // 绑定的医院
        val order_status: Int = 0, // 订单状态
        val appointment_state: Int = 0, // 预约状态
        val order_id: Int = 0, // 订单号ID，预约后的
        var doctor_real_id: Int = 0,
        val timeset_id: Int?, // 具体时间段id
        val has_appointment: Boolean = false// 是否需要预约
) : Parcelable {

    /**
     * Writes must stay in exactly the order createFromParcel reads, because a Parcel has no field
     * names. Moving or adding one write shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(doctor_id)
        parcel.writeString(face_url)
        parcel.writeString(doctor_name)
        // Booleans are stored as 1 or 0; the reader treats any nonzero int as true.
        parcel.writeInt(if (on_line) 1 else 0)
        parcel.writeLong(appointment_date)
        // A null sign_time writes only 0. A value such as 5 writes 1 and then 5L, so the reader
        // knows whether a long follows.
        if (sign_time == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(sign_time!!)
        }
        parcel.writeString(appointment_time)
        parcel.writeString(hospital_name)
        parcel.writeInt(order_status)
        parcel.writeInt(appointment_state)
        parcel.writeInt(order_id)
        parcel.writeInt(doctor_real_id)
        // Same presence-flag scheme as sign_time, but the value that follows is an int.
        if (timeset_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(timeset_id!!)
        }
        parcel.writeInt(if (has_appointment) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DirectRemoteBean> = Creator()
    }

    class Creator : Parcelable.Creator<DirectRemoteBean> {
        override fun createFromParcel(parcel: Parcel): DirectRemoteBean {
            // Arguments are positional and follow the constructor order, with timeset_id before
            // has_appointment, matching the write sequence.
            return DirectRemoteBean(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<DirectRemoteBean?> {
            return arrayOfNulls(size)
        }
    }

}
