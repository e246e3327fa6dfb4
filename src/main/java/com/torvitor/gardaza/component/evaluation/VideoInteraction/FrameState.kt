package com.torvitor.gardaza.component.evaluation.VideoInteraction

/**
 * What the last frames show: the person placed right (valid), too far, out of the frame, or too
 * dark.
 */
enum class FrameState {
    valid,
    far,
    out,
    dark
}
