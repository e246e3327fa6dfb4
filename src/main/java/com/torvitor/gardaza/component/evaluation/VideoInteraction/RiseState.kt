/*
 * Declares three posture phases in the order sit, stand, sit_2.
 */
package com.torvitor.gardaza.component.evaluation.VideoInteraction

enum class RiseState {
    sit,
    stand,
    sit_2
}
