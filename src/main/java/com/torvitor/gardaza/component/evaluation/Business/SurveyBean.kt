/*
 * Carries one survey record of five strings and implements Parcelable so it can pass through an
 * Android Parcel; writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.torvitor.gardaza.component.evaluation.Business

import android.os.Parcel
import android.os.Parcelable

/**
 * 状态基因量表采集讯息
 */
data class SurveyBean(
    val time: String, //采集时间
    val medicine: String?, //服药时间或手术时间
    val feel: String, //情绪
    val onOff: String?, //on-off状态值
    val mEffect: String, //药物效果
): Parcelable {

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which the Android Parcelable mechanism looks up.
         */
        @JvmField //关键注解
        val CREATOR : Parcelable.Creator<SurveyBean> =
            object : Parcelable.Creator<SurveyBean> { //Parcelable.Creator<实现Parcelable接口的类>
                override fun createFromParcel(parcel: Parcel): SurveyBean { //用Parcel实体构建对象
                    // Reads the fields back in write order; a null time, feel or mEffect throws
                    // here.
                    return SurveyBean(parcel.readString()!!,parcel.readString(), parcel.readString()!!,parcel.readString(), parcel.readString()!!)
                }
                override fun newArray(size: Int): Array<SurveyBean?> { //创建一个指定大小的对象
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0 //此处的作用为标记当前对象包含的可打包特殊对象类型，有效的返回值为0或1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) { //将类的数据写入外部提供的Parcel中
        parcel.writeString(time)
        parcel.writeString(medicine)
        parcel.writeString(feel)
        parcel.writeString(onOff)
        parcel.writeString(mEffect)
    }

}
