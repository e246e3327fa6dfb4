/*
 * Renders one treatment record row: a formatted date, a line joining doctor and hospital names,
 * and the complaint text after passing it through getDiseaseReplace.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinscomponentremoteprogram.section.data.RemotectrlRecord
import com.torvitor.pinscomponentremoteprogram.utils.getDiseaseReplace

import java.text.SimpleDateFormat

class RemoteRecordAdapter :
    BaseQuickAdapter<RemotectrlRecord, BaseViewHolder>(R.layout.adapter_patient_remotectrl_record_new) {

    override fun convert(holder: BaseViewHolder, item: RemotectrlRecord) {
        val dateTV = holder.getView<TextView>(R.id.remotectrl_date)
        val docNameTV = holder.getView<TextView>(R.id.hospital_name)
        val infoTV = holder.getView<TextView>(R.id.zhusu)

        // A new formatter is made on every bind with the default locale, so the E weekday name
        // follows the device language; output is year/month/day, weekday, then 24-hour time.
        val sfDate = SimpleDateFormat("yyyy/MM/dd E HH:mm")
        dateTV.text = sfDate.format(item.trmtchief_date)

        // Both names present are joined by a space and a single name stands alone; with a null
        // doctor name the hospital name is used even if it is null too, which the TextView shows
        // as empty.
        var doctorHospitalNameStr: String? = ""
        if(item.doctor_name != null && item.hospital_name != null) doctorHospitalNameStr = "${item.doctor_name} ${item.hospital_name}"
        else if(item.doctor_name != null) doctorHospitalNameStr = item.doctor_name
        else doctorHospitalNameStr = item.hospital_name
        docNameTV.text = doctorHospitalNameStr

        // A null complaint falls back to the nothing string; the replaced text is used only when
        // non-empty, so an empty result keeps the raw text.
        var trmtchief_zhusu = item.trmtchief_zhusu?:context.getString(R.string.nothing)
        if(trmtchief_zhusu.isNotEmpty()) {
            var  tempContent = getDiseaseReplace(context, trmtchief_zhusu)
            if(tempContent.isNotEmpty()) {
                trmtchief_zhusu = tempContent
            }
        }
        infoTV.text = trmtchief_zhusu
    }
}
