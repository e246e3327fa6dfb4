package com.torvitor.gardaza.utils

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock

import androidx.fragment.app.FragmentActivity

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Every method reads and writes state through the companion instance, so a call on any other
 * ScreenshotManager still acts on the shared one.
 */
class ScreenshotManager {
    var activity: FragmentActivity? = null
    var screenshot = false
    var mExecutors: ExecutorService? = null
    var mCaptureListener: ((Bitmap) -> Unit)? = null
    var sleepTime = (5 * 1000).toLong()
    fun updateActivity(activity: FragmentActivity) {
        instance?.activity = activity
    }

    /**
     * A sleepTime of zero or less falls back to 5000 ms.
     */
    fun startScreenShot(screenshot: Boolean, sleepTime: Long, captureListener: ((Bitmap) -> Unit)?) {
        instance?.screenshot = screenshot
        instance?.mCaptureListener = captureListener
        if (sleepTime > 0) {
            instance?.sleepTime = sleepTime
        } else {
            instance?.sleepTime = (5 * 1000).toLong()
        }
        instance?.getScreenCapture()
    }

    // Draws the activity's decor view into a bitmap and hands it to the listener, repeating every sleepTime ms while screenshot is on
    @SuppressLint("CheckResult")
    private fun getScreenCapture() {
        // One worker thread, made lazily. stopScreenShot drops it, so the next start creates a
        // fresh one.
        if (instance?.mExecutors == null) {
            instance?.mExecutors = Executors.newSingleThreadExecutor()
        }
        instance?.mExecutors?.submit {
            // The loop sleeps every round, even with no activity or listener set. It ends only
            // once screenshot turns false.
            while (screenshot) {
                if (activity != null && mCaptureListener != null) {
                    try {
                        val window = activity?.window
                        val view = window?.decorView
                        view?.isDrawingCacheEnabled = true
                        view?.buildDrawingCache()
                        // A view with zero width or height makes createBitmap throw. The catch
                        // logs it and the loop keeps going.
                        val bitmap = Bitmap.createBitmap(view!!.width, view.height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        view.draw(canvas)
                        view.isDrawingCacheEnabled = false
                        if (mCaptureListener != null) mCaptureListener!!.invoke(bitmap)
                    } catch (e: Exception) {
                        LogUtils.log(e.message)

                    }
                }
                instance?.let {
                    SystemClock.sleep(it.sleepTime)
                }
            }
        }
    }

    /**
     * The running loop exits after its current sleep finishes, since shutdown does not cut that
     * sleep short.
     */
    fun stopScreenShot() {
        instance?.activity = null
        instance?.screenshot = false
        instance?.mCaptureListener = null
        instance?.mExecutors?.shutdown()
        instance?.mExecutors = null
    }



    companion object {
        var instance: ScreenshotManager? = null
        fun getOrCreateInstance(): ScreenshotManager? {
            if (instance == null) {
                instance = ScreenshotManager()
            }
            return instance
        }
    }


}
