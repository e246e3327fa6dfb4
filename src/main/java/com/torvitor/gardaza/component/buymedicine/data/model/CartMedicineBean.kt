/*
 * Holds one medicine cart entry; every field except goods_id has a default, so incomplete data
 * still builds an instance.
 */
package com.torvitor.gardaza.component.buymedicine.data.model

data class CartMedicineBean(
    val id: Int = 0,
    val dosage: String = "",
    val frequency: String = "",
    val goods_id: Int,
    val name: String = "",
    val generic_name: String = "",
    val drug_specification: String = "",
    val manufacturer: String = "",
    val price: Int = 0,
    val stock: Int = 0,
    val store_name: String = "",
    val img_url: MutableList<String> = arrayListOf(),
    val dosage_unit: String = "",//剂量单位
    val package_unit: String = "",//包装单位
    val base_goods_id: Int = 0,//基本商品id
){
    /**
     * Declared in the body rather than the constructor, so goods_count and isSelected are left out
     * of equals, hashCode, copy and toString.
     */
    var goods_count: Int = 0
    var isSelected: Boolean = false
}
