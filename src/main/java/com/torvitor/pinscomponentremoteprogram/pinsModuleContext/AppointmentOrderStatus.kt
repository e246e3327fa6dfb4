/*
 * Integer status codes for appointment orders, kept as compile-time constants in a companion
 * object so they can be compared without an instance; one code is in the 1xx band, the rest in
 * 2xx.
 */
package com.torvitor.pinscomponentremoteprogram.pinsModuleContext

class AppointmentOrderStatus {
    companion object {
        const val TO_PROGRAM = 214//待接诊
        const val TO_PROGRAM_START = 215//开始服务
        const val CANCELED_DOCTOR = 216//已取消
        const val CHECKED_CANCLE = 212//审核拒绝
        const val CANCELED_DOCTOR_AUDIT_NOT_PASSED = 213
        const val TO_BE_PAID = 201//待支付
        const val CANCELED_PAY = 202//取消支付
        const val PAY_TIME_OUT = 203//支付超时
        const val TO_COMMENT = 109//待评价
        const val TO_BE_CONFIRMED = 211//待审核
        const val COMPLETE = 217//已完成
        const val NOT_SERVICE = 218//未服务
    }
}
