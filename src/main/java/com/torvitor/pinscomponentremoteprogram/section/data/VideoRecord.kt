/*
 * Links an id and relate_id to a file_url string.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

data class VideoRecord(
    val id: Int,
    val relate_id: Int,
    val file_url: String,
)
