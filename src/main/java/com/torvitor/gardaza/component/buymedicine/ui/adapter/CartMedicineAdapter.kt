package com.torvitor.gardaza.component.buymedicine.ui.adapter

import android.view.View
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torvitor.base_common.utils.MoneyFormat
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.buymedicine.data.model.CartMedicineBean
import com.torvitor.gardaza.component.buymedicine.ui.ShoppingCartFragment
import com.torvitor.gardaza.databinding.ItemShoppingCartBinding
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.toast

/**
 * The cart's rows. Ticking a row puts it on the shared to-buy list; the plus/minus control changes
 * the count on the server and in the shared cart, and in the to-buy total when the row is ticked.
 */
class CartMedicineAdapter(private val mFragment: ShoppingCartFragment) :
    BaseQuickAdapter<CartMedicineBean, BaseViewHolder>(R.layout.item_shopping_cart) {

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        DataBindingUtil.bind<ItemShoppingCartBinding>(viewHolder.itemView)
    }

    override fun convert(holder: BaseViewHolder, item: CartMedicineBean) {
        val binding: ItemShoppingCartBinding = DataBindingUtil.getBinding(holder.itemView) ?: return
        binding.item = item
        // The store heading shows only where the store changes from the row above.
        val position = getItemPosition(item)
        val sameStore = position > 0 && getItem(position - 1).store_name == item.store_name
        binding.storeTv.visibility = if (sameStore) View.GONE else View.VISIBLE
        binding.gapView.visibility = if (position == 0 || sameStore) View.GONE else View.VISIBLE
        binding.storeTv.text = item.store_name
        binding.nameTv.text = item.name
        binding.companyTv.text = item.manufacturer
        binding.specificationTv.text = item.drug_specification
        binding.takeDrugInfoTv.text = "${item.frequency} ${item.dosage}${item.dosage_unit}"
        binding.priceTv.text = MoneyFormat.fenToYuan(item.price) + " 元"
        // Stock shows as on the medicine list: none, a few left, or nothing when there is enough.
        if (item.stock <= 0) {
            binding.stockTv.visibility = View.VISIBLE
            binding.stockTv.text = "药店暂无货"
        } else if (item.stock <= 5) {
            binding.stockTv.visibility = View.VISIBLE
            binding.stockTv.text = "仅剩" + item.stock + item.package_unit
        } else {
            binding.stockTv.visibility = View.INVISIBLE
        }
        ImageUtils.displayRound(binding.medicineImg, item.img_url.firstOrNull(), R.drawable.img_medicine_default)

        binding.selectImg.setImageResource(if (item.isSelected) R.drawable.icon_radio_on else R.drawable.icon_radio_off)
        binding.selectImg.setOnClickListener {
            item.isSelected = !item.isSelected
            if (item.isSelected) {
                mFragment.mSharedViewModel.addCartMedicineToBuy(item)
            } else {
                mFragment.mSharedViewModel.removeCartMedicineToBuyById(item.id)
            }
            binding.selectImg.setImageResource(if (item.isSelected) R.drawable.icon_radio_on else R.drawable.icon_radio_off)
        }

        val plusMinusView = binding.plusMinusView
        plusMinusView.setMinimum(1)
        plusMinusView.setMaximum(item.stock)
        plusMinusView.count = item.goods_count
        plusMinusView.setMaxClickListener { toast(mFragment, "已是全部库存量") }
        plusMinusView.setCountChangeListener { newCount: Int, isAdd: Boolean ->
            mFragment.mViewModel.updateShoppingCart(item.id, newCount).observe(mFragment) {
                if (item.isSelected) {
                    if (isAdd) {
                        mFragment.mSharedViewModel.addCartMedicineToBuyByGoodsId(item.goods_id)
                    } else {
                        mFragment.mSharedViewModel.reduceCartMedicineToBuyByGoodsId(item.goods_id)
                    }
                } else {
                    item.goods_count = newCount
                    if (isAdd) {
                        mFragment.mSharedViewModel.addMedicineById(item.goods_id)
                    } else {
                        mFragment.mSharedViewModel.reduceMedicineById(item.goods_id)
                    }
                }
            }
        }
    }
}
