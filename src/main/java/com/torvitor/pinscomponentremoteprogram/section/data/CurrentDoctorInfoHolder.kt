/*
 * Process-wide mutable session state with no synchronization. clear must reset every field to the
 * same default as its declaration, so any new field needs a matching line there.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

import com.torvitor.pinscomponentremoteprogram.section.remoteProgram.AppointEventType

// 用于存储和共享当前是否有进行问诊的信息
// 以及选择的医生信息
object CurrentDoctorInfoHolder {
    // 标识用户当前是否有正在进行的图文问诊，0表示没有，非0表示有问诊ID
    var inquiryCheck: Int = 0

    // 标识用户当前是否有正在进行的视频问诊，0表示没有，非0表示有问诊ID
    var videoCheck: Int = 0

    // 选择的医生信息对象，包含医生的姓名、职称、头像等详细信息
    var doctorInfoBean: DoctorInfoBean? = null

    // 当前问诊类型，501表示付费，502表示免费
    var inquiryType: Int = 501

    // 购买套餐或者额度的名称
    var goodsName: String = ""

    // 就诊类型，分为轻症和重症
    var eventType: AppointEventType = AppointEventType.NORMAL

    // 订单中的选中的套餐ID
    var packageId: Int? = null

    // 清空当前会话中的信息方法
    fun clear() {
        inquiryCheck = 0
        videoCheck = 0
        doctorInfoBean = null
        // Resets to 501, so a cleared session counts as paid again, not free.
        inquiryType = 501
        goodsName = ""
        eventType = AppointEventType.NORMAL
        packageId = null
    }
}
