/*
 * Binds each cart-aware medicine row in the list fragment. Each row gets a prescription tag, a
 * stock hint, the price, and either an add-to-cart button or a plus-minus counter, chosen by
 * amount_in_cart. Each holder gets its data binding once at creation, and convert reads it back on
 * every bind. A counter change goes to the fragment's view model, which updates the server cart;
 * when that LiveData emits, the shared view model and the bean's amount_in_cart each move by one.
 * The diff callback compares ids together with cart amounts, so rows whose count changed are
 * matched as different items.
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
import com.torvitor.gardaza.component.buymedicine.ui.MedicineListFragment
import com.torvitor.gardaza.databinding.ItemBuyMedicineBinding
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.toast

class MedicineAdapter(private val mFragment: MedicineListFragment,
                      private val mMedicineList: MutableList<MedicineBean>) :
        BaseQuickAdapter<MedicineBean, BaseViewHolder>(R.layout.item_buy_medicine, mMedicineList) {

    init {
        // 设置 diff callback
        setDiffCallback(object : DiffUtil.ItemCallback<MedicineBean>() {
            override fun areItemsTheSame(oldItem: MedicineBean, newItem: MedicineBean): Boolean {
                // Cart amount is part of identity here: the same goods_id with a different
                // amount_in_cart counts as a different item, so DiffUtil treats it as removed and
                // inserted rather than changed.
                return oldItem.goods_id == newItem.goods_id
                        && oldItem.amount_in_cart == newItem.amount_in_cart
            }

            override fun areContentsTheSame(oldItem: MedicineBean, newItem: MedicineBean): Boolean {
                return oldItem == newItem
            }
        })
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // Creates the binding once per holder; convert only fetches it, and without this step
        // getBinding would return null and the row would stay unfilled.
        DataBindingUtil.bind<ItemBuyMedicineBinding>(viewHolder.itemView)
    }

    override fun convert(holder: BaseViewHolder, medicineBean: MedicineBean) {
        val binding: ItemBuyMedicineBinding? = DataBindingUtil.getBinding(holder.itemView)
        binding?.let {
            it.item = medicineBean
            // 处方药显示逻辑
            if (medicineBean.rx == 0) { // 非处方药
                UiUtils.hide(it.prescriptionTv)
            } else { // 处方药
                UiUtils.show(it.prescriptionTv)
                it.prescriptionTv.text = "处方药"
            }
            // 库存显示逻辑
            if (medicineBean.positiveStock == 0) { // 无库存
                it.stockTv.visibility = View.VISIBLE
                it.stockTv.text = "药店暂无货"
                it.addCartImg.visibility = View.VISIBLE
                it.addCartImg.text = "预约到货通知"
            } else if (medicineBean.positiveStock <= 5) { // 少量库存
                it.stockTv.visibility = View.VISIBLE
                // For example, stock 3 with package_unit 盒 reads 仅剩3盒.
                it.stockTv.text = "仅剩" + medicineBean.positiveStock + medicineBean.package_unit
            } else { // 有库存
                // INVISIBLE rather than GONE keeps the hint's layout space in the row.
                it.stockTv.visibility = View.INVISIBLE
            }
            // 数量为 0 时隐藏 加减器
            if (medicineBean.amount_in_cart == 0) {
                it.plusMinusView.visibility = View.INVISIBLE
                it.addCartImg.visibility = View.VISIBLE
                if (medicineBean.positiveStock != 0) {
                    it.addCartImg.text = "加入购物车"
                }
            } else {
                it.addCartImg.visibility = View.INVISIBLE
                it.plusMinusView.visibility = View.VISIBLE
                val plusMinusView = it.plusMinusView
                // Replaced on every bind so it acts on the bean shown now. The local amount and
                // the shared cart count change only once the server has updated its cart.
                plusMinusView.setCountChangeListener { newCount: Int, isAdd: Boolean ->
                    // 更新服务器的购物车
                    mFragment.mViewModel.updateShoppingCart(medicineBean.cart_id, newCount)
                            .observe(mFragment) {
                                // 更新本地数量
                                if (isAdd) {
                                    // Runs on each LiveData emission; each one moves the shared
                                    // count and the bean's amount by exactly one, whatever
                                    // newCount was.
                                    mFragment.mSharedViewModel.addMedicineById(medicineBean.goods_id)
                                    medicineBean.amount_in_cart += 1
                                } else {
                                    mFragment.mSharedViewModel.reduceMedicineById(medicineBean.goods_id)
                                    medicineBean.amount_in_cart -= 1
                                }
                            }
                    // 为 0 的时候显示加购图标
                    if (newCount == 0) {
                        plusMinusView.visibility = View.INVISIBLE
                        it.addCartImg.visibility = View.VISIBLE
                        if (medicineBean.positiveStock == 0) {
                            it.addCartImg.text = "预约到货通知"
                        } else {
                            it.addCartImg.text = "加入购物车"
                        }
                    }
                }
                plusMinusView.setMaxClickListener { toast(mFragment, "已是全部库存量") }
                // Caps the counter at positiveStock, then shows the bean's current cart amount.
                plusMinusView.setMaximum(medicineBean.positiveStock)
                plusMinusView.count = medicineBean.amount_in_cart
            }
            it.priceTv.text = MoneyFormat.fenToYuan(medicineBean.price) + " 元"
        }
    }
}
