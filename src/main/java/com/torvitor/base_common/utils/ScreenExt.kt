package com.torvitor.base_common.utils

/**
 * This many dp in pixels.
 */
fun Int.dpToPx(): Int = ScreenUtil.dip2px(this.toFloat())
