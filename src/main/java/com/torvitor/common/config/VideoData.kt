package com.torvitor.common.config

/**
 * The cloud recording started for a video call.
 */
data class VideoData(
    val resource_id: String,
    val sid: String,
)
