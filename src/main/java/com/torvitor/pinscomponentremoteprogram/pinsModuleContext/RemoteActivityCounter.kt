/*
 * Tracks the app's activities through lifecycle callbacks that init registers on the Application.
 * A started-minus-stopped count logs when the first page becomes visible and when the last one
 * stops. A stack holds every activity created and not yet destroyed, with the one most recently
 * resumed swapped to index 0. Both fields are mutable companion state, so they reflect activity
 * only after init has run.
 */
package com.torvitor.pinscomponentremoteprogram.pinsModuleContext

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.torvitor.pins_android_log.logFile.PinsLogger
import java.util.Collections
import java.util.Stack

class RemoteActivityCounter {
    companion object {
        var remoteActivityCount: Int = 0
        var activityStack: Stack<Activity> = Stack()
        fun init(App: Application) {
            App.registerActivityLifecycleCallbacks(
                object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityCreated(
                        activity: Activity,
                        savedInstanceState: Bundle?
                    ) {
                        activityStack.add(activity)
                    }

                    override fun onActivityStarted(activity: Activity) {
                        // The count is 0 only when no activity is started, so this logs once per
                        // move from background to foreground.
                        if (remoteActivityCount == 0) {
                            PinsLogger.logInfo("远程程控组件启动")
                        }
                        remoteActivityCount++
                    }

                    override fun onActivityResumed(activity: Activity) {
                        //把恢复的页面换到索引0
                        val index = activityStack.indexOf(activity)
                        // This is a swap, not a move: with [A, B, C] and C resumed, indices 2 and
                        // 0 trade, giving [C, B, A]. The other activities' order is not kept, and
                        // the Stack's top (its last element) is not the current page.
                        Collections.swap(activityStack, index, 0)
                    }

                    override fun onActivityPaused(activity: Activity) {
                    }

                    override fun onActivityStopped(activity: Activity) {

                        // Each stop pairs with an earlier start, so reaching 0 means no page of
                        // the app is visible.
                        remoteActivityCount--
                        if (remoteActivityCount == 0) {
                            PinsLogger.logInfo("远程程控组件页面关闭")
                        }
                    }

                    override fun onActivitySaveInstanceState(
                        activity: Activity,
                        outState: Bundle
                    ) {

                    }

                    override fun onActivityDestroyed(activity: Activity) {
                        activityStack.remove(activity)
                    }
                })
        }
    }
}
