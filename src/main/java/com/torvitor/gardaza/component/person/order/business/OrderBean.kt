/*
 * Holds one order as a Kotlin data class, so equality, hashCode, copy and toString cover all
 * fifteen properties. Each property is a non-null var, so every value must be supplied when the
 * object is built, and any of them may be reassigned later.
 */
package com.torvitor.gardaza.component.person.order.business

data class OrderBean (
    /**
     * 评价状态
     */
    var comment_status: Int,
    /**
     * 创建时间
     */
    var createdate: Long,
    /**
     * 医生头像
     */
    var doctor_face_url: String,
    /**
     * 医生名
     */
    var doctor_name: String,
    /**
     * 商品名称
     */
    var goods_name: String,
    /**
     * 商品单价
     */
    var goods_singe_price: Double,
    /**
     * 订单id
     */
    var id: Int,
    /**
     * 订单所属模块
     */
    var module: Int,
    /**
     * 订单号
     */
    var order_sn: String,
    /**
     * 订单价格
     */
    var price: Double,
    /**
     * 退款状态
     */
    var refund_status: Int,
    /**
     * 服务状态
     */
    var service_status: Int,
    /**
     * 订单状态
     */
    var status: Int,
    /**
     * 总价格
     */
    var goods_total_price: Double,
    var relation_id: Int

)
