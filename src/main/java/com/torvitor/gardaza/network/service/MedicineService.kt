/*
 * Declares a Retrofit interface of suspend POST calls for medicine lists, details, subscription,
 * status, tips, prescription counts, menu context and shopping-cart add, list, delete, update and
 * check. Each call sends a map as the JSON body and returns the result inside an HttpResponse
 * wrapper. Callers share the top-level medicineService instance built through RetrofitTools.
 */
package com.torvitor.gardaza.network.service

import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.component.buymedicine.data.model.CartMedicineBean
import com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean
import com.torvitor.gardaza.component.buymedicine.data.model.MenueState
import com.torvitor.gardaza.component.buymedicine.data.model.PrescriptionCount
import com.torvitor.gardaza.component.medicine.business.TipModel
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * A top-level val is created once, when this file's class first loads, so every caller uses the
 * same proxy.
 */
val medicineService = RetrofitTools.createApi(MedicineService::class.java)

/**
 * Without this, Kotlin emits wildcard generics for the Map and List parameters, which Retrofit
 * rejects as body types.
 */
@JvmSuppressWildcards
interface MedicineService {

    companion object {
        fun baseUrl(): String {
            return ApiService.baseUrl()
        }
    }

    @POST("api3/v1/medicine/list")
    suspend fun getMedicineList(
        @Body jsonObject: Map<String, String>
    ): HttpResponse<List<MedicineBean>>

    @POST("api3/medicine/subscribe")
    suspend fun subscribeMedicine(@Body jsonObject: Map<String, Any>):
        HttpResponse<Any>

    @POST("api3/goods/shoppingcart/add")
    suspend fun addShoppingCartGoods(@Body jsonObject: Map<String, Any>):
        HttpResponse<Any>

    @POST("api3/medicine/getWithCart")
    suspend fun getMedicineDetail(@Body jsonObject: Map<String, Any>):
        HttpResponse<MedicineBean>

    @POST("api3/goods/shoppingcart/getCartList")
    suspend fun getCarList(@Body jsonObject: Map<String, String>):
        HttpResponse<List<CartMedicineBean>>

    // The body maps each key to a list of integer ids, not strings.
    @POST("api3/goods/shoppingcart/del")
    suspend fun deleteShoppingCartGoods(@Body jsonObject: Map<String, List<Int>>):
        HttpResponse<Any>
    @POST("api3/goods/shoppingcart/update")
    suspend fun updateShoppingCart(@Body jsonObject: Map<String, Any>): HttpResponse<Any>

    // This path uses the api2 prefix while the others use api3.
    @POST("api2/goods/shoppingcart/check")
    suspend fun checkShoppingCart(
        @Body jsonObject: Map<String, Any>
    ): HttpResponse<Any>

    @POST("api3/medicine/getContext")
    suspend fun getMenuState(
        @Body jsonObject: Map<String, String>
    ): HttpResponse<MenueState>

    @POST("api3/v1/prescription/getCount")
    suspend fun getUnusedPrescription(
        @Body jsonObject: Map<String, String>
    ): HttpResponse<PrescriptionCount>

    @POST("api3/v1/tip")
    suspend fun getTip(
        @Body jsonObject: Map<String, Any>
    ): HttpResponse<TipModel>
    // The payload comes back as a raw String, not a model class.
    @POST("api3/v1/medicine/getStatus")
    suspend fun checkStatus(
        @Body jsonObject: Map<String, Any>
    ): HttpResponse<String>
}
