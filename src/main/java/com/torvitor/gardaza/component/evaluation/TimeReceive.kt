/*
 * Receives broadcasts with action "com_time_action" and turns their minute and second extras into
 * mm:ss text on the given TextView. When both values are zero, it also notifies the TimeCount
 * callback with (0, 0).
 */
package com.torvitor.gardaza.component.evaluation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.TextView

/**
 * 用于监听视频播放进度的广播
 */
class TimeReceive(
    private val mVideoTimeTv: TextView,
    val mTimeCount: TimeCount
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && intent.action == "com_time_action") {
            val minute = intent.getIntExtra("minute", 0)
            val second = intent.getIntExtra("second", 0)

            // Values below 10 get a leading zero, so 5 becomes "05" and 12 stays "12".
            val mMinute = if (minute >= 10) {
                "$minute"
            } else if (minute >= 0) {
                "0$minute"
            } else {
                ""
            }

            val mSecond = if (second >= 10) {
                "$second"
            } else if (minute >= 0) {
                "0$second"
            } else {
                ""
            }
            // Missing extras default to 0, so a broadcast without them shows 00:00 and also
            // triggers the zero callback.
            if (minute >= 0 && second >= 0)
                mVideoTimeTv.text = "$mMinute:$mSecond"
            if (minute == 0 && second == 0)
                mTimeCount.getTime(0, 0)
        }

    }

}
