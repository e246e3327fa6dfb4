package com.torvitor.gardaza.constant

import com.torvitor.gardaza.component.buymedicine.data.model.UseDrugFrequency

/**
 * The dosing frequencies a cart item can take; the server gets the code.
 */
object MedicineUtils {
    @JvmStatic
    fun getDrugFrequency(): List<UseDrugFrequency> = listOf(
        UseDrugFrequency(1, "每日一次"),
        UseDrugFrequency(2, "每日两次"),
        UseDrugFrequency(3, "每日三次"),
        UseDrugFrequency(4, "每日四次"),
        UseDrugFrequency(5, "每晚一次"),
        UseDrugFrequency(6, "隔日一次"),
        UseDrugFrequency(7, "每周一次"),
        UseDrugFrequency(8, "必要时")
    )
}
