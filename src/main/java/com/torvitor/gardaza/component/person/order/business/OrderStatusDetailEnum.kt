/*
 * Lists the detailed order states, each pairing a Chinese label with a numeric code, and turns a
 * code back into its constant through a companion lookup that never throws.
 */
package com.torvitor.gardaza.component.person.order.business

/**
 * @Description : 订单状态详情枚举类
 */
enum class OrderStatusDetailEnum (val description: String, val code: Int){

    TO_BE_PAIDED("待支付",201),//待支付

    PAID_CANCLE("支付取消", 202),//支付已取消

    PAID_OVER_TIME("支付超时", 203),//支付已超时

    TO_BE_CHECKED("待审核", 211),//待审核

    CHECKED_CHNCLE("审核取消", 212),//审核取消

    CHECKED_REJECT("审核不通过", 213),//审核不通过

    TO_BE_SERVICED("待接诊", 214),//待接诊

    ON_BE_SERVICEING("问诊中", 215),//问诊中

    SERVICE_CANCLE("服务取消", 216),//服务取消

    SERVICE_COMPLETE("服务完成", 217),//服务完成

    NOT_SERVICE("未服务", 218);//未服务

    companion object{

        /**
         * 根据Code 获取对应的枚举类
         */
        fun getOrderStatusDetailByCode(code: Int): OrderStatusDetailEnum {
            // Unlisted codes fall to TO_BE_PAIDED, so 201 (that constant's own code) and any
            // unknown value such as 999 both come back as pending payment, and callers cannot tell
            // an unknown code apart from it.
            return when (code) {
                202 -> PAID_CANCLE
                203 -> PAID_OVER_TIME
                210 -> TO_BE_PAIDED
                211 -> TO_BE_CHECKED
                212 -> CHECKED_CHNCLE
                213 -> CHECKED_REJECT
                214 -> TO_BE_SERVICED
                215 -> ON_BE_SERVICEING
                216 -> SERVICE_CANCLE
                217 -> SERVICE_COMPLETE
                218 -> NOT_SERVICE
                else -> TO_BE_PAIDED
            }
        }

    }

}
