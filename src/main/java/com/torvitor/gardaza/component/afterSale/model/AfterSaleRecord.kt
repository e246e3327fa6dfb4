/*
 * Holds one after-sale operation record and adds two helpers that store a catchAfterSaleData
 * object as JSON through SpTools and read it back, under a key the caller chooses.
 */
package com.torvitor.gardaza.component.afterSale.model

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.SpTools

data class AfterSaleRecord(
    val id: Int,
    val after_sale_id: Int,
    val operation_state: Int,
    val change_content: String,
    val createdate: Long,
    val first_state: Int,
    val order_type: Int
)

fun getCatchAfterSale(afterSaleKey: String): catchAfterSaleData {
//从缓存取出售后数据，没有时返回空数据
    return if (SpTools.getString(afterSaleKey).isNullOrEmpty()) {
        // The stored string is missing or empty, so this uses the no-argument constructor. That
        // requires catchAfterSaleData to be constructible without arguments.
        catchAfterSaleData()
    } else {
        JsonTools.fromJson(
            SpTools.getString(afterSaleKey), catchAfterSaleData::class.java
        )


    }

}

fun saveCatchAfterSale(
    afterSaleKey: String,
    catchAfterSaleData: catchAfterSaleData
) {
    // Overwrites any JSON already saved under this key. getCatchAfterSale must use the same key to
    // read it back.
    SpTools.saveProp(afterSaleKey, JsonTools.toString(catchAfterSaleData))
}
