package com.torvitor.common.config

/**
 * The saved record of a video call's recording file.
 */
data class VideoRecord(
    val id: Int,
    val relate_id: Int,
    val file_url: String,
)
