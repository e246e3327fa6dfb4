/*
 * Holds a video address, an Int image value and text.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

data class VideoData(
    val video_url: String,
    val image_url: Int,
    val content: String
)
