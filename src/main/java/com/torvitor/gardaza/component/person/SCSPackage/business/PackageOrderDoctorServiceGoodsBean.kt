/*
 * Mutable data holder of two strings and three ints, compared by value.
 */
package com.torvitor.gardaza.component.person.SCSPackage.business

data class PackageOrderDoctorServiceGoodsBean(
    var gname: String,
    var gcount: Int,
    var gusable_count: Int,
    var gtype: Int,
    var gicon: String,
)
