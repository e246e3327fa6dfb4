/*
 * Keeps a shopping cart and a separate to-buy selection, each with observable kind and unit
 * counters, plus a running price for the selection. The counters and totalPrice are adjusted step
 * by step rather than recomputed from the lists, so every change must go through these methods or
 * they drift. Cart edits mutate the list held in cartMedicineList and then reassign it, which
 * notifies observers. The goods-id selection helpers call the matching cart helper first, so one
 * tap changes both the cart and the selection.
 */
package com.torvitor.gardaza.component.buymedicine.vm

import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torvitor.gardaza.component.buymedicine.data.model.CartMedicineBean

class ShoppingCartViewModel : ViewModel() {

    //购物车中的商品
    val cartMedicineList: MutableLiveData<ArrayList<CartMedicineBean>> = MutableLiveData(ArrayList())

    //购物车商品类型数与总数
    val medicineTypeNum: ObservableInt = ObservableInt(0)
    /**
     * Sum of goods_count over every cart entry.
     */
    val medicineTotalNum: ObservableInt = ObservableInt(0)

    //待购买的商品列表
    val medicineToBuyList: MutableList<CartMedicineBean> = mutableListOf()

    //待购买商品的总价、类型数与总数
    val totalPrice: MutableLiveData<Int?> = MutableLiveData(0)
    val medicineToBuyTypeNum: ObservableInt = ObservableInt(0)
    val medicineToBuyTotalNum: ObservableInt = ObservableInt(0)

    /**
     * Resets only the selection; the cart and its counters are untouched.
     */
    fun clearMedicineToBuyList() {
        medicineToBuyList.clear()
        totalPrice.value = 0
        medicineToBuyTypeNum.set(0)
        medicineToBuyTotalNum.set(0)
    }

    /** 加载[initCartMedicineList]到
     * [cartMedicineList]、[medicineTypeNum]、[medicineTotalNum]
     */
    fun initCartMedicineList(initCartMedicineList: ArrayList<CartMedicineBean>) {
        cartMedicineList.value = initCartMedicineList

        medicineTypeNum.set(initCartMedicineList.size)

        // Example: entries with counts 2 and 3 give a kind count of 2 and a total of 5.
        var i = 0
        for (cartMedicine in initCartMedicineList) {
            i += cartMedicine.goods_count
        }
        medicineTotalNum.set(i)
    }

    fun addCartMedicine(cartMedicineBean: CartMedicineBean) {
        val currentCartMedicineList = cartMedicineList.value
        // With no list present the call does nothing.
        if (currentCartMedicineList != null) {
            currentCartMedicineList.add(cartMedicineBean)

            // There is no goods_id check, so adding a product that is already in the cart creates
            // a second row and counts a second kind.
            medicineTypeNum.set(medicineTypeNum.get() + 1)
            medicineTotalNum.set(medicineTotalNum.get() + cartMedicineBean.goods_count)

            // Setting the same list triggers observers; LiveData.setValue must be called on the
            // main thread.
            cartMedicineList.value = currentCartMedicineList
        }
    }

    fun addMedicineById(goodsId: Int) {
        val medicineList = cartMedicineList.value
        if (medicineList != null) {

            // Only the first row with this goods_id is changed.
            val index = medicineList.indexOfFirst {
                it.goods_id == goodsId
            }
            if (index < 0) {
                return
            }

            medicineList[index].goods_count++
            medicineTotalNum.set(medicineTotalNum.get() + 1)

            cartMedicineList.value = medicineList
        }
    }

    fun reduceMedicineById(goodsId: Int) {
        val medicineList = cartMedicineList.value
        if (medicineList != null) {

            val index = medicineList.indexOfFirst {
                it.goods_id == goodsId
            }
            if (index < 0) {
                return
            }

            if (index >= 0) {
                // A row at count 1 is removed instead of reaching 0. Example: 3 kinds and 4 units
                // become 2 kinds and 3 units.
                if (medicineList[index].goods_count > 1) {
                    medicineList[index].goods_count--
                } else {
                    medicineList.removeAt(index)
                    medicineTypeNum.set(medicineTypeNum.get() - 1)
                }
                medicineTotalNum.set(medicineTotalNum.get() - 1)
            }
            cartMedicineList.value = medicineList
        }
    }

