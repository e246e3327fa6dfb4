package com.torvitor.pinscomponentremoteprogram.view.PulserParam

/**
 * 治疗参数项 Data Class
 *
 */
data class TherapyParameterItem(
    val title: String,
    val value: String,
    val onOffColor: String = ""
)
