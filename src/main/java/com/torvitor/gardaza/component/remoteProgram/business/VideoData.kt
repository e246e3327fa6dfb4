package com.torvitor.gardaza.component.remoteProgram.business

// 创建数据类
data class VideoData(
    val  video_url : String,
    val image_url: Int,
    val content: String
)