    fun deleteMedicineById(goodsId: Int) {
        val medicineList = cartMedicineList.value
        if (medicineList != null) {

            val index = medicineList.indexOfFirst {
                it.goods_id == goodsId
            }
            if (index < 0) {
                return
            }

            if (index >= 0) {
                // Read before removal so the whole row's quantity is taken off the total: count 3
                // turns a total of 7 into 4.
                val goodsCount = medicineList[index].goods_count
                medicineList.removeAt(index)
                medicineTypeNum.set(medicineTypeNum.get() - 1)
                medicineTotalNum.set(medicineTotalNum.get() - goodsCount)
            }
            cartMedicineList.value = medicineList
        }
    }

    //购买时生成medicineToBuyList



    fun addCartMedicineToBuy(cartMedicineBean: CartMedicineBean) {
        medicineToBuyList.add(cartMedicineBean)
        medicineToBuyTypeNum.set(medicineToBuyTypeNum.get() + 1)
        medicineToBuyTotalNum.set(medicineToBuyTotalNum.get() + cartMedicineBean.goods_count)
        // Adds the row's full value, e.g. count 2 at price 150 adds 300.
        totalPrice.value = totalPrice.value?.plus(
            cartMedicineBean.goods_count * cartMedicineBean.price)

    }

    fun removeCartMedicineToBuyById(cartId: Int) {

        // Matched by cart entry id, not goods_id as in the goods-id helpers.
        val cartMedicineBean: CartMedicineBean? = medicineToBuyList.find {
            it.id == cartId
        }

        if (cartMedicineBean != null) {
            medicineToBuyList.remove(cartMedicineBean)
            medicineToBuyTypeNum.set(medicineToBuyTypeNum.get() - 1)
            medicineToBuyTotalNum.set(medicineToBuyTotalNum.get() - cartMedicineBean.goods_count)
            totalPrice.value = totalPrice.value?.minus(
                cartMedicineBean.goods_count * cartMedicineBean.price)
        }
    }

    //加数量的时候，购物车+1，购买量+1，累计总价
    fun addCartMedicineToBuyByGoodsId(goodsId: Int) {

        // The cart changes even when the product is not selected; an unknown goods_id leaves the
        // cart unchanged.
        addMedicineById(goodsId)

        val cartMedicineBean = medicineToBuyList.find {
            it.goods_id == goodsId
        }

        if (cartMedicineBean != null) {

            // Only a product already in the selection gains a unit and one unit price.
            cartMedicineBean.goods_count++

            //已经在购买列表当中，只用修改已购买的量，累计总价

            //已购总量+1
            medicineToBuyTotalNum.set(medicineToBuyTotalNum.get() + 1)
            totalPrice.value = totalPrice.value?.plus(cartMedicineBean.price * 1)
        }
    }

    //降数量的时候，购物车-1，购买量-1，数量为0时移出购买列表
    fun reduceCartMedicineToBuyByGoodsId(goodsId: Int) {

        reduceMedicineById(goodsId)

        val cartMedicineBean = medicineToBuyList.find {
            it.goods_id == goodsId
        }

        if (cartMedicineBean != null) {

            // Example: count 1 drops to 0, the row leaves the selection, one kind is removed, and
            // one unit price is subtracted.
            cartMedicineBean.goods_count--

            medicineToBuyTotalNum.set(medicineToBuyTotalNum.get() - 1)

            if (cartMedicineBean.goods_count == 0) {
                medicineToBuyList.remove(cartMedicineBean)
                medicineToBuyTypeNum.set(medicineToBuyTypeNum.get() - 1)

            }

            totalPrice.value = totalPrice.value?.minus(
                cartMedicineBean.price * 1)
        }
    }

    //从购买列表和购物车中删掉cartId数组中的所有商品
    fun deleteAllBoughtCartMedicineByCartIdList(cartIdList: ArrayList<Int>) {
        var i = 0
        // i advances only when nothing is removed, because a removal shifts the next row into
        // index i.
        while (i < medicineToBuyList.size) {
            // An empty id list ends the loop at once.
            if (cartIdList.size == 0) {
                break
            }
            val cartMedicineBean = medicineToBuyList[i]
            if (cartIdList.contains(cartMedicineBean.id)) {

                removeCartMedicineToBuyById(cartMedicineBean.id)
                // Also drops the whole cart row with the same goods_id, adjusting the cart
                // counters.
                deleteMedicineById(cartMedicineBean.goods_id)

            } else {
                i++
            }
        }
    }
}
