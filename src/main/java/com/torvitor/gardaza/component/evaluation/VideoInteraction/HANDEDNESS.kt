package com.torvitor.gardaza.component.evaluation.VideoInteraction

/**
 * The hand that a hand action watches.
 */
enum class HANDEDNESS {
    LEFT,
    RIGHT
}
