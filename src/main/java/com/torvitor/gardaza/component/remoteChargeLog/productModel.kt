package com.torvitor.gardaza.component.remoteChargeLog

// 产品类型
object productModel {
    //    心电日志
    const val ECG_LOG = 1

    //    心电异常日志
    const val ECG_EXCEPTION = 2

    //    充电日志
    const val CHARGE_LOG = 3
}
