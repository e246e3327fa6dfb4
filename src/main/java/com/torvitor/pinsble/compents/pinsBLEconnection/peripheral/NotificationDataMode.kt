/*
 * Chooses whether notification data is cached as well as passed to the callback.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

// 通知数据模式
enum class NotificationDataMode {
    CACHE_AND_CALLBACK,  // 缓存并回调
    CALLBACK_ONLY        // 仅回调，不缓存
}
