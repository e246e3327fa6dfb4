/*
 * Maps medicine order status codes 0 to 4 to entries that carry a display label.
 */
package com.torvitor.pinscomponentremoteprogram.section.order.data

enum class MedcineOrderStatusEnum(val description: String, val code: Int) {
    ALL("全部", 0),
    TO_BE_PAID("待支付", 1),
    TO_BE_SEND("待发货", 2),
    TO_BE_COMFIRM("待收货", 3),
    FINISHED("完成/取消", 4);

    companion object {
        /**
         * Any code outside 0 to 4 returns ALL instead of throwing, the same as code 0.
         */
        fun getMedcineOrderStatusByCode(code: Int): MedcineOrderStatusEnum {
            return when (code) {
                0 -> ALL
                1 -> TO_BE_PAID
                2 -> TO_BE_SEND
                3 -> TO_BE_COMFIRM
                4 -> FINISHED
                else -> ALL
            }
        }
    }
}
