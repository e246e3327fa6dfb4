/*
 * Maps numeric detailed order status codes to enum entries, and each entry to a localized label
 * from Android string resources. Callers first turn a code into an entry with
 * getOrderStatusDetailByCode, then ask that entry for getDescription with a Context.
 */
package com.torvitor.pinscomponentremoteprogram.section.order.data

import android.content.Context
import com.torvitor.PinsComponentRemoteProgram.R

/**
 * code is the number each entry stands for: payment entries use 201 to 203 and the rest use 211 to
 * 218.
 */
enum class OrderStatusDetailEnum(val code: Int) {
    /**
     * 待支付
     */
    TO_BE_PAIDED(201),

    /**
     * 支付取消
     */
    PAID_CANCLE(202),

    /**
     * 支付超时
     */
    PAID_OVER_TIME(203),

    /**
     * 待审核
     */
    TO_BE_CHECKED(211),

    /**
     * 审核取消
     */
    CHECKED_CHNCLE(212),

    /**
     * 审核拒绝
     */
    CHECKED_REJECT(213),

    /**
     * 待服务
     */
    TO_BE_SERVICED(214),

    /**
     * 进行中
     */
    ON_BE_SERVICEING(215),

    /**
     * 服务取消
     */
    SERVICE_CANCLE(216),

    /**
     * 服务完成
     */
    SERVICE_COMPLETE(217),

    /**
     * 不服务
     */
    NOT_SERVICE(218);

    /**
     * Reads the label through the given Context so it follows the app's resources and locale. The
     * when covers every entry, so a new entry without a branch will not compile.
     */
    fun getDescription(context: Context): String {
        return when (this) {
            TO_BE_PAIDED -> context.getString(R.string.wait_pay)
            PAID_CANCLE -> context.getString(R.string.cancel_pay)
            PAID_OVER_TIME -> context.getString(R.string.wait_pay_timeout)
            TO_BE_CHECKED -> context.getString(R.string.wait_to_check)
            CHECKED_CHNCLE -> context.getString(R.string.check_cancel)
            CHECKED_REJECT -> context.getString(R.string.check_refuse)
            TO_BE_SERVICED -> context.getString(R.string.wait_to_remote)
            ON_BE_SERVICEING -> context.getString(R.string.current_remote)
            SERVICE_CANCLE -> context.getString(R.string.serve_cancel)
            SERVICE_COMPLETE -> context.getString(R.string.serve_compete)
            NOT_SERVICE -> context.getString(R.string.not_serve)
        }
    }

    companion object {
        /**
         * Unlisted codes fall back to TO_BE_PAIDED instead of throwing.
         */
        fun getOrderStatusDetailByCode(code: Int): OrderStatusDetailEnum {
            return when (code) {
                210 -> TO_BE_PAIDED
                202 -> PAID_CANCLE
                203 -> PAID_OVER_TIME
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
