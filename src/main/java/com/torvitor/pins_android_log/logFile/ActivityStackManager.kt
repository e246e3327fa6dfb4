/*
 * Tracks live activities through lifecycle callbacks registered on the application, and logs page
 * changes. Created activities are appended to a list in the companion object, a resumed one is
 * swapped to index 0, and destroyed ones are removed. This makes the first element the most
 * recently resumed page. The list fills only after register has been called, and it is shared by
 * every instance.
 */
package com.torvitor.pins_android_log.logFile

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Collections

class ActivityStackManager {

    companion object {

        /**
         * Created A then B gives [A, B]. Resuming B swaps indices 1 and 0, giving [B, A].
         */
        var activityStack: MutableList<Activity> = ArrayList()

        val share: ActivityStackManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityStackManager()
        }
    }

    // 获取所有Activity
    fun getActivityStack() = ArrayList(activityStack)

    // 获取顶层Activity
    fun getTopActivity() = activityStack.firstOrNull()

    // 注册生命周期监听
    fun register(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityStack.add(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                val index = activityStack.indexOf(activity)
                if (index != -1) {
                    // 将当前页面交换到栈首
                    Collections.swap(activityStack, index, 0)
                }
                // Logs whatever sits at index 0. That is the resumed activity only when
                // onActivityCreated recorded it.
                PinsLogger.logWarn("当前所在页面：${activityStack.first().localClassName}")
            }

            override fun onActivityStopped(activity: Activity) {
                // Logs background entry only when the stopped activity is the one at the front,
                // that is, the last resumed.
                if (activityStack.first() == activity) {
                    PinsLogger.logWarn("app进入后台，当前所在页面：${activityStack.first().localClassName}")
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityStack.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
