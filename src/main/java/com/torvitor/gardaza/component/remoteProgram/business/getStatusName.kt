/*
 * Shares one SparseArray mapping order-status codes to labels, filled once on first access to the
 * object.
 */
package com.torvitor.gardaza.component.remoteProgram.business

import android.util.SparseArray

object getStatusName {
    /**
     * 订单状态
     */
     val sparseArray = SparseArray<String>()

    init {
        sparseArray.put(201, "待支付")
        sparseArray.put(202, "支付取消")
        sparseArray.put(211, "待审核")
        sparseArray.put(214,"待程控")
        sparseArray.put(215,"程控当天")
    }
}
