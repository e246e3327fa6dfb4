/*
 * Binds each medicine item to one text view, joining whichever of name, dose and frequency are
 * present into a single line.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data.DbsMidicineBean

class AdjustMedicineAdapter :
    BaseQuickAdapter<DbsMidicineBean, BaseViewHolder>(R.layout.adapter_remotectrl_adjust_medicine) {

    override fun convert(holder: BaseViewHolder, itemData: DbsMidicineBean) {
        // Built piece by piece: a null or empty field is skipped, and a full-width comma goes in
        // only after text already present, so no leading or doubled separator appears; name "A",
        // empty dose and freq "B" give "A，B".
        var infoBuilder = ""
        if(!itemData.name.isNullOrEmpty()) infoBuilder = itemData.name?:""
        if(!itemData.dose.isNullOrEmpty()) {
            if(infoBuilder.isNotEmpty()) infoBuilder = "${infoBuilder}，"
            // Only the dose gets a prefix, the per_time_1 string; name and frequency are added
            // bare.
            infoBuilder = infoBuilder + "${context.getString(R.string.per_time_1)}${itemData.dose}"
        }
        if(!itemData.freq.isNullOrEmpty()) {
            if(infoBuilder.isNotEmpty()) infoBuilder = "${infoBuilder}，"
            infoBuilder = "${infoBuilder}${itemData.freq}"
        }
        holder.getView<TextView>(R.id.medicine_info).text = infoBuilder
    }
}
