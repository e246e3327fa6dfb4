/*
 * Enumerates the remote-control IPG error events and, through getRemoteErrorCode, turns each one
 * into the Int constant of the same number in RemoteErrorCode. Entries are declared in order from
 * error_100 to error_116, so today each ordinal plus 100 equals its code. The mapping goes through
 * named branches, though, so reordering the entries leaves their codes unchanged.
 */
package com.torvitor.brasavel.config

/**
 * description IPG 遥控器错误事件
 */
enum class RemoteErrorEvent {
    /**
     * 读IPG 版本出错
     */
    error_100,

    /**
     * 读IPG 报警状态出错
     */
    error_101,

    /**
     * 读IPG 当前的电池状态出错
     */
    error_102,

    /**
     * 读IPG 当前的治疗参数配置出错
     */
    error_103,

    /**
     * 读IPG 当前的锁屏参数设置出错
     */
    error_104,

    /**
     * 读IPG 当前的映射配置出错
     */
    error_105,

    /**
     * 更新IPG 病人信息参数设置出错
     */
    error_106,

    /**
     * 更新IPG 脉冲方案映射设置出错
     */
    error_107,

    /**
     * 更新IPG 锁屏/解锁参数设置出错
     */
    error_108,

    /**
     * 更新IPG 脉冲方案删除出错
     */
    error_109,

    /**
     * 更新IPG 选择IPG当前映射参数设置出错
     */
    error_110,

    /**
     * 读IPG 记录数量出错
     */
    error_111,

    /**
     * 获取IPG记录出错
     */
    error_112,

    /**
     * 读IPG 当前的病人信息参数设置出错
     */
    error_113,

    /**
     * 读IPG 当前的低电量参数设置出错
     */
    error_114,

    /**
     * 读IPG 当前是否支持修改锁屏参数设置出错
     */
    error_115,

    /**
     * 更新IPG 法国低电量参数
     */
    error_116,

    /**
     * The semicolon closes the entry list, and Kotlin requires it before the companion object that
     * follows.
     */
    ;


    /**
     * Because the lookup is in the companion, it is called as
     * RemoteErrorEvent.getRemoteErrorCode(event) without an instance.
     */
    companion object {
        /**
         * 根据错误事件获取错误码
         * @param remoteErrorEvent 错误事件
         */
        fun getRemoteErrorCode(remoteErrorEvent: RemoteErrorEvent): Int {
            // Each branch returns the RemoteErrorCode field named like the entry, so error_107
            // gives 107. An entry added without its own branch falls to else and yields 116.
            return when (remoteErrorEvent) {
                error_100 -> {
                    RemoteErrorCode.error_100
                }

                error_101 -> {
                    RemoteErrorCode.error_101
                }

                error_102 -> {
                    RemoteErrorCode.error_102
                }

                error_103 -> {
                    RemoteErrorCode.error_103
                }

                error_104 -> {
                    RemoteErrorCode.error_104
                }

                error_105 -> {
                    RemoteErrorCode.error_105
                }

                error_106 -> {
                    RemoteErrorCode.error_106
                }

                error_107 -> {
                    RemoteErrorCode.error_107
                }

                error_108 -> {
                    RemoteErrorCode.error_108
                }

                error_109 -> {
                    RemoteErrorCode.error_109
                }

                error_110 -> {
                    RemoteErrorCode.error_110
                }
                error_111 ->{
                    RemoteErrorCode.error_111
                }
                error_112 -> {
                    RemoteErrorCode.error_112
                }
                error_113 -> {
                    RemoteErrorCode.error_113
                }
                error_114 -> {
                    RemoteErrorCode.error_114
                }
                error_115 -> {
                    RemoteErrorCode.error_115
                }
                error_116 -> {
                    RemoteErrorCode.error_116
                }



                else -> {
                    RemoteErrorCode.error_116
                }
            }
        }
    }

}
