/*
 * Holds shared top-level constants: a byte table and compile-time Chinese labels in opposing pairs
 * (allowed/forbid, on/off, normal/follow, voltage/current mode), plus markers for unadjusted and
 * unsupported.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer

/**
 * Entries above 0x7F are stored as negative Byte values, so readers need and 0xFF to get them back
 * unsigned; the array is mutable and shared by every caller.
 */
val DBS_FREQUENCY =
    byteArrayOf(
        0x02.toByte(), 0x05, 0x0A.toByte(), 0x0F.toByte(), 0x14.toByte(), 0x19.toByte(), 0x1E.toByte(), 0x23.toByte(),
        0x28.toByte(), 0x2D.toByte(), 0x32.toByte(), 0x37.toByte(), 0x3C.toByte(), 0x41.toByte(),
        0x46.toByte(), 0x4B.toByte(), 0x50.toByte(), 0x55.toByte(), 0x5A.toByte(), 0x5F.toByte(), 0x64.toByte(), 0x69.toByte(), 0x6E.toByte(),
        0x73.toByte(), 0x78.toByte(), 0x7D.toByte(), 0x82.toByte(),
        0x84.toByte(), 0x87.toByte(), 0x89.toByte(), 0x8C.toByte(), 0x8E.toByte(), 0x91.toByte(), 0x93.toByte(),
        0x96.toByte(), 0x98.toByte(), 0x9B.toByte(), 0x9D.toByte(), 0xA0.toByte(),
        0xA2.toByte(), 0xA5.toByte(), 0xA7.toByte(), 0xAA.toByte(), 0xAC.toByte(), 0xAF.toByte(), 0xB1.toByte(), 0xB4.toByte(), 0xB6.toByte(),
        0xB9.toByte(), 0xBE.toByte(), 0xC3.toByte(), 0xC8.toByte(),
        0xCD.toByte(), 0xD2.toByte(), 0xD7.toByte(), 0xDC.toByte(), 0xE1.toByte(), 0xE6.toByte(), 0xEB.toByte(), 0xF0.toByte(), 0xF5.toByte(),
        0xFA.toByte()
    )

/**
 * const values are inlined at each use site, so a changed label only takes effect in callers after
 * they are recompiled.
 */
const val k_allowed = "允许"
const val k_forbid = "禁止"
const val k_unadjust = "不调整"
const val k_unsupport = "不支持此功能"
 const val k_on = "开启"
 const val k_off = "关闭"
const val k_track_normal = "常规"
const val k_track_follow = "跟踪"
const val k_voltage_mode = "恒压"
const val k_current_mode = "恒流"
