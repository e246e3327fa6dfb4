/*
 * Carries the result of reading ECG instructions: result code and message, device identity
 * strings, acquisition time, one main Acquisition_ins, a list of additional ones and a settings
 * string. Like Acquisition_ins, it is Parcelable. writeToParcel writes the fields in order, and
 * Creator reads them back in the same order, delegating nested instructions to
 * Acquisition_ins.CREATOR.
 */
package com.torvitor.gardaza.component.remoteDataECG.business

import android.os.Parcel
import android.os.Parcelable

data class ECGReadInsBean(
    val result_code : Int,
    val result_msg : String,
    val data_type:Int,
    val dev_model:String,
    val dev_sn:String,
    val dev_pcba_version :String,
    val dev_pcba_sn :String,
    val acquisition_time :Int,
    val acquisition_ins : Acquisition_ins,
    val additional_ins : List<Acquisition_ins>,
    val acquisition_setting :String
                         ):Parcelable{


    /**
     * Lists every constructor property in declaration order. The nested instruction and the list
     * appear through their own toString output.
     */
    override fun toString(): String {
        return "ECGReadInsBean(result_code=$result_code, result_msg='$result_msg', data_type=$data_type, " +
                "dev_model='$dev_model', dev_sn='$dev_sn', dev_pcba_version='$dev_pcba_version', " +
                "dev_pcba_sn='$dev_pcba_sn', acquisition_time=$acquisition_time, acquisition_ins=$acquisition_ins, " +
                "additional_ins=$additional_ins, acquisition_setting='$acquisition_setting')"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(result_code)
        parcel.writeString(result_msg)
        parcel.writeInt(data_type)
        parcel.writeString(dev_model)
        parcel.writeString(dev_sn)
        parcel.writeString(dev_pcba_version)
        parcel.writeString(dev_pcba_sn)
        parcel.writeInt(acquisition_time)
        // The main instruction is written inline with no count or marker, so the reader must call
        // Acquisition_ins.CREATOR at exactly this position.
        acquisition_ins.writeToParcel(parcel, flags)
        // The size comes first so the reader knows how many instruction blocks follow. With an
        // empty list only 0 is written, and the reader builds an empty list and then goes straight
        // to acquisition_setting.
        parcel.writeInt(additional_ins.size)
        additional_ins.forEach {
            it.writeToParcel(parcel,flags)
        }
        parcel.writeString(acquisition_setting)
    }


    class Creator : Parcelable.Creator<ECGReadInsBean> {
        override fun createFromParcel(parcel: Parcel): ECGReadInsBean {
            //顺序必须保持一致
            return ECGReadInsBean(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                Acquisition_ins.CREATOR.createFromParcel(parcel),
                List(parcel.readInt()){
                    // Each element consumes its full field sequence, including its own nested
                    // lists, before the next element starts.
                    Acquisition_ins.CREATOR.createFromParcel(parcel)
                },
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<ECGReadInsBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<ECGReadInsBean> = Creator()
    }
}
