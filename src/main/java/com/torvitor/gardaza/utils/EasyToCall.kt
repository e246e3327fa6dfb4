/*
 * Scales a dp value by system display density, rounding to the nearest pixel.
 */
package com.torvitor.gardaza.utils

import android.content.res.Resources
import kotlin.math.roundToInt

// 全局函数：dp转换为px
fun dpToPx(dp: Int): Int {
    return (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
