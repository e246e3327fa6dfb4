/*
 * Shows search results with the same item layout as the cart list but without cart actions: it
 * fills the prescription tag, price and stock hint, then hides the add-to-cart button and the
 * counter. Data is not passed in the constructor, so the list starts empty until items are set.
 * Items are matched by goods_id alone, so a changed cart amount is seen as a content change of the
 * same row.
 */
package com.torvitor.gardaza.component.buymedicine.ui.adapter

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean
import com.torvitor.gardaza.databinding.ItemBuyMedicineBinding
import com.torvitor.gardaza.utils.UiUtils

class MedicineSearchAdapter : BaseQuickAdapter<MedicineBean, BaseViewHolder>(R.layout.item_buy_medicine) {

    init {
        // 设置 diff callback
        setDiffCallback(object : DiffUtil.ItemCallback<MedicineBean>() {
            override fun areItemsTheSame(oldItem: MedicineBean, newItem: MedicineBean): Boolean {
                return oldItem.goods_id == newItem.goods_id
            }

            override fun areContentsTheSame(oldItem: MedicineBean, newItem: MedicineBean): Boolean {
                return oldItem == newItem
            }
        })
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // The binding is created once per holder so convert can fetch it; a missing binding makes
        // convert skip the row.
        DataBindingUtil.bind<ItemBuyMedicineBinding>(viewHolder.itemView)
    }

    override fun convert(holder: BaseViewHolder, item: MedicineBean) {
        val binding: ItemBuyMedicineBinding? = DataBindingUtil.getBinding(holder.itemView)
        binding?.let {
            it.item = item
            it.priceTv.text = MoneyFormat.fenToYuan(item.price) + " 元"
            // 处方药显示逻辑
            if (item.rx == 0) { // 非处方药
                UiUtils.hide(it.prescriptionTv)
            } else { // 处方药
                UiUtils.show(it.prescriptionTv)
                it.prescriptionTv.text = "处方药"
            }
            // 库存显示逻辑
            if (item.positiveStock == 0) { // 无库存
                it.stockTv.visibility = View.VISIBLE
                it.stockTv.text = "药店暂无货"
                it.addCartImg.visibility = View.VISIBLE
                it.addCartImg.isClickable = false
                it.addCartImg.text = "预约到货通知"
            } else if (item.positiveStock <= 5) { // 少量库存
                it.stockTv.visibility = View.VISIBLE
                // Stock of 1 to 5 shows the remaining count, e.g. 2 with unit 瓶 gives 仅剩2瓶.
                it.stockTv.text = "仅剩" + item.positiveStock + item.package_unit
            } else { // 有库存
                it.stockTv.visibility = View.INVISIBLE
            }
            // Runs after the stock branch for every item, so both cart controls end up hidden in
            // all rows.
            it.addCartImg.visibility = View.INVISIBLE
            it.plusMinusView.visibility = View.INVISIBLE
        }
    }
}
