package com.torvitor.gardaza.component.myDoctor.bean

// SCS服务需要的参数
data class ScsServeBean(
    val type: Int,
    var data_id: Int = 0,
    val patient_id: String,
    var doctor_id: Int,
    var tel: String? = null,
    var patient_relation: String? = null,
    var sign_snapshot_url: String? = null,
    var sign_picture_url: String? = null
)
