package com.torvitor.gardaza.component.medicine.business

/**
 * 订单状态
 */
object MedicineOrderStatus {
    /**
     * 待发货（问诊中）
     */
    const val TO_BE_SEND_TEMP = 100

    /**
     * 待发货
     */
    const val TO_BE_SEND = 101

    /**
     * 已发货
     */
    const val HAD_SEND = 102

    /**
     * 已完成
     */
    const val HAD_COMPLETE = 103

    /**
     * 已停诊
     */
    const val HAD_STOPED = 104

    /**
     * 待买药
     */
    const val TO_BE_PAID = 201

    /**
     * 取消订单
     */
    const val CANCELED = 202

    /**
     * 支付超时，取消订单
     */
    const val PAY_OVERTIME = 203

    /**
     * 已买药
     */
    const val HAD_PAID = 204
}
