/*
 * Carries one evaluation record, with nullable video, manual assessment and voice ids, so that it
 * can be passed between Android components as a Parcelable. writeToParcel flattens the fields in
 * declaration order. The Parcel constructor, reached through CREATOR, reads them back in exactly
 * that order, so the two must always be changed together.
 */
package com.torvitor.gardaza.component.evaluation.Business

import android.os.Parcel
import android.os.Parcelable

data class EvaluateRecordBean(
    val id: Int,//评估id
    val createdate: Long,//评估时间
    val patient_id: String,//评估者id
    var video_id: Int?,//动作视频id
    val video_score: String?,//视频评分
    var upsrs1_id: Int?,//手动评估1id
    val upsrs1_score: String?,//手动评估1评分
    var upsrs2_id: Int?,//手动评估2id
    val upsrs2_score: String?,//手动评估2评分
    val status: Int,//评估状态
    val video_all: Int,//视频完成状态
    val voice_id: Int?,//录音采集id
    val medication_effect: String,//用药状态
    val device_boot: String?//开机时间
) : Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them. Each nullable Int is
     * stored as a flag, followed by the value only when the flag is non-zero. For example, flag 1
     * then 7 gives video_id 7, while flag 0 gives null and consumes nothing more.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeLong(createdate)
        parcel.writeString(patient_id)
        // A 0 marks null and nothing follows it. A 1 is followed by the value, which matches the
        // constructor's conditional read.
        if (video_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            video_id?.let { parcel.writeInt(it) }
        }
        parcel.writeString(video_score)
        if (upsrs1_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            upsrs1_id?.let { parcel.writeInt(it) }
        }
        parcel.writeString(upsrs1_score)
        if (upsrs2_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            upsrs2_id?.let { parcel.writeInt(it) }
        }
        parcel.writeString(upsrs2_score)
        parcel.writeInt(status)
        parcel.writeInt(video_all)
        if (voice_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            voice_id.let { parcel.writeInt(it) }
        }
        parcel.writeString(medication_effect)
        parcel.writeString(device_boot)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the name the Android runtime looks up to rebuild instances. newArray returns an
     * array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<EvaluateRecordBean> {
        override fun createFromParcel(parcel: Parcel): EvaluateRecordBean {
            return EvaluateRecordBean(parcel)
        }

        override fun newArray(size: Int): Array<EvaluateRecordBean?> {
            return arrayOfNulls(size)
        }
    }

}
