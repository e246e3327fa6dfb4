package com.torvitor.pinscomponentremoteprogram.section.order.data;

/**
 * Fields of an annotation type are implicitly public static final ints. Codes do not follow the
 * flow: TO_COMMENT is 103, and COMPLETE (217) is listed after NOT_SERVICE (218). Match each code
 * on its own, never by range.
 */
public @interface OrderStatus {
    // 等待付款  ==》  付款取消
    int TO_BE_PAID = 201;  // 等待支付
    int PAID_CANCLE = 202; // 付款取消
    int PAY_TIME_OUT = 203;  // 支付超时

    // 问诊中  ==》  已取消
    int TO_BE_CHECKED = 211;  // 等待接诊
    int CHECKED_CANCLE = 212; // 已取消
    int CHECKED_REFUSED = 213; // 接诊失败
    int TO_BE_SERVICED = 214; // 等待服务
    int PROCESSING = 215;
    int CANCELED = 216; // 已取消

    // 等待评价  ==》  不提供服务
    int TO_COMMENT = 103;   // 待评价
    int NOT_SERVICE = 218;  // 不提供服务
    int COMPLETE = 217; // 已完成

}
