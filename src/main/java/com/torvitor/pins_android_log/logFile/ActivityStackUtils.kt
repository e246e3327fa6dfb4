/*
 * Builds a page description string for log entries. getFormattedStack prefers configured pageInfo
 * pairs. Otherwise getCurrentActivityFromStack uses the last activity in ActivityStackManager's
 * list together with its title. Only when that list is empty does it scan the current call stack
 * for an Activity, a Fragment-like class, or the nearest non-system, non-library frame.
 */
package com.torvitor.pins_android_log.logFile

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

/**
 * 获取格式化堆栈信息
 */
internal fun getFormattedStack(): String {
    return when {
        PinsLogConfig.pageInfo.isNotEmpty() -> {
            // pageInfo {a=1, b=2} gives "a:1,b:2", in the map's iteration order.
            PinsLogConfig.pageInfo.map { "${it.key}:${it.value}" }
                .joinToString(",")
        }
        else -> getCurrentActivityFromStack()
    }
}

/**
 * 获取当前Activity信息（带兜底方案）
 * @return "Activity名_标题" 或从调用堆栈解析出的类信息
 */
internal fun getCurrentActivityFromStack(): String {
    // 方案1：优先从ActivityStackManager获取
    ActivityStackManager.activityStack.takeIf { it.isNotEmpty() }?.let { stack ->
        return stack.last().let { activity ->
            val title = try {
                // A null title becomes NoTitle and any exception becomes ErrorTitle, so the result
                // reads like ClassName_Title.
                activity.title?.toString() ?: "NoTitle"
            } catch (e: Exception) {
                "ErrorTitle"
            }
            "${activity.localClassName}_$title"
        }
    }

    // 方案2：从调用堆栈中查找（兜底逻辑）
    return buildStackFromTrace()
}

// region 私有工具函数
/**
 * 从堆栈轨迹中解析Activity信息
 */
private fun buildStackFromTrace(): String {
    // A fresh Throwable captures this call's frames. Each search below scans them from the
    // innermost frame outward.
    val trace = Throwable().stackTrace

    // 第一优先级：直接查找Activity子类
    trace.firstOrNull { isActivityClass(it.className) }?.let { element ->
        return "${getSimpleClassName(element.className)}"
    }

    // 第二优先级：处理Fragment场景
    trace.firstOrNull { isFragmentClass(it.className) }?.let { fragment ->
        return "${getSimpleClassName(fragment.className)}(Fragment)"
    }

    // 第三优先级：查找最近的非系统类（兜底方案）
    trace.firstOrNull {
        // Skips java., android., kotlin. and this library's own package, so the result names a
        // caller.
        !isSystemClass(it.className) && !isLoggerClass(it.className)
    }?.let {
        // A frame in class com.x.Foo, method bar, gives com.x.Foo.bar, because getSimpleClassName
        // returns the name unchanged.
        return "${getSimpleClassName(it.className)}.${it.methodName}"
    }

    return "Unknown"
}

/**
 * 安全获取Activity标题
 */
private fun getActivityTitleSafely(activity: Activity): String = try {
    activity.title?.toString()
        ?: (activity as? AppCompatActivity)?.supportActionBar?.title?.toString()
        ?: "NoTitle"
} catch (e: Exception) {
    "ErrorTitle"
}

/**
 * 判断是否为有效的Activity类
 */
private fun isActivityClass(className: String): Boolean = try {
    Activity::class.java.isAssignableFrom(Class.forName(className))
} catch (e: Exception) { false }

/**
 * 判断是否为Fragment类（包括继承关系判断）
 */
private fun isFragmentClass(className: String): Boolean = try {
    // The class is loaded only to confirm it exists. The match itself uses the name text or the
    // direct superclass name, not deeper ancestors.
    Class.forName(className).let { clazz ->
        className.contains("Fragment", ignoreCase = true) ||
                clazz.superclass?.name?.contains("Fragment") == true
    }
} catch (e: Exception) { false }

/**
 * 过滤系统类
 */
private fun isSystemClass(className: String): Boolean =
    className.startsWith("java.") ||
            className.startsWith("android.") ||
            className.startsWith("kotlin.")

/**
 * 过滤日志库自身类
 */
private fun isLoggerClass(className: String): Boolean =
    className.startsWith("com.torvitor.pins_android_log")

/**
 * 获取类名（返回完整类名）
 */
private fun getSimpleClassName(className: String): String =
    className
//endregion
