/*
 * Gives the UI medicine lists and details, shopping-cart changes and checks, status checks,
 * unused-prescription counts, menu state, subscriptions and tips as LiveData. Every method passes
 * its arguments unchanged to the matching MedicineRepo call inside the inherited request block and
 * returns the LiveData that request produces, so callers observe results rather than getting them
 * directly. The only state kept here is the repository reference, so the calls have no required
 * order.
 */
package com.torvitor.gardaza.component.buymedicine.vm

import androidx.lifecycle.LiveData
import com.torvitor.gardaza.base.mvvm.BaseViewModel
import com.torvitor.gardaza.component.buymedicine.data.model.CartMedicineBean
import com.torvitor.gardaza.component.buymedicine.data.model.CheckCartBean
import com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean
import com.torvitor.gardaza.component.buymedicine.data.model.MenueState
import com.torvitor.gardaza.component.buymedicine.data.model.PrescriptionCount
import com.torvitor.gardaza.component.buymedicine.data.repo.MedicineRepo
import com.torvitor.gardaza.component.medicine.business.TipModel

class MedicineViewModel : BaseViewModel() {

    /**
     * Fetched once when the view model is built and used by all eleven methods.
     */
    private val medicineRepo = MedicineRepo.getInstance()

    fun getMedicineList(patientId:String,goodsName: String): LiveData<List<MedicineBean>> {
        return request { medicineRepo.getMedicineList(patientId, goodsName) }
    }

    fun getMedicineDetail(goodsId: Int): LiveData<MedicineBean> {
        return request { medicineRepo.getMedicineDetail(goodsId) }
    }

    fun addShoppingCartGoods(
        goodsId: Int,
        goodsCount: Int,
        frequency: String,
        dosage: String
    ): LiveData<Any> {
        // Argument order matters here: frequency and dosage are both Strings, so swapping them
        // would still compile.
        return request { medicineRepo.addShoppingCartGoods(goodsId, goodsCount,frequency,dosage) }
    }

    fun updateShoppingCart(id: Int, goodsCount: Int): LiveData<Any> {
        return request { medicineRepo.updateShoppingCart(id, goodsCount) }
    }
    fun getCarList(): LiveData<List<CartMedicineBean>> {
        return request { medicineRepo.getCarList() }
    }

    fun checkShoppingCart(list: List<CheckCartBean>):LiveData<Any>{
        return request { medicineRepo.checkShoppingCart(list) }
    }

    /**
     * Takes a list of integer ids and yields a String result rather than a model object.
     */
    fun checkStatus(list: List<Int>):LiveData<String>{
        return request { medicineRepo.checkStatus(list) }
    }

    fun getUnusedPrescription():LiveData<PrescriptionCount>{
        return request { medicineRepo.getUnusedPrescription() }
    }

    fun getMenuState():LiveData<MenueState>{
        return request { medicineRepo.getMenuState() }
    }

    fun subscribeMedicine(base_goods_id: Int):LiveData<Any>{
        return request { medicineRepo.subscribeMedicine(base_goods_id) }
    }
    fun getTip(id: Int): LiveData<TipModel> {
        return request { medicineRepo.getTip(id) }
    }
}
