package com.torvitor.gardaza.component.evaluation.VideoInteraction

/**
 * Steps of the walking action: sitting, walking forward, walking back, then sitting again.
 */
enum class GaitState {
    sit,
    forward,
    back,
    sit_2
}
