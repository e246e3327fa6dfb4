package com.torvitor.gardaza.component.remoteProgram.business;

/*
待支付
已支付待确认
已支付已确认
待评价
待服务
开始服务
完成服务
 */
public interface AppointmentOrderStatus {

    /**
     * Codes 201–203 cover payment and 211–218 the stages after payment. TO_COMMENT alone sits at
     * 109, outside both ranges.
     */
    int TO_BE_PAID = 201;
    int CANCELED_PAY = 202;//已取消
    int PAY_TIME_OUT = 203;//超时取消
    int TO_BE_CONFIRMED = 211;//待接诊
    int CHECKED_CANCLE = 212;//专家拒绝接诊退款
    int CANCELED_DOCTOR_AUDIT_NOT_PASSED  = 213;//专家二审未通过退款
    int TO_PROGRAM = 214;//待诊疗
    int TO_PROGRAM_START = 215;//诊疗开始 住院
    int CANCELED_DOCTOR =216;//专家放弃接诊退款
    int COMPLETE = 217;//诊疗完成
    int NOT_SERVICE = 218;//未出诊退款
    int TO_COMMENT = 109;
}
