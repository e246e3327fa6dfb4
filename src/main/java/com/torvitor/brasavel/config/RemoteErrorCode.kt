package com.torvitor.brasavel.config

/**
 * description IPG 遥控器错误码
 */
class RemoteErrorCode {

    /**
     * Values are plain Ints equal to the number in each name. Fields are not declared in numeric
     * order, so refer to them by name, not by position.
     */
    companion object {
        /**
         * 读IPG 版本出错
         */
        val error_100 = 100

        /**
         * 读IPG 报警状态出错
         */
        val error_101 = 101

        /**
         * 读IPG 当前的电池状态出错
         */
        val error_102 = 102

        /**
         * 读IPG 当前的治疗参数配置出错
         */
        val error_103 = 103

        /**
         * 读IPG 当前的映射配置出错
         */
        val error_105 = 105

        /**
         * 读IPG 当前的锁屏参数设置出错
         */
        val error_104 = 104

        /**
         * 读IPG 当前的低电量参数设置出错
         */
        val error_114 = 114

        /**
         * 读IPG 当前的病人信息参数设置出错
         */
        val error_113 = 113

        /**
         * 更新IPG 病人信息参数设置出错
         */
        val error_106 = 106

        /**
         * 更新IPG 锁屏/解锁参数设置出错
         */
        val error_108 = 108

        /**
         * 读IPG 当前是否支持修改锁屏参数设置出错
         */
        val error_115 = 115

        /**
         * 更新IPG 脉冲方案映射设置出错
         */
        val error_107 = 107

        /**
         * 更新IPG 选择IPG当前映射参数设置出错
         */
        val error_110 = 110

        /**
         * 更新IPG 脉冲方案删除出错
         */
        val error_109 = 109

        /**
         * 更新IPG 法国低电量参数
         */
        val error_116 = 116

        /**
         * 读IPG 记录数量出错
         */
        val error_111 = 111

        /**
         * 获取IPG记录出错
         */
        val error_112 = 112
    }

}
