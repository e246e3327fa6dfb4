/*
 * Packs a millisecond timestamp into six bytes, read in the default calendar's time zone:
 * two-digit year, month, day, hour, minute, second.
 */
package com.torvitor.gardaza.component.remoteChargeLog

import java.util.Calendar

const val mSource = 3
fun DateToByteArray(mTime: Long?): ByteArray {
    val bs = ByteArray(6)
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = mTime!!
    bs[0] = (calendar.get(Calendar.YEAR) % 100).toByte()
    // Calendar months count from zero, so one is added; March becomes 3.
    bs[1] = (calendar.get(Calendar.MONTH) + 1).toByte()
    bs[2] = calendar.get(Calendar.DAY_OF_MONTH).toByte()
    bs[3] = calendar.get(Calendar.HOUR_OF_DAY).toByte()
    bs[4] = calendar.get(Calendar.MINUTE).toByte()
    bs[5] = calendar.get(Calendar.SECOND).toByte()
    return bs
}
