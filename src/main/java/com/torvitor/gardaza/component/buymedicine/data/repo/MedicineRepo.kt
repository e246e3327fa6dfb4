/*
 * Builds the request parameters for each medicine-shopping call as a map, passes it to the
 * matching MedicineService suspend function, and returns that function's HttpResponse unchanged.
 * Most methods read patient_id from UserUtils.getUserId() on every call, so the current user is
 * never stored here. getMedicineList takes the patient id as an argument instead, and
 * deleteShoppingCartGoods, checkStatus and getTip send no patient_id at all. The service is the
 * only state the methods share, so they can be called in any order. getInstance hands out one
 * lazily built instance.
 */
package com.torvitor.gardaza.component.buymedicine.data.repo

import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.component.buymedicine.data.model.CartMedicineBean
import com.torvitor.gardaza.component.buymedicine.data.model.CheckCartBean
import com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean
import com.torvitor.gardaza.component.buymedicine.data.model.MenueState
import com.torvitor.gardaza.component.buymedicine.data.model.PrescriptionCount
import com.torvitor.gardaza.component.medicine.business.TipModel
import com.torvitor.gardaza.network.service.MedicineService
import com.torvitor.gardaza.network.service.medicineService
import com.torvitor.gardaza.utils.UserUtils

class MedicineRepo(private val medicineService: MedicineService) {

    companion object{
        @Volatile
        private var INSTANCE: MedicineRepo? = null

        /**
         * The outer check skips the lock once an instance exists. The inner check, run under the
         * companion's monitor, stops two threads that both passed the outer check from each
         * building a repo. The repo is built with the imported top-level medicineService, not with
         * one passed in by the caller.
         */
        fun getInstance(): MedicineRepo {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = MedicineRepo(medicineService)
                    }
                }
            }
            // INSTANCE is private and is only ever set to a non-null repo, so this !! cannot
            // throw.
            return INSTANCE!!
        }
    }

    suspend fun getMedicineList(
        patientId: String,
        goodsName: String
    ): HttpResponse<List<MedicineBean>> {
        // The map keys become the parameter names the service sends. Here patient_id comes from
        // the caller rather than from UserUtils.
        val map = HashMap<String,String>()
        map["patient_id"] = patientId
        map["name"] = goodsName
        return medicineService.getMedicineList(map)
    }

    suspend fun getMedicineDetail(goodsId: Int): HttpResponse<MedicineBean> {
        // The map is typed to Any because it mixes the String user id with Int ids.
        val map = HashMap<String, Any>()
        map["patient_id"] = UserUtils.getUserId()
        map["goods_id"] = goodsId
        return medicineService.getMedicineDetail(map)
    }

    suspend fun addShoppingCartGoods(
        goodsId: Int,
        goodsCount: Int,
        frequency: String,
        dosage: String
    ): HttpResponse<Any> {
        val map = HashMap<String, Any>()
        map["patient_id"] = UserUtils.getUserId()
        map["goods_id"] = goodsId
        map["goods_count"] = goodsCount
        map["frequency"] = frequency
        map["dosage"] = dosage
        return medicineService.addShoppingCartGoods(map)
    }

    suspend fun deleteShoppingCartGoods(goodsIdList: List<Int>): HttpResponse<Any> {
        // This request sends only the ids list. The map is typed to List<Int> because it holds
        // that single entry.
        val map = HashMap<String, List<Int>>()
        map["ids"] = goodsIdList
        return medicineService.deleteShoppingCartGoods(map)
    }

    suspend fun updateShoppingCart(id: Int, goodsCount: Int): HttpResponse<Any> {
        val map = HashMap<String, Any>()
        map["patient_id"] = UserUtils.getUserId()
        map["id"] = id
        map["goods_count"] = goodsCount
        return medicineService.updateShoppingCart(map)
    }

    suspend fun getCarList(): HttpResponse<List<CartMedicineBean>> {
        val map = HashMap<String, String>()
        map["patient_id"] = UserUtils.getUserId()
        return medicineService.getCarList(map)
    }

    suspend fun checkShoppingCart(list: List<CheckCartBean>): HttpResponse<Any> {
        val map = HashMap<String, Any>()
        map["patient_id"] = UserUtils.getUserId()
        // The CheckCartBean list goes in as one value under medicines, so the service serialises
        // it as a nested list.
        map["medicines"] = list
        return medicineService.checkShoppingCart(map)
    }

    suspend fun checkStatus(list: List<Int>): HttpResponse<String> {
        val map = HashMap<String, Any>()
        // No patient_id is sent here, only the goods ids.
        map["goods_ids"] = list
        return medicineService.checkStatus(map)
    }

    suspend fun getUnusedPrescription(): HttpResponse<PrescriptionCount> {
        val map = HashMap<String, String>()
        map["patient_id"] = UserUtils.getUserId()
        return medicineService.getUnusedPrescription(map)
    }

    suspend fun getMenuState(): HttpResponse<MenueState> {
        val map = HashMap<String, String>()
        map["patient_id"] = UserUtils.getUserId()
        return medicineService.getMenuState(map)
    }

    suspend fun subscribeMedicine(base_goods_id:Int): HttpResponse<Any> {
        val map = HashMap<String, Any>()
        map["patient_id"] = UserUtils.getUserId()
        map["base_goods_id"] = base_goods_id
        return medicineService.subscribeMedicine(map)
    }

    suspend fun getTip(id: Int): HttpResponse<TipModel> {
        val map = HashMap<String, Any>()
        // The id is sent by itself with no user id.
        map["id"] = id
        return medicineService.getTip(map)
    }

}
