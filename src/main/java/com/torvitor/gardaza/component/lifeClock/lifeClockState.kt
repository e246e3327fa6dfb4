package com.torvitor.gardaza.component.lifeClock

/**
 * 生命时钟状态
 */
object lifeClockState {
    /**
     * 不支持
     */
    const val not_support = -1

    /**
     * 不需要更新
     */
    const val not_need_update = -2

    /**
     * 重置时钟日期
     */
    const val reset_date = -3

    /**
     * 更新成功
     */
    const val update_success = 100

    /**
     * 不更新
     */
    const val not_update = 101

    /**
     * 更新失败
     */
    const val update_fail = 102

    /**
     * 即将要更新
     */
    const val will_update = 103

}
