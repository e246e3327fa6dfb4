package com.torvitor.pinscomponentremoteprogram.view.PulserParam

/**
 * 治疗范围项 Data Class
 *
 */
data class TherapyRangeItem(
    val title: String,
    val rangeValue: String
)
