/*
 * Binds disease categories to cards that show an icon and a title made from the name plus a fixed
 * suffix. Tapping a card opens DiagnosisQuestionListFragment behind login, passing the category's
 * id, title and icon in a Bundle, and reports the click to analytics. The list is held by
 * reference, so assigning a new one needs a notify call before the rows change.
 */
package com.torvitor.gardaza.component.diagnosis

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.business.DiseaseCategoryListBean
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.ImageUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class DiseaseTypeAdapter(private val context: Context, var list: List<DiseaseCategoryListBean>) :
    RecyclerView.Adapter<DiseaseTypeAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_disease_type_select, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The icon URL may be null; the image is always handed to ImageUtils so a recycled card
        // gets the new row's icon.
        ImageUtils.display(holder.iv_disease_icon,list[position]?.icon)
        holder.tv_disease_title.text =list[position]?.name + "评估量表"
        holder.cv_item.setOnClickListener {
            val bundle = Bundle()
            // The id is force-unwrapped, so a null id throws when the card is tapped, not when it
            // is bound.
            bundle.putInt("disease_id", list[position]?.id!!)
            // The title passed on is built the same way as the one on the card, so the next screen
            // can show the same text.
            bundle.putString("disease_name",list[position]?.name + "评估量表")
            bundle.putString("disease_icon",list[position]?.icon)
            ComponentUtils.openFragmentOnLogin(context,bundle,DiagnosisQuestionListFragment::class.java)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Looks up the card's views once per holder so binding needs no view searches; all four ids
     * must exist in item_disease_type_select.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_disease_icon: ImageView = itemView.findViewById(R.id.iv_disease_icon)
        val tv_disease_title: TextView = itemView.findViewById(R.id.tv_disease_title)
        val tv_disease_enter: TextView = itemView.findViewById(R.id.tv_disease_enter)
        val cv_item: CardView = itemView.findViewById(R.id.cv_item)
    }
}
