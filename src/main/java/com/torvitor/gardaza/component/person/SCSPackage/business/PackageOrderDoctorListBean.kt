/*
 * Holds one package order as a plain data class: its doctor, hospital, goods and price details,
 * purchased counts for several service kinds alongside matching usable counts, and a mutable list
 * of service goods.
 */
package com.torvitor.gardaza.component.person.SCSPackage.business

/**
 * Only provider_id, the assistant and service contact fields and order_desc accept null. Since
 * pgoods_list is mutable, copy() shares the same list with the original.
 */
data class PackageOrderDoctorListBean(
    var id: Int,
    var status: Int,
    var order_sn: String,
    var doctor_name: String,
    var doctor_face_url: String,
    var doctor_office: String,
    var doctor_position: String,
    var hospital_name: String,
    var provider_id: Int?,
    var price: Int,
    var price_str: String,
    var goods_name: String,
    var inquiry_count: Int,
    var video_count: Int,
    var appointment_count: Int,
    var face_diagnosis_count: Int,
    var video_lesson: Int,
    var goods_thumbnail: String,
    var assistant_qr_code: String?,
    var assistant_tel: String?,
    var service_tel: String?,
    var order_desc: String?,
    var inquiry_usable_count: Int,
    var video_usable_count: Int,
    var appointment_usable_count: Int,
    var createdate: Long,
    var face_diagnosis_usable_count: Int,
    var goods_provider: String,
    var pgoods_list: MutableList<PackageOrderDoctorServiceGoodsBean>
)
