package com.torvitor.gardaza.component.evaluation.VideoInteraction

/**
 * Steps of the hand actions (finger taps, fists): sitting, the right hand, the left hand, then
 * sitting again.
 */
enum class HandState {
    sit,
    perform_right,
    perform_left,
    sit_2
}
