/*
 * Holds one acquisition type's fixed settings and the mutable fields filled in for a run:
 * selection, start and end times, device details, file size and setting strings. Parcelable lets
 * it travel between Android components. writeToParcel and Creator.createFromParcel must handle the
 * same fields, types and order. The companion's CREATOR is the hook Android uses to rebuild
 * instances.
 */
package com.torvitor.gardaza.component.g106RS.business

import android.os.Parcel
import android.os.Parcelable
import com.torvitor.gardaza.utils.UserUtils

data class EegTypeData(
    val id: Int,
    var name: String,
    val acq_type: Int,
    val acq_channel: Int,
    val acq_ref_mode: Int,
    val acq_rate_mode: Int,
    val acq_rate: Int,
    val acq_time: Int,
    var select: Boolean = false,
    var startTime: Long = 0,
    var endTime: Long = 0,
    val patient_id: String = UserUtils.getUserId(),
    var device_info: String = "",
    var dev_model: String = "",
    var dev_sn: String = "",
    var dev_pcba_version: String = "",
    var dev_pcba_sn: String = "",
    var file_size: Long = 0,
    var acquisition_setting: String = "",
    var setting_snapshot: String = "",
    val instruction: String
) : Parcelable {

    /**
     * Returns 0 because only primitives and strings are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(acq_type)
        parcel.writeInt(acq_channel)
        parcel.writeInt(acq_ref_mode)
        parcel.writeInt(acq_rate_mode)
        parcel.writeInt(acq_rate)
        parcel.writeInt(acq_time)
        // Parcel has no boolean write here, so the flag is stored as 1 or 0 and read back as
        // nonzero.
        parcel.writeInt(if (select) 1 else 0)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeString(patient_id)
        parcel.writeString(device_info)
        parcel.writeString(dev_model)
        parcel.writeString(dev_sn)
        parcel.writeString(dev_pcba_version)
        parcel.writeString(dev_pcba_sn)
        parcel.writeLong(file_size)
        parcel.writeString(acquisition_setting)
        parcel.writeString(setting_snapshot)
        parcel.writeString(instruction)
    }

    // Reads the fields in the same order writeToParcel writes them
    class Creator : Parcelable.Creator<EegTypeData> {
        override fun createFromParcel(parcel: Parcel): EegTypeData {
            return EegTypeData(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        /**
         * Returns an array of the requested size with every slot null, for the platform to fill.
         */
        override fun newArray(size: Int): Array<EegTypeData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EegTypeData> = Creator()
    }
}
