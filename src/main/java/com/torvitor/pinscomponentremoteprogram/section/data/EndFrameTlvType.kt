package com.torvitor.pinscomponentremoteprogram.section.data

/**
 * value is the one-byte type tag, so each entry needs its own code.
 */
enum class EndFrameTlvType(val value: Byte) {
    EEG_END_TIME(0x01),   // EEG 结束时间
    ACCEL_END_TIME(0x02)  // Accel 结束时间
}
