package com.torvitor.gardaza.utils.screenshot.utils

import android.content.Context

/**
 * dp to px, rounded to the nearest pixel.
 */
fun dip2px(context: Context, dpValue: Float): Int {
    return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
