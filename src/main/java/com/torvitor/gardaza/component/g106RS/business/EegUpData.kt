/*
 * Holds one EEG upload record: fixed timing, type and patient fields set at creation, plus mutable
 * progress, file and device fields filled in later.
 */
package com.torvitor.gardaza.component.g106RS.business

/**
 * The six leading vals are required; every var defaults to zero, an empty string or
 * UpStatus.NO_UPLOAD.
 */
data class EegUpData(
    val startTime: Long,
    val type: Int,
    val patient_id: String,
    val during:Int,
    val endTime: Long,
    val model:Int,
    var proportion: Float = 0f,
    var fileSize: Long = 0,
    var mFilePath:String = "",
    var mEegFileName:String = "",
    var mEeglogFileName:String = "",
    var upLoadStatus: Int = UpStatus.NO_UPLOAD,
    var device_info: String = "",
    var dev_model: String = "",
    var dev_sn: String = "",
    var dev_pcba_version: String = "",
    var dev_pcba_sn: String = "",
    var data_size: Long = 0,
    var setting_snapshot: String = "",
    var acq_setting_name: String = ""
)
