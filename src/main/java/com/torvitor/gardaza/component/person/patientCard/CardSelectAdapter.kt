/*
 * Binds each PatientCardInfo to a numbered title plus an indicator view, styled by the item's
 * isSelect flag. A selected item gets dark, 16dp fake-bold text and a visible indicator, while the
 * others get grey, 14dp regular text.
 */
package com.torvitor.gardaza.component.person.patientCard

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.person.business.PatientCardInfo
import com.torvitor.gardaza.utils.dpToPx

class CardSelectAdapter: BaseQuickAdapter<PatientCardInfo, BaseViewHolder>(R.layout.item_patient_card_info) {
    override fun convert(holder: BaseViewHolder, item: PatientCardInfo) {

        val mTitleTv = holder.itemView.findViewById<TextView>(R.id.mTitleTv)
        val mView = holder.itemView.findViewById<View>(R.id.mView)
        // The number is 1-based from the holder position, so the first row reads 设备1识别卡.
        mTitleTv.text = "设备${holder.position+1}识别卡"

        // Both branches set every style property so that a recycled holder never keeps the
        // previous item's look.
        val style = mTitleTv.paint

        if (item.isSelect){
            mTitleTv.setTextColor(Color.parseColor("#313233"))
            mView.visibility = View.VISIBLE

            style.textSize = dpToPx(16).toFloat()

            style.isFakeBoldText = true
        }else{
            mTitleTv.setTextColor(Color.parseColor("#9AA2B2"))
            // INVISIBLE keeps the indicator's space, so the layout does not shift between states.
            mView.visibility = View.INVISIBLE

            style.textSize = dpToPx(14).toFloat()
            style.isFakeBoldText = false

        }
    }
}
