package com.torvitor.gardaza

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts the app's started activities; 0 means none is on screen (the app is in the background).
 */
class ActivityCounter {
    companion object {
        var activityCount: Int = 0

        /**
         * Register once, from the Application.
         */
        fun init(application: Application) {
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {
                    activityCount++
                }
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {
                    activityCount--
                }
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }
    }
}
