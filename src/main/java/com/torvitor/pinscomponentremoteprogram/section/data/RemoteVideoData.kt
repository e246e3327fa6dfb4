/*
 * Pairs a resource_id with an sid, both required strings without defaults.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

data class RemoteVideoData(
    val resource_id: String,
    val sid: String,
)
