/*
 * Lists order status groups, each with a Chinese label and a code from 0 to 4, and finds a group
 * by its code.
 */
package com.torvitor.pinscomponentremoteprogram.section.order.data

enum class OrderStatusEnum(val description: String, val code: Int) {
    /**
     * 全部
     */
    ALL("全部", 0),

    /**
     * 待支付
     */
    TO_BE_PAID("待支付", 1),

    /**
     * 待审核
     */
    CHECKED("待审核", 2),

    /**
     * 进行中
     */
    ONGOING("进行中", 3),

    /**
     * 已完成/取消
     */
    FINISHED("完成/取消", 4);

    companion object {

        /**
         * Any code outside 0 to 4 returns ALL instead of throwing.
         */
        fun getOrderStatusByCode(code: Int): OrderStatusEnum {
            return when (code) {
                0 -> ALL
                1 -> TO_BE_PAID
                2 -> CHECKED
                3 -> ONGOING
                4 -> FINISHED
                else -> ALL
            }
        }
    }
}
