/*
 * Holds an explanation item: id, title, description, video and cover URLs, creation time.
 */
package com.torvitor.gardaza.component.device.business

data class ControllerExplainBean (
    val id: Int,
    val title: String,
    val description: String,
    val video_url: String,
    val cover_img_url: String,
    val createdate: Long
)
