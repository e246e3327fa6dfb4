/*
 * Holds ARouter path constants for two route groups. Each path appends a page name to a group
 * prefix, so group_remote + "loginActivity" gives "/remote/loginActivity".
 */
package com.torvitor.base_ui.arout

/**
 * The two loginActivity paths differ only by group prefix: "/remote/loginActivity" and
 * "/gardaZa/loginActivity".
 */
interface RouterPath {
    /**
     * The constants are const vals in a companion object, so callers use RouterPath.name with no
     * instance, and the values are compile-time strings usable as annotation arguments.
     */
    companion object {
        //******远程模块******
        const val group_remote = "/remote/"
        //登录
        const val remote_loginActivity = group_remote + "loginActivity"
        //远程坐席首页
        const val remote_remoteMainActivity = group_remote + "remoteMainActivity"

        //******诊后淘模块******
        const val group_gardaza = "/gardaZa/"
        //医生信息页
        const val gardaZa_doctorInfoNewActivity = group_gardaza + "doctorInfoNewActivity"
        //医生页视频播放
        const val gardaZa_videoPlayNewActivity = group_gardaza + "videoPlayNewActivity"
        //订单列表
        const val gardaZa_orderListActivity = group_gardaza + "orderListActivity"
        //问诊详情
        const val gardaZa_inquiryMarkActivity = group_gardaza + "inquiryMarkActivity"
        //权限管理
        const val gardaZa_permissionManagementActivity =
            group_gardaza + "permissionManagementActivity"
        //登录
        const val gardaZa_loginActivity = group_gardaza + "loginActivity"
        //拒绝理由
        const val gardaZa_inquiryRemoteCancelReasonActivity =
            group_gardaza + "inquiryRemoteCancelReasonActivity"
        //远程协议
        const val gardaZa_remoteProtocolFragment = group_gardaza + "remoteProtocolFragment"

        //就诊人信息页
        const val gardaZa_patientInfoActivity = group_gardaza + "patientInfoActivity"

        //支付页面
        const val gardaZa_payInfoActivity = group_gardaza + "payInfoActivity"

        //远程医疗详情
        const val gardaZa_remoteOrderDetailActivity = group_gardaza + "remoteOrderDetailActivity"

    }
}
