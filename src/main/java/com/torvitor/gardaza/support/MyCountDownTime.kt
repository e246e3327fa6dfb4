/*
 * Wraps CountDownTimer to report progress to one ECGProportionListener, passing the elapsed
 * fraction and a tick count on each tick, then 1.0 when the timer finishes.
 */
package com.torvitor.gardaza.support

import android.os.CountDownTimer
import com.torvitor.brasavel.listener.ECGProportionListener

class MyCountDownTime(private val totalTime: Long, private val downTime: Long) :
    CountDownTimer(totalTime, downTime) {

    var mDownTime: Long = downTime
    private var listenerList: ECGProportionListener? = null
    var current = 0


    override fun onTick(millisUntilFinished: Long) {
        // The fraction is read before mDownTime grows, so with totalTime 10000 and downTime 1000
        // the first tick reports 0.1 and the second 0.2.
        val fProportion = mDownTime / totalTime.toFloat()
        mDownTime += downTime
        current++
        val proportion = fProportion // 获取到总时间，得到的百分比
        val second = current
        if (listenerList != null) listenerList!!.onUpdate(proportion, second)
    }

    override fun onFinish() {
        if (listenerList != null) {
            val proportion = 1.0f // 获取到总时间，得到的百分比
            listenerList!!.onUpdate(proportion, current)
        }
    }

    fun registerProportionListener(listener: ECGProportionListener) {
        listenerList = listener
    }

    /**
     * The argument is ignored, and whichever listener is set gets cleared.
     */
    fun removeProportionListener(listener: ECGProportionListener) {
        listenerList = null
    }
}
