/*
 * Renders the medicines of one medicine order as item_medicine1 rows. Each row shows the first
 * image, "[name]generic_name", the specification, the price converted from fen, the quantity and
 * the manufacturer. A null list produces no rows, and OrderListActivity creates a new instance
 * each time it binds an order card.
 */
package com.torvitor.gardaza.component.person.order.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.person.order.business.MedicineModel
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.view.recycleView.ViewHolder

class MedicineAdapter(val medicineList: List<MedicineModel>?,
                      val context: Context) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Uses the inflater service of the given context instead of the parent's context.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return ViewHolder(inflater.inflate(R.layout.item_medicine1, parent, false))
    }

    /**
     * A null medicine list counts as zero rows.
     */
    override fun getItemCount() = medicineList?.size?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = medicineList?.get(position)
        model?.let {
            // Uses the first image URL, or null when the list is null or empty;
            // img_medicine_default is passed as the fallback image.
            val url = when {
                !model.img_url.isNullOrEmpty() -> model.img_url[0]
                else -> null
            }
            ImageUtils.displayRound(holder.get(R.id.img), url, R.drawable.img_medicine_default)
            // Sets the model's own generic_name to "" when it is null, so the name line below does
            // not show the text "null". The change stays on the shared model.
            if (model.generic_name == null) {
                model.generic_name = ""
            }
            val prescriptionTv = holder.get<TextView>(R.id.prescriptionTv)
            // The prescription label is hidden on every bind.
            prescriptionTv.visibility = View.GONE
            holder.setText(R.id.name_tv, "[" + model.name + "]" + model.generic_name)
            holder.setText(R.id.specification_tv, model.drug_specification)
            holder.setText(R.id.price_tv, MoneyFormat.fenToYuan(model.price) + " 元")
            // Example: a count of 3 shows "x3".
            holder.setText(R.id.count_tv, "x" + model.count)
            holder.setText(R.id.factory, model.manufacturer.toString())
        }
    }
}
