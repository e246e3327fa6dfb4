/*
 * Defines the five coarse order states, with codes 0 to 4, and a reverse lookup from code to
 * constant.
 */
package com.torvitor.gardaza.component.person.order.business

/**
 * @Description : 订单状态枚举类
 */
enum class OrderStatusEnum (val description: String, val code: Int) {

    ALL("全部",0),//全部状态
    TO_BE_PAID("待支付", 1),//待支付
    CHECKED("待审核", 2),//待审核
    ONGOING("进行中", 3),//进行中
    FINISHED("完成/取消", 4);//完成/取消

    companion object {
        /**
         * 根据Code获取对应的枚举类
         */
        fun getOrderStatusByCode(code: Int): OrderStatusEnum {
            // Codes outside 0 to 4, for example -1 or 5, return ALL rather than failing.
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
