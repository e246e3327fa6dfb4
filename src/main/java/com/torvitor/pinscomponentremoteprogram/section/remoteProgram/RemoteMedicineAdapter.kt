/*
 * Fills each medicine row with the name, one dose-and-frequency line and a description note taken
 * from a RemotectrlMedicine item.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinscomponentremoteprogram.section.data.RemotectrlMedicine

class RemoteMedicineAdapter :
    BaseQuickAdapter<RemotectrlMedicine, BaseViewHolder>(R.layout.adapter_remotectrl_medicine) {

    override fun convert(holder: BaseViewHolder, item: RemotectrlMedicine) {
        holder.getView<TextView>(R.id.medicine_name).text = item.measuremed_name
        holder.getView<TextView>(R.id.medicine_info).text =
            String.format(context.getString(R.string.remote_report_medecine), item.measuremed_dose, item.measuremed_freq)
        holder.getView<TextView>(R.id.medicine_note).text = item.measuremed_description
    }
}
